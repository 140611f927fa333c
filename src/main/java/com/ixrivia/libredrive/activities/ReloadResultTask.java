/*
 * When called, passes the listener's activity, the stored result and the listener's reload flag to
 * MainActivity.applyReloadResult, then returns null.
 */
package com.ixrivia.libredrive.activities;

import java.util.concurrent.Callable;

final class ReloadResultTask implements Callable {

    private ReloadResultListener listener;
    private String result;

    ReloadResultTask(ReloadResultListener listener, String result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public Object call() {

        MainActivity.applyReloadResult(listener.activity, result, listener.reload);

        return null;
    }
}
