// The README start: the app under Robolectric as its host, the camera server stand-in on loopback.
package com.ixrivia.libredrive;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivia.libredrive.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.StringJoiner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher intent, feeds it the GPS fixes of a route file (lat,lon,speed
 * m/s,accuracy m a line) one a second, and prints after each fix what a person would see: the
 * scanner, the ongoing notification, spoken lines, toasts and dialogs. Run on demand only:
 * mvn -q test -Dtest=Start -Droute=stubs/host/route.csv
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private Host host;
    private Application app;
    /**
     * How many spoken lines have already been printed, so each snapshot prints only new speech.
     */
    private int spoken;
    /**
     * Index of the next toast to print.
     */
    private int toasts;
    /**
     * The last dialog printed. A dialog that stays the latest is not printed again.
     */
    private Dialog dialog;

    @Test
    public void start() throws Exception {
        host = new Host();
        app = host.app;
        try {
            // Without -Droute, the route is read from stubs/host/route.csv.
            drive(Files.readAllLines(Paths.get(System.getProperty("route", "stubs/host/route.csv"))));
        } finally {
            // Runs even when a route line fails to parse, so the server and services always stop.
            host.stop();
        }
    }

    private void drive(List<String> route) throws Exception {
        ActivityController<MainActivity> controller = host.launch();
        // One more second, so the first snapshot shows the screen after the startup work.
        host.run(1000);
        show(controller.get(), "start");

        int n = 0;
        for (String line : route) {
            // Blank lines and # lines are skipped and are not numbered.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line such as 52.5148,13.37,20,8 gives latitude, longitude, speed and accuracy.
            // Fewer than four fields throw ArrayIndexOutOfBoundsException; extra fields are
            // ignored.
            String[] f = line.split(",");
            host.fix(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()),
                    Float.parseFloat(f[2].trim()), Float.parseFloat(f[3].trim()));
            // The scanner changes on the timer's next tick, which also renews the toolbar's time.
            String tick = String.valueOf(controller.get().getSupportActionBar().getSubtitle());
            host.run(1000);
            // Polls in 50 ms steps until the subtitle differs from the one read before the
            // position. That change marks the tick after the position, so the snapshot shows its
            // effect.
            while (tick.equals(String.valueOf(controller.get().getSupportActionBar().getSubtitle()))) {
                host.run(50);
            }
            show(controller.get(), "fix " + ++n + ": " + f[0] + "," + f[1] + " " + f[2] + " m/s, "
                    + f[3] + " m");
        }
        // Destroying the screen here means host.stop skips it.
        controller.pause().stop().destroy();
    }

    private void show(MainActivity activity, String label) {
        System.out.println(label);
        StringJoiner scanner = new StringJoiner(" | ", "  scanner: ", "");
        View screen = activity.findViewById(R.id.scanner_screen);
        // Fixed order. Only views that are visible and hold text go into the line.
        for (int id : new int[]{R.id.scan_tv_head, R.id.scan_tv_type, R.id.scan_tv_distance,
                R.id.scan_tv_street, R.id.scan_tv_speed, R.id.scan_tv_accuracy, R.id.scan_tv_connection}) {
            TextView text = screen.findViewById(id);
            if (text.getVisibility() == View.VISIBLE && text.length() > 0) {
                scanner.add(text.getText());
            }
        }
        Drawable icon = screen.findViewById(R.id.scan_imageview_limit).getBackground();
        // A resource id above 0 means the background came from a resource. Its entry name, such as
        // limit60, is printed in brackets.
        if (icon != null && shadowOf(icon).getCreatedFromResId() > 0) {
            scanner.add("[" + app.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId()) + "]");
        }
        System.out.println(scanner);

        Notification status = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(9999);
        if (status != null) {
            System.out.println("  notification: " + status.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + status.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Each line flushes the one before, so only the last new line is heard.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Before any TextToSpeech exists, the list is empty.
        List<String> said = tts == null ? List.of() : shadowOf(tts).getSpokenTextList();
        if (spoken < said.size()) {
            spoken = said.size();
            System.out.println("  spoken: " + said.get(spoken - 1));
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // Prints every toast shown since the last snapshot, in order. Their text is read from the
        // shadow's private text field.
        for (; toasts < shown.size(); toasts++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            System.out.println("  dialog: " + shadowOf(latest).getTitle());
        }
    }
}
