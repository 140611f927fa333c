/*
 * Fills the three text views of the app-info dialog when it is shown. The first gets the bold app
 * name followed by the app description. The other two get messages formatted with the theme's
 * accent color. All three are rendered from HTML and have tappable links.
 */
package com.ixrivia.libredrive.activities.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixrivia.andbasx.base.Loader;
import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class AboutDialogShowListener extends MaterialDialog.ShowListener {

    private SettingsFragment2 settingsFragment2;

    AboutDialogShowListener(SettingsFragment2 settingsFragment2) {

        this.settingsFragment2 = settingsFragment2;
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onShow(AlertDialog dialog) {
        super.onShow(dialog);
        TextView appDiaTv01 = dialog.findViewById(R.id.app_dia_tv_01);
        TextView appDiaTv02 = dialog.findViewById(R.id.app_dia_tv_02);
        TextView appDiaTv03 = dialog.findViewById(R.id.app_dia_tv_03);

        // Html.fromHtml turns the <b> tags from getBoldAppName into bold text, so the app name
        // stands out ahead of the description.
        appDiaTv01.setText(Html.fromHtml(settingsFragment2.getBoldAppName(false)
                + " "
                + settingsFragment2.getString(R.string.app_description)));
        // LinkMovementMethod makes anchor tags inside the rendered HTML respond to taps. Without
        // it, links would display but do nothing.
        appDiaTv01.setMovementMethod(LinkMovementMethod.getInstance());

        // The resolved accent color int is passed as a format argument to both message strings
        // below.
        int accent = Loader.getAttr(settingsFragment2.getActivity(), R.attr.td_accent_color);

        appDiaTv02.setText(Html.fromHtml(settingsFragment2.getString(
                R.string.dialog_developer_web_presentation_message, accent)));
        appDiaTv02.setMovementMethod(LinkMovementMethod.getInstance());

        appDiaTv03.setText(Html.fromHtml(settingsFragment2.getString(
                R.string.dialog_developer_translate_message, accent)));
        appDiaTv03.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
