package com.ixrivia.libredrive.activities.settings;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

/**
 * Wires up the promo code dialog once it is shown. It looks up the code field and the OK button in
 * the dialog's layout. Each OK click passes both field and dialog to the fragment's
 * checkPromoCode.
 */
final class PromoCodeDialogShowListener extends MaterialDialog.ShowListener {

    final SettingsFragment2 fragment;

    PromoCodeDialogShowListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShow(AlertDialog dialog) {
        super.onShow(dialog);
        EditText promoCodeField = (EditText) dialog.findViewById(R.id.etPromoCode);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new PromoCodeOkClickListener(this, promoCodeField, dialog));
    }
}
