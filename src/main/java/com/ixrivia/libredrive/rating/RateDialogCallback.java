/*
 * Button callback for the rating dialog. The positive and negative buttons both set dont_show_rate
 * through the editor passed in, and the positive one then opens the app's store listing.
 */
package com.ixrivia.libredrive.rating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixrivia.materialdialog.MaterialDialog;

/**
 * Rate now opens the app's store page, rate now and no thanks stop the prompt for good, later
 * leaves it due again.
 */
final class RateDialogCallback extends MaterialDialog.ButtonCallback {

    private RatePrompt ratePrompt;
    private SharedPreferences.Editor editor;

    RateDialogCallback(RatePrompt ratePrompt, SharedPreferences.Editor editor) {
        this.ratePrompt = ratePrompt;
        this.editor = editor;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // The flag is applied before any activity is started, so it is stored even when opening
        // the listing throws.
        editor.putBoolean("dont_show_rate", true).apply();
        String appPkg = ratePrompt.context.getPackageName();
        // The market: scheme needs an installed store app. Without one, startActivity throws
        // ActivityNotFoundException and the same listing is opened over https instead.
        try {
            ratePrompt.context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPkg)));
        } catch (ActivityNotFoundException anfe) {
            ratePrompt.context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg)));
        }
    }

    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        editor.putBoolean("dont_show_rate", true).apply();
    }
}
