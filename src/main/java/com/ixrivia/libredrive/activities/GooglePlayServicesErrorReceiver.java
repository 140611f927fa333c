/*
 * On any broadcast it receives, first stops the activity's background work. It then shows a dialog
 * that cannot be cancelled, with an error title, a message and a 20 dp Play icon tinted by the
 * dialog icon colour Utils picks for the theme. Its single positive button goes to
 * ExitDialogCallback, so pressing it closes the dialog and finishes MainActivity.
 */
package com.ixrivia.libredrive.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

final class GooglePlayServicesErrorReceiver extends BroadcastReceiver {

    private MainActivity activity;

    GooglePlayServicesErrorReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.stopBackgroundWork();
        new MaterialDialog.Builder(activity)
                .title(R.string.error)
                .message(R.string.DLG_M_dialog_install_google_play_services)
                .icon(new IconicsDrawable(activity,
                        CommunityMaterial.Icon.cmd_google_play)
                        .colorRes(Utils.getDialogIconColor(activity))
                        .sizeDp(20))
                .positiveText(R.string.OK)
                .cancelable(false)
                .buttonCallback(new ExitDialogCallback(activity))
                .show();
    }
}
