/*
 * On loader success, passes a new ReloadResultTask, carrying this listener and the result string,
 * to ThreadUtils.runFromBackground. The reload flag set at construction stays on this listener, so
 * the task can forward it. A failure does nothing.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.concurrency.ThreadUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;

final class ReloadResultListener implements LoaderTaskListener {

    final MainActivity activity;
    final boolean reload;

    ReloadResultListener(MainActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }

    @Override
    public void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result) {
        ThreadUtils.runFromBackground(new ReloadResultTask(this, result));
    }

    @Override
    public void onLoaderTaskFailed(LoaderTaskUtils.Action action, String msg) {
    }
}
