/*
 * Prepares the map's report dialog each time it shows. It stores the dialog's button, group and
 * spinner views on the LocationFragment, where CommitmentCheckListener reads them. The positive
 * button starts disabled and the spinner row hidden until a choice is made.
 */
package com.ixrivia.libredrive.location;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class ReportDialogShowListener extends MaterialDialog.ShowListener {

    private LocationFragment owner;

    ReportDialogShowListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onShow(AlertDialog dialog) {
        super.onShow(dialog);
        owner.positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Stays disabled until CommitmentCheckListener receives a real check.
        owner.positiveButton.setEnabled(false);
        owner.commitmentGroup = dialog.findViewById(R.id.commitment_group1);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>
                (owner.getActivity(), android.R.layout.simple_spinner_item
                        , owner.getResources().getStringArray(R.array.spinnerArray));
        // These values match the displayed spinnerArray entries by position; radar reports send
        // the value at the selected index.
        owner.spinnerValues = owner.getResources().getStringArray(R.array.spinnerArrayValues);
        owner.spinner = dialog.findViewById(R.id.spinner);
        owner.spinnerLabel = dialog.findViewById(R.id.scan_tv_spinner_declr);
        owner.spinner.setEnabled(false);
        owner.spinnerLayout = dialog.findViewById(R.id.linear_layout_spinner);
        owner.spinnerLayout.setVisibility(View.INVISIBLE);
        // The check is cleared before the listener is attached, so the reset does not reach
        // commitmentListener.
        owner.commitmentGroup.clearCheck();
        owner.commitmentGroup.setOnCheckedChangeListener(owner.commitmentListener);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        owner.spinner.setAdapter(spinnerArrayAdapter);
        owner.spinner.getPrompt();

    }

}
