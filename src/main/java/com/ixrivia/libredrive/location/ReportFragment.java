/*
 * Standalone screen for reporting a hazard at the current position. The user checks one choice
 * across two radio groups and, for radar types, a speed in the spinner. GroupOneCheckListener and
 * GroupTwoCheckListener keep the groups exclusive through the package-visible fields here. The
 * commit button maps the checked button to a zone type and extra text. submitReport then throttles
 * with the stored "last_report" time before passing the report to MainActivity.
 */
package com.ixrivia.libredrive.location;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.base.ToastUtils;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.utils.RadarDefaults;
import com.ixrivia.libredrive.utils.Utils;

public final class ReportFragment extends Fragment implements View.OnClickListener {


    private String TAG = "ReportFragment";
    /**
     * Speed values for radar reports, indexed by spinner position.
     */
    private String[] spinnerValues;
    private View rootView;
    private Button commitButton;
    LinearLayout spinnerLayout;
    /**
     * Each group listener is kept as a field so the other listener can detach and reattach it by
     * reference.
     */
    RadioGroup.OnCheckedChangeListener group1Listener = new GroupOneCheckListener(this);
    RadioGroup.OnCheckedChangeListener group2Listener = new GroupTwoCheckListener(this);
    RadioGroup commitmentGroup1;
    RadioGroup commitmentGroup2;
    TextView spinnerLabel;
    Spinner spinner;


    /**
     * Sends only when no report is stored (0) or the last one is older than REPORT_INTERVAL. The
     * new time is saved before sending. Example: with last_report at t, a tap at exactly t +
     * REPORT_INTERVAL is refused because the test is strict.
     */
    private void submitReport(int zoneType, String extraInfo) {
        long lastReport = AesPrefs.getLong("last_report", 0);
        if (lastReport == 0 || (lastReport + RadarDefaults.REPORT_INTERVAL) < System.currentTimeMillis()) {

            AesPrefs.putLong("last_report", System.currentTimeMillis());
            ((MainActivity) getActivity()).storeCurrentPosition(zoneType, extraInfo);

        } else {
            ToastUtils.toastShort(R.string.to_not_ready_to_report);
        }
    }


    /**
     * The null check lets this run before onCreateView has found the button. When disabled the
     * button reads CHOOSE, and when enabled it reads REPORT.
     */
    final void setCommitEnabled(boolean isEnabled) {
        if (commitButton != null) {
            commitButton.setClickable(isEnabled);
            commitButton.setEnabled(isEnabled);
            commitButton.setText(isEnabled ? getString(R.string.REPORT) : getString(R.string.CHOOSE));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_commit:
                RadioGroup radioGroup1 = rootView.findViewById(R.id.commitment_group1);
                RadioGroup radioGroup2 = rootView.findViewById(R.id.commitment_group2);

                int selected = radioGroup1.getCheckedRadioButtonId();
                int selectedInGroup2 = radioGroup2.getCheckedRadioButtonId();

                // The group listeners leave at most one group checked, so group two's id is used
                // when group one has none. If both are -1, no case matches and nothing is sent.
                if (selected == -1) selected = selectedInGroup2;

                MainActivity mainActivity = (MainActivity) getActivity();
                // The last communication time is refreshed only when a previous time exists and
                // is under REPORT_INTERVAL old.
                if (mainActivity.getLastComTime() != 0 && mainActivity.getLastComTime() + RadarDefaults.REPORT_INTERVAL > System.currentTimeMillis()) {
                    mainActivity.updateLastComTime();
                }

                // Same type codes as the map dialog: other 12, fog 11, crash or traffic jam 10,
                // police control 9, radar 1, mobile radar 8.
                switch (selected) {
                    case R.id.rbtn_other: {

                        submitReport(12, "0");

                        break;
                    }

                    case R.id.rbtn_fog: {
                        submitReport(11, "0");

                        break;
                    }

                    case R.id.rbtn_crash_traffic_jam: {
                        submitReport(10, "0");

                        break;
                    }

                    case R.id.rbtn_police_crtl: {
                        submitReport(9, "0");

                        break;
                    }

                    case R.id.rbtn_radar: {
                        Spinner s = rootView.findViewById(R.id.spinner);
                        // The speed comes from spinnerValues at the spinner's selected position.
                        String speedLimit = spinnerValues[s.getSelectedItemPosition()];

                        submitReport(1, speedLimit);

                        break;
                    }

                    case R.id.rbtn_radar_mobil: {
                        Spinner s = rootView.findViewById(R.id.spinner);
                        String speedLimit = spinnerValues[s.getSelectedItemPosition()];

                        submitReport(8, speedLimit);

                        break;
                    }

                    default:
                        break;
                }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A root view left from an earlier call is removed from its parent before the new layout
        // is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        try {
            rootView = inflater.inflate(R.layout.report_fragment, container, false);

            commitButton = rootView.findViewById(R.id.btn_commit);
            commitButton.setOnClickListener(this);
            // Commit stays off until a group listener sees a check.
            setCommitEnabled(false);

            commitmentGroup1 = rootView.findViewById(R.id.commitment_group1);
            commitmentGroup2 = rootView.findViewById(R.id.commitment_group2);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.spinnerArray));
            spinner = rootView.findViewById(R.id.spinner);
            spinnerLabel = rootView.findViewById(R.id.scan_tv_spinner_declr);
            spinnerLabel.setTextColor(getResources().getColor((Utils.isLightTheme(getActivity()) ? R.color.textColor : R.color.textColor_darkTheme)));
            spinner.setEnabled(false);
            spinnerLayout = rootView.findViewById(R.id.linear_layout_spinner);

            // Checks are cleared before the listeners are set, so the reset calls neither of them.
            commitmentGroup1.clearCheck();
            commitmentGroup2.clearCheck();
            commitmentGroup1.setOnCheckedChangeListener(group1Listener);
            commitmentGroup2.setOnCheckedChangeListener(group2Listener);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.getPrompt();

            spinnerValues = getResources().getStringArray(R.array.spinnerArrayValues);

            Typeface tfRC = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotocondensed_regular.ttf");
            int correctTextColor = getResources().getColor((Utils.isLightTheme(getActivity()) ? R.color.textColor : R.color.textColor_darkTheme));
            // Runs spinnerValues.length / 2 times, styling child i of both groups. Example: 12
            // values style the first 6 children of each group. Each group needs at least that many
            // children, all RadioButtons.
            for (int i = 0; i < spinnerValues.length / 2; i++) {
                RadioButton radioButton1 = (RadioButton) commitmentGroup1.getChildAt(i);
                RadioButton radioButton2 = (RadioButton) commitmentGroup2.getChildAt(i);
                radioButton1.setTypeface(tfRC);
                radioButton2.setTypeface(tfRC);
                radioButton1.setTextColor(correctTextColor);
                radioButton2.setTextColor(correctTextColor);
            }


        } catch (InflateException e) {
            new StringBuilder("onCreateView ").append(e);
        }
        // If inflation threw, the previous rootView, possibly null, is returned.
        return rootView;
    }


    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume hides the spinner row, even when a radar choice is still checked.
        // spinnerLayout must have been set in onCreateView.
        spinnerLayout.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("BUGFIX", "BUGFIX");
        super.onSaveInstanceState(outState);
    }

}
