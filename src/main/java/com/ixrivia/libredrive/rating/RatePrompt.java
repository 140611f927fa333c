/*
 * Decides from the AesPrefs launch counter and the "dont_show_rate" flag in ".ld_config" whether
 * to show a rating dialog. The dialog has OK, later and no-thanks buttons. RateDialogCallback
 * handles the buttons and receives this prompt together with an editor on the same preferences, so
 * any choice it records lands in the file this method reads.
 */
package com.ixrivia.libredrive.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public final class RatePrompt {

    Context context = null;

    public RatePrompt(Context context) {
        this.context = context;
    }

    /**
     * The prompt appears on every 15th launch (15, 30, 45 ...). Launch 0 is excluded because 0 %
     * 15 is also 0. Once dont_show_rate is true, it appears again only after Reset hints clears it.
     */
    public final void showRatePromptIfDue() {
        SharedPreferences prefs = context.getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
        // The editor is created before the checks and passed to the callback, so writes made from
        // the buttons go through it and must be applied there.
        final SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.getBoolean("dont_show_rate", false)) {
            int launchCounter = AesPrefs.getLaunchCounter();
            // Example: a counter of 30 gives 30 % 15 == 0 and shows the dialog, while 31 does not.
            if ((launchCounter % 15 == 0) && (launchCounter != 0)) {
                new MaterialDialog.Builder(context)
                        .title(R.string.STG_T_rate_app)
                        .message(R.string.DLG_M_rate_app)
                        .icon(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_star)
                                .colorRes(Utils.getDialogIconColor(context))
                                .sizeDp(20))
                        .positiveText(R.string.OK)
                        .neutralText(R.string.LATER)
                        .negativeText(R.string.NO_THANKS)
                        .buttonCallback(new RateDialogCallback(RatePrompt.this, editor))
                        .build().show();
            }
        }
    }

}
