/*
 * Keeps the report screen's two radio groups acting as one group. Checking a button in group one
 * clears group two and enables the commit button. The speed spinner row shows only for the two
 * radar choices. GroupTwoCheckListener does the same for the other group, and each one reattaches
 * the other.
 */
package com.ixrivia.libredrive.location;

import android.view.View;
import android.widget.RadioGroup;

import com.ixrivia.libredrive.R;

final class GroupOneCheckListener implements RadioGroup.OnCheckedChangeListener {

    private ReportFragment owner;

    GroupOneCheckListener(ReportFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        // -1 arrives when a group is cleared, so the clear below cannot loop back into either
        // listener.
        if (owner.commitmentGroup2 == null || owner.commitmentGroup1 == null || owner.spinnerLabel == null || owner.spinner == null || i == -1)
            return;

        owner.setCommitEnabled(true);
        // group2Listener is detached while group two is cleared and then restored, so the clear
        // does not reach it.
        owner.commitmentGroup2.setOnCheckedChangeListener(null);
        owner.commitmentGroup2.clearCheck();
        owner.commitmentGroup2.setOnCheckedChangeListener(owner.group2Listener);
        final int radioButtonID1 = owner.commitmentGroup1.getCheckedRadioButtonId();
        final int radioButtonID2 = owner.commitmentGroup2.getCheckedRadioButtonId();

        // Group two was just cleared, so group one's id normally wins. Group two is used only if
        // group one reads -1.
        int selected = radioButtonID1 != -1 ? radioButtonID1 : radioButtonID2;

        // Radar choices enable the spinner and show its row. The other four disable it and make
        // the row INVISIBLE, which keeps its layout space. Unknown ids change nothing.
        switch (selected) {
            case R.id.rbtn_other: {
                owner.spinner.setEnabled(false);
                owner.spinnerLayout.setVisibility(View.INVISIBLE);

                break;
            }

            case R.id.rbtn_fog: {
                owner.spinner.setEnabled(false);
                owner.spinnerLayout.setVisibility(View.INVISIBLE);

                break;
            }

            case R.id.rbtn_crash_traffic_jam: {
                owner.spinner.setEnabled(false);
                owner.spinnerLayout.setVisibility(View.INVISIBLE);

                break;
            }

            case R.id.rbtn_police_crtl: {
                owner.spinner.setEnabled(false);
                owner.spinnerLayout.setVisibility(View.INVISIBLE);

                break;
            }

            case R.id.rbtn_radar: {
                owner.spinner.setEnabled(true);
                owner.spinnerLayout.setVisibility(View.VISIBLE);

                break;
            }

            case R.id.rbtn_radar_mobil: {
                owner.spinner.setEnabled(true);
                owner.spinnerLayout.setVisibility(View.VISIBLE);

                break;
            }

            default:
                break;
        }
    }
}
