/*
 * When called, shows the send-success toast, stamps lastComTime with the current time and then
 * calls MainActivity.loadData with false. It reaches the activity through its creating listener
 * and returns null.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

import java.util.concurrent.Callable;

final class DataSendTask implements Callable {

    private DataSendListener listener;

    DataSendTask(DataSendListener listener) {
        this.listener = listener;
    }

    @Override
    public Object call() {
        Utils.showToast(listener.activity, R.string.to_data_send_success);
        listener.activity.lastComTime = MainActivity.currentTime();
        MainActivity.loadData(listener.activity, false);

        return null;
    }
}
