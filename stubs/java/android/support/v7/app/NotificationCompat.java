package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/** Stand-in for the support library's v7 NotificationCompat (real name). */
public class NotificationCompat {
    /**
     * The channel notifications are posted on from API 26, made by this stand-in on first use,
     * because the app predates channels; its importance matches the original's default priority.
     */
    static final String CHANNEL_ID = "footsteps";

    /**
     * Stand-in for NotificationCompat.Builder (real name, ProGuard-named members): collects the
     * fields and builds an android.app.Notification through Notification.Builder.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private int smallIcon;
        private int flags;
        /** mContentIntent */
        public PendingIntent d;
        /** mLargeIcon */
        public Bitmap g;

        public Builder(Context context) {
            this.context = context;
        }

        /** setContentTitle(CharSequence) */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** setContentText(CharSequence) */
        public Builder b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** setTicker(CharSequence) */
        public Builder c(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        /** setSmallIcon(int) */
        public Builder a(int icon) {
            smallIcon = icon;
            return this;
        }

        /** setFlag(mask, true): e.g. 16 auto-cancel, 2 ongoing. */
        public Builder b(int mask) {
            flags |= mask;
            return this;
        }

        /** build() */
        public Notification a() {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                    CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(title)
                    .setContentText(text)
                    .setTicker(ticker)
                    .setSmallIcon(smallIcon)
                    .setLargeIcon(g)
                    .setContentIntent(d);
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }
    }
}
