/*
 * Displays the live scanner screen: a head line, warning details (type, distance, street), speed,
 * GPS accuracy, a connection hint and a large limit icon. Callers switch states through showNoGps,
 * showSearching, showGoodRide or showWarning. Each does nothing until onCreateView has inflated
 * rootView, then sets texts and visibility and calls setLimitIcon with a real limit or a special
 * code. Tapping the icon opens the location settings while GPS is missing; otherwise it toggles
 * the drive animation through AnimationToggleListener. That listener shares its flag with this
 * fragment, and onCreate also reads the flag from AesPrefs.
 */
package com.ixrivia.libredrive.location;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.system.DeviceUtils;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

public final class ScannerFragment extends Fragment {

    private View rootView;
    private TextView headText;
    private TextView typeText;
    private TextView distanceText;
    private TextView streetText;
    private TextView connectionText;
    private TextView speedText;
    private TextView accuracyText;
    private ImageView limitImage;
    /**
     * Read by setLimitIcon for the -1 state; set in onCreate from AesPrefs and changed by
     * AnimationToggleListener, hence package-private.
     */
    boolean animationEnabled = true;

    /**
     * Replaces any earlier click listener, including the settings opener that showNoGps installs.
     */
    private void setAnimationToggleListener() {
        limitImage.setOnClickListener(new AnimationToggleListener(this));
    }

    /**
     * Setzt das Symbol für das Tempolimit; -1 zeigt die Fahrt-Animation, 9000 die Suche und
     * 9100 fehlendes GPS an.
     */
    private void setLimitIcon(int limit) {
        // Falls back to a lookup when the field is unset; rootView must be non-null, which every
        // public caller checks first.
        if (limitImage == null) {
            limitImage = rootView.findViewById(R.id.scan_imageview_limit);
        }

        limitImage.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) limitImage
                .getLayoutParams();
        // Every call resets the top margin to 56 dp and reapplies the params, so any other value
        // set on this margin is overwritten.
        margins.topMargin = DeviceUtils.dp2px(56);

        // -1 gets a 1.5x scale and every other value 1.0x; the -1 branch of the switch sets the
        // same scale again.
        if (limit == -1) {
            limitImage.setScaleX(1.5f);
            limitImage.setScaleY(1.5f);
            limitImage.setLayoutParams(margins);
        } else {
            limitImage.setScaleX(1.0f);
            limitImage.setScaleY(1.0f);
            limitImage.setLayoutParams(margins);
        }

        Activity activity = getActivity();

        // Without an attached activity the theme cannot be checked, so only visibility, margin and
        // scale change and the old background stays.
        if (activity != null) {
            switch (limit) {
                case -1:
                    limitImage.setScaleX(1.5f);
                    limitImage.setScaleY(1.5f);
                    // With animation on, the themed animation drawable is set and started, and the
                    // cast requires that drawable to be Animatable; with it off, a still frame for
                    // the same theme is shown.
                    if (animationEnabled) {
                        if (Utils.isLightTheme(activity)) {
                            limitImage.setBackgroundResource(R.drawable.drive_animation_light);
                        } else {
                            limitImage.setBackgroundResource(R.drawable.drive_animation_dark);
                        }
                        ((Animatable) limitImage.getBackground()).start();
                    } else {
                        if (Utils.isLightTheme(activity)) {
                            limitImage.setBackgroundResource(R.drawable.dr_ani_light01);
                        } else {
                            limitImage.setBackgroundResource(R.drawable.dr_ani_dark01);
                        }
                    }
                    break;
                // The search animation always starts, whatever animationEnabled says.
                case 9000:
                    if (Utils.isLightTheme(activity)) {
                        limitImage.setBackgroundResource(R.drawable.searching_animation_light);
                    } else {
                        limitImage.setBackgroundResource(R.drawable.searching_animation_dark);
                    }
                    ((Animatable) limitImage.getBackground()).start();
                    break;
                case 9100:
                    if (Utils.isLightTheme(activity)) {
                        limitImage.setBackgroundResource(R.drawable.no_gps_light);
                    } else {
                        limitImage.setBackgroundResource(R.drawable.no_gps_dark);
                    }
                    break;
                // 0 shows the unknown-limit sign, 10 to 130 in steps of ten map to their own
                // signs, and any other value, such as 55 or 140, falls through to no_icon.
                case 0:
                    limitImage.setBackgroundResource(R.drawable.limit_unknown_normal);
                    break;
                case 10:
                    limitImage.setBackgroundResource(R.drawable.limit10);
                    break;
                case 20:
                    limitImage.setBackgroundResource(R.drawable.limit20);
                    break;
                case 30:
                    limitImage.setBackgroundResource(R.drawable.limit30);
                    break;
                case 40:
                    limitImage.setBackgroundResource(R.drawable.limit40);
                    break;
                case 50:
                    limitImage.setBackgroundResource(R.drawable.limit50);
                    break;
                case 60:
                    limitImage.setBackgroundResource(R.drawable.limit60);
                    break;
                case 70:
                    limitImage.setBackgroundResource(R.drawable.limit70);
                    break;
                case 80:
                    limitImage.setBackgroundResource(R.drawable.limit80);
                    break;
                case 90:
                    limitImage.setBackgroundResource(R.drawable.limit90);
                    break;
                case 100:
                    limitImage.setBackgroundResource(R.drawable.limit100);
                    break;
                case 110:
                    limitImage.setBackgroundResource(R.drawable.limit110);
                    break;
                case 120:
                    limitImage.setBackgroundResource(R.drawable.limit120);
                    break;
                case 130:
                    limitImage.setBackgroundResource(R.drawable.limit130);
                    break;
                default:
                    limitImage.setBackgroundResource(R.drawable.no_icon);
                    break;
            }
        }
    }

    /**
     * Überträgt die aktuellen Werte für Geschwindigkeit und Signalstärke.
     *
     * @param activity The calling Activity.
     * @param speed    The current speed in KM/H.
     * @param meter    The current GPS signal accuracy in Meter.
     */
    private void showSpeedAndAccuracy(Activity activity, int speed, int meter) {
        // Speeds of 2 or less show as 0 (2 gives "0", 3 gives "3"), and accuracies of 100 or more
        // show ">100" (99 gives "99"). Each number is then followed by a space and its unit
        // string.
        String geschw = speed > 2 ? String.valueOf(speed) : "0";
        String genauigk = meter < 100 ? String.valueOf(meter) : ">100";

        geschw = geschw + " " + activity.getString(R.string.kmh);
        genauigk = genauigk + " " + activity.getString(R.string.m);

        speedText.setText(geschw);
        accuracyText.setText(genauigk);

    }

    /**
     * GPS ist nicht verfügbar oder nicht aktiviert.
     */
    public final void showNoGps(Activity activity) {
        // Before onCreateView has run, rootView is null and the call has no effect.
        if (rootView != null) {
            headText.setText(activity.getString(R.string.MULTI_no_gps));
            typeText.setVisibility(RelativeLayout.INVISIBLE);
            distanceText.setVisibility(RelativeLayout.INVISIBLE);
            speedText.setVisibility(RelativeLayout.INVISIBLE);
            accuracyText.setVisibility(RelativeLayout.INVISIBLE);
            streetText.setVisibility(RelativeLayout.INVISIBLE);

            setLimitIcon(9100);

            // The field is looked up again here rather than relying on the value from
            // onCreateView.
            connectionText = rootView.findViewById(R.id.scan_tv_connection);
            connectionText.setVisibility(View.VISIBLE);
            connectionText.setText(getString(R.string.SCANNER_BTM_wrong_gps_setup));

            // While GPS is missing, tapping the icon opens the system location settings; the other
            // states put the animation toggle back.
            limitImage.setOnClickListener(new OpenLocationSettingsListener(this));
        }
    }

    /**
     * Gibt dem Nutzer zu verstehen, dass die Applikation nach dem GPS-Signal sucht.
     *
     * @param activity The calling Activity.
     */
    public final void showSearching(Activity activity, int accuracy) {
        if (rootView != null) {
            // Above 100 m the head line reports bad accuracy. Exactly 100 still counts as
            // searching, although showSpeedAndAccuracy prints ">100" for that value.
            if (accuracy > 100) {
                headText.setText(activity.getString(R.string.SCANNER_TOP_head_bad_accuracy));
            } else {
                headText.setText(activity.getString(R.string.MULTI_searching_satellites_));
            }
            typeText.setVisibility(RelativeLayout.INVISIBLE);
            distanceText.setVisibility(RelativeLayout.INVISIBLE);
            speedText.setVisibility(RelativeLayout.INVISIBLE);
            accuracyText.setVisibility(RelativeLayout.INVISIBLE);
            streetText.setVisibility(RelativeLayout.INVISIBLE);

            setLimitIcon(9000);

            // Hides the hint that showNoGps may have made visible.
            connectionText.setVisibility(View.GONE);
            setAnimationToggleListener();
        }
    }

    public final void showGoodRide(Activity activity, int speed, int accuracy) {
        if (rootView != null) {
            headText.setText(activity.getString(R.string.MULTI_have_a_good_ride));
            // Clears the texts left by an earlier showWarning and hides them, leaving only speed
            // and accuracy visible.
            typeText.setText("");
            distanceText.setText("");
            streetText.setText("");
            speedText.setVisibility(RelativeLayout.VISIBLE);
            accuracyText.setVisibility(RelativeLayout.VISIBLE);
            typeText.setVisibility(RelativeLayout.INVISIBLE);
            distanceText.setVisibility(RelativeLayout.INVISIBLE);
            streetText.setVisibility(RelativeLayout.INVISIBLE);

            connectionText.setVisibility(View.GONE);

            showSpeedAndAccuracy(activity, speed, accuracy);
            // -1 selects the drive animation, or its still frame when animation is off.
            setLimitIcon(-1);
            setAnimationToggleListener();
        }
    }

    /**
     * Zeigt eine Warnung mit Typ, Distanz und Straße an.
     *
     * @param activity The calling Activity.
     * @param type     Der Typ, dessen Bezeichnung angezeigt wird.
     * @param meterSum Distanz in Meter (Integer).
     */
    public final void showWarning(Activity activity, int limit, int type, String street, int meterSum,
            int speed, int accuracy) {
        if (rootView != null) {
            String dist = meterSum + " " + activity.getString(R.string.m);
            headText.setText(activity.getString(R.string.WARNING));
            typeText.setText(new Utils(activity, type).getTypeName());
            distanceText.setText(dist);
            // street must not be null, since its length is read first. Names over 20 characters
            // are cut: a 25-character name keeps its first 20 plus the dots string. The value "0"
            // becomes the unknown-data text.
            if (street.length() > 20) {
                street = street.substring(0, 20) + getActivity().getString(R.string.dots);
            } else if (street.equals("0")) {
                street = activity.getString(R.string.unknown_data);
            }
            streetText.setText(street);
            typeText.setVisibility(RelativeLayout.VISIBLE);
            distanceText.setVisibility(RelativeLayout.VISIBLE);
            speedText.setVisibility(RelativeLayout.VISIBLE);
            accuracyText.setVisibility(RelativeLayout.VISIBLE);
            streetText.setVisibility(RelativeLayout.VISIBLE);

            connectionText.setVisibility(View.GONE);

            showSpeedAndAccuracy(activity, speed, accuracy);
            // The limit is passed on unchanged, so a value outside 0, the tens from 10 to 130 and
            // the special codes shows no_icon.
            setLimitIcon(limit);
            setAnimationToggleListener();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Animation is on when the stored state is 1 or was never written (-1); 0 or any other
        // value turns it off.
        animationEnabled = AesPrefs.getInt("animation_state", -1) == 1
                || AesPrefs.getInt("animation_state", -1) == -1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // A view kept from an earlier call is first detached from its parent; a fresh view is then
        // inflated and replaces it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // On InflateException the error is only printed. rootView keeps its previous value, which
        // is null on the first call, and the view fields are not refreshed.
        try {
            rootView = inflater.inflate(R.layout.scanner_fragment, container, false);

            headText = rootView.findViewById(R.id.scan_tv_head);
            typeText = rootView.findViewById(R.id.scan_tv_type);
            distanceText = rootView.findViewById(R.id.scan_tv_distance);
            streetText = rootView.findViewById(R.id.scan_tv_street);
            speedText = rootView.findViewById(R.id.scan_tv_speed);
            accuracyText = rootView.findViewById(R.id.scan_tv_accuracy);
            connectionText = rootView.findViewById(R.id.scan_tv_connection);
            limitImage = rootView.findViewById(R.id.scan_imageview_limit);

        } catch (InflateException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Adds one fixed entry before the super call, so the saved bundle always holds at least
        // that key.
        outState.putString("BUGFIX", "BUGFIX");
        super.onSaveInstanceState(outState);
    }

}
