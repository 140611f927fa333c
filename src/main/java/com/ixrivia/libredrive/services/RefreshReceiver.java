/*
 * Reacts to any broadcast it receives by posting the service's refresh task to the root layout, to
 * run after 998 ms. It does nothing while no root layout exists.
 */
package com.ixrivia.libredrive.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {
    private WidgetService service;

    RefreshReceiver(WidgetService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (null != service.rootLayout) {
            service.rootLayout.postDelayed(service.refreshTask, 998);
        }
    }
}
