/*
 * Reacts to a finished loader task. On success it passes a new MessageTask, carrying this listener
 * and the result string, to ThreadUtils.runFromBackground. A failure does nothing.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.concurrency.ThreadUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;

final class MessageListener implements LoaderTaskListener {

    final MainActivity activity;

    MessageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result) {
        ThreadUtils.runFromBackground(new MessageTask(this, result));
    }

    @Override
    public void onLoaderTaskFailed(LoaderTaskUtils.Action action, String msg) {
    }
}
