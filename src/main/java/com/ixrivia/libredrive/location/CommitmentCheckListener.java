/*
 * Updates the map's report dialog whenever its radio choice changes. The positive button is
 * enabled, and the speed spinner is on only for the two radar types.
 */
package com.ixrivia.libredrive.location;

import android.widget.RadioGroup;

import com.ixrivia.libredrive.R;

final class CommitmentCheckListener implements RadioGroup.OnCheckedChangeListener {

    private LocationFragment owner;

    CommitmentCheckListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        // RadioGroup passes -1 when its check is cleared, so a reset does not enable the positive
        // button.
        if (owner.spinnerLabel == null || owner.spinner == null || i == -1) return;

        owner.positiveButton.setEnabled(true);
        int selected = owner.commitmentGroup.getCheckedRadioButtonId();

        // -1 becomes 0, which matches no resource id, so the spinner is left as it is.
        if (selected == -1) selected = 0;

        // Only rbtn_radar and rbtn_radar_mobil enable the spinner; the other four choices disable
        // it.
        switch (selected) {
            case R.id.rbtn_other: {
                LocationFragment.disableSpinner(owner);
                break;
            }

            case R.id.rbtn_fog: {
                LocationFragment.disableSpinner(owner);
                break;
            }

            case R.id.rbtn_crash_traffic_jam: {
                LocationFragment.disableSpinner(owner);
                break;
            }

            case R.id.rbtn_police_crtl: {
                LocationFragment.disableSpinner(owner);
                break;
            }

            case R.id.rbtn_radar: {
                LocationFragment.enableSpinner(owner);
                break;
            }

            case R.id.rbtn_radar_mobil: {
                LocationFragment.enableSpinner(owner);
                break;
            }

            default:
                break;
        }
    }
}
