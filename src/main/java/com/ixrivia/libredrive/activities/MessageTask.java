/*
 * When called, shows the stored message as a toast on the listener's activity and returns null.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.libredrive.utils.Utils;

import java.util.concurrent.Callable;

final class MessageTask implements Callable {

    private MessageListener listener;
    private String message;

    MessageTask(MessageListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public Object call() {

        Utils.showToast(listener.activity, message);

        return null;
    }
}
