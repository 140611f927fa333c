/*
 * Reacts to a finished loader task. On success it passes a new DataSendFollowUpTask, built with
 * this listener, to ThreadUtils.runFromBackground, so the task can reach the activity through the
 * activity field. A failure does nothing.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.concurrency.ThreadUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;

final class DataSendFollowUpListener implements LoaderTaskListener {

    final MainActivity activity;

    DataSendFollowUpListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result) {
        ThreadUtils.runFromBackground(new DataSendFollowUpTask(this));
    }

    @Override
    public void onLoaderTaskFailed(LoaderTaskUtils.Action action, String msg) {
    }
}
