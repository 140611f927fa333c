/*
 * Turns the report dialog's positive button into a zone report on the LocationFragment. It maps
 * the checked button in commitment_group1 to a type code and extra text. Radar types send the
 * chosen speed string and the others send "0". The negative button runs only the base handling.
 */
package com.ixrivia.libredrive.location;

import android.widget.RadioGroup;
import android.widget.Spinner;

import com.ixrivia.libredrive.R;
import com.ixrivia.materialdialog.MaterialDialog;

final class ReportButtonCallback extends MaterialDialog.ButtonCallback {

    private LocationFragment owner;

    ReportButtonCallback(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
    }


    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        // Only commitment_group1 is read, so the dialog layout must hold all six choices in that
        // group.
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.commitment_group1);

        int selected = radioGroup.getCheckedRadioButtonId();
        // With nothing checked, -1 becomes 0, which matches no resource id, so nothing is
        // reported.
        if (selected == -1) selected = 0;

        // Codes: other 12, fog 11, crash or traffic jam 10, police control 9, radar 1, mobile
        // radar 8. Example: fog calls reportZone(11, "0").
        switch (selected) {
            case R.id.rbtn_other: {

                owner.reportZone(12, "0");

                break;
            }

            case R.id.rbtn_fog: {
                owner.reportZone(11, "0");

                break;
            }

            case R.id.rbtn_crash_traffic_jam: {
                owner.reportZone(10, "0");

                break;
            }

            case R.id.rbtn_police_crtl: {
                owner.reportZone(9, "0");

                break;
            }

            case R.id.rbtn_radar: {
                Spinner s = (Spinner) dialog.findViewById(R.id.spinner);
                // The spinner position indexes spinnerValues, which ReportDialogShowListener fills
                // in the same order as the displayed spinnerArray.
                String speedLimit = owner.spinnerValues[s.getSelectedItemPosition()];

                owner.reportZone(1, speedLimit);

                break;
            }

            case R.id.rbtn_radar_mobil: {
                Spinner s = (Spinner) dialog.findViewById(R.id.spinner);
                String speedLimit = owner.spinnerValues[s.getSelectedItemPosition()];

                owner.reportZone(8, speedLimit);

                break;
            }

            default:
                break;
        }
    }
}
