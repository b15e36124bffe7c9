/*
 * Builds an android.app.Notification through Notification.Builder from the title, text, ticker,
 * small and large icon, content intent and the ongoing and auto-cancel flags only; the support
 * library's builder also carries priority, sound, actions and more.
 */
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/** Stand-in for the support library's v7 NotificationCompat. */
public class NotificationCompat {
    /**
     * The channel notifications are posted on from API 26, made by this stand-in on first use,
     * because the app predates channels; its importance matches the original's default priority.
     */
    static final String CHANNEL_ID = "footsteps";

    /**
     * Stand-in for NotificationCompat.Builder: collects the fields and builds an
     * android.app.Notification through Notification.Builder.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private int smallIcon;
        private int flags;
        public PendingIntent mContentIntent;
        public Bitmap mLargeIcon;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            setFlag(Notification.FLAG_ONGOING_EVENT, ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            setFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
            return this;
        }

        private void setFlag(int mask, boolean value) {
            if (value) {
                flags |= mask;
            } else {
                flags &= ~mask;
            }
        }

        public Notification build() {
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
                    .setLargeIcon(mLargeIcon)
                    .setContentIntent(mContentIntent);
            Notification notification = builder.build();
            notification.flags |= flags;
            return notification;
        }
    }
}
