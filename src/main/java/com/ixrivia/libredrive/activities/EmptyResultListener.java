/*
 * On loader success, passes a new EmptyResultTask to ThreadUtils.runFromBackground. The
 * constructor accepts the activity but keeps no reference to it. A failure does nothing.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.concurrency.ThreadUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;

final class EmptyResultListener implements LoaderTaskListener {

    EmptyResultListener(MainActivity activity) {}

    @Override
    public void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result) {
        ThreadUtils.runFromBackground(new EmptyResultTask(this));
    }

    @Override
    public void onLoaderTaskFailed(LoaderTaskUtils.Action action, String msg) {
    }
}
