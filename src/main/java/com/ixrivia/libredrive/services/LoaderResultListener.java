/*
 * Receives download results for ProtectionService. A successful result string is wrapped in a
 * JsonParseTask and run through ThreadUtils.runFromBackground. A failed load does nothing, so the
 * stored data stays as it was.
 */
package com.ixrivia.libredrive.services;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.concurrency.ThreadUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;

final class LoaderResultListener implements LoaderTaskListener {

    final ProtectionService service;

    LoaderResultListener(ProtectionService service) {
        this.service = service;
    }

    @Override
    public final void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result) {
        ThreadUtils.runFromBackground(new JsonParseTask(this, result));
    }

    @Override
    public final void onLoaderTaskFailed(LoaderTaskUtils.Action action, String result) {
    }

}
