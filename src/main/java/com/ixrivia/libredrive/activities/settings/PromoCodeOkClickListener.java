package com.ixrivia.libredrive.activities.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Hands the entered field and the dialog to checkPromoCode on every OK click. Whether the dialog
 * closes is left to that method.
 */
final class PromoCodeOkClickListener implements View.OnClickListener {

    private PromoCodeDialogShowListener parent;
    private EditText promoCodeField;
    private AlertDialog dialog;

    PromoCodeOkClickListener(PromoCodeDialogShowListener parent, EditText promoCodeField, AlertDialog dialog) {
        this.parent = parent;
        this.promoCodeField = promoCodeField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        parent.fragment.checkPromoCode(promoCodeField, dialog);
    }
}
