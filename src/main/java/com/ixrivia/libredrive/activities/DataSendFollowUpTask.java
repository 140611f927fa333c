/*
 * When called, shows the send-success toast and stamps the activity's lastComTime with the current
 * time. It then calls MainActivity.loadData with false. It reaches the activity through the
 * listener that created it and returns null.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

import java.util.concurrent.Callable;

final class DataSendFollowUpTask implements Callable {

    private DataSendFollowUpListener listener;

    DataSendFollowUpTask(DataSendFollowUpListener listener) {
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
