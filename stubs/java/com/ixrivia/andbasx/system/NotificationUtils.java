// Stand-in for the maker's AndBasx library (not published): posts a notification that opens an activity.
package com.ixrivia.andbasx.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

public final class NotificationUtils {

    static final String CHANNEL_ID = "default";

    private NotificationUtils() {
    }

    public enum LedColor {
        Red(Color.RED);

        final int argb;

        LedColor(int argb) {
            this.argb = argb;
        }
    }

    public static final class Builder {

        private final Context context;
        private final Class<?> activityClass;
        private final int id;
        private boolean autoCancel;
        private boolean dismissable = true;
        private int icon;
        private LedColor ledColor;
        private int ledBrightness = 100;
        private int ledOnMs;
        private int ledOffMs;
        private CharSequence title;
        private CharSequence message;
        private boolean sound;
        private boolean onlyOnce;
        private boolean vibration;

        /** A tap on the notification starts activityClass; id names the notification. */
        public Builder(Context context, Class<?> activityClass, int id) {
            this.context = context;
            this.activityClass = activityClass;
            this.id = id;
        }

        public Builder autoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        /** false makes the notification ongoing, so the user cannot swipe it away. */
        public Builder dismissable(boolean dismissable) {
            this.dismissable = dismissable;
            return this;
        }

        public Builder icon(int drawableRes) {
            this.icon = drawableRes;
            return this;
        }

        public Builder ledColor(LedColor ledColor) {
            this.ledColor = ledColor;
            return this;
        }

        /** Percent of the LED colour's strength, 0 to 100. */
        public Builder ledBrightness(int percent) {
            this.ledBrightness = percent;
            return this;
        }

        public Builder ledDuration(int onMs, int offMs) {
            this.ledOnMs = onMs;
            this.ledOffMs = offMs;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder sound(boolean sound) {
            this.sound = sound;
            return this;
        }

        /** true alerts (sound, vibration) only the first time this id is posted. */
        public Builder setOnlyOnce(boolean onlyOnce) {
            this.onlyOnce = onlyOnce;
            return this;
        }

        public Builder vibration(boolean vibration) {
            this.vibration = vibration;
            return this;
        }

        @SuppressWarnings("deprecation")
        public void fire() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            context.getApplicationInfo().loadLabel(context.getPackageManager()),
                            NotificationManager.IMPORTANCE_HIGH));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            Intent intent = new Intent(context, activityClass);
            int defaults = 0;
            if (sound) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (vibration) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
                    .setAutoCancel(autoCancel)
                    .setOngoing(!dismissable)
                    .setOnlyAlertOnce(onlyOnce)
                    .setDefaults(defaults);
            if (ledColor != null) {
                int c = ledColor.argb;
                int argb = Color.rgb(Color.red(c) * ledBrightness / 100, Color.green(c) * ledBrightness / 100,
                        Color.blue(c) * ledBrightness / 100);
                builder.setLights(argb, ledOnMs, ledOffMs);
            }
            manager.notify(id, builder.build());
        }
    }
}
