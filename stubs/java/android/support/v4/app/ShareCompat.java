package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Stand-in for the support library's ShareCompat. */
public final class ShareCompat {
    private ShareCompat() {
    }

    /**
     * Stand-in for ShareCompat.IntentBuilder: builds an ACTION_SEND intent.
     * mStreams holds the streams added by the caller's inlined addStream; getIntent() puts them in
     * the intent (several streams make it ACTION_SEND_MULTIPLE).
     */
    public static class IntentBuilder {
        public final Intent mIntent;
        /**
         * There is no addStream method here; the list is filled through this field.
         */
        public ArrayList<Uri> mStreams;

        private IntentBuilder() {
            mIntent = new Intent(Intent.ACTION_SEND);
        }

        /**
         * The activity is ignored; support adds calling package and activity extras.
         */
        public static IntentBuilder from(Activity activity) {
            return new IntentBuilder();
        }

        public IntentBuilder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public IntentBuilder setSubject(String subject) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public IntentBuilder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Intent getIntent() {
            if (mStreams != null && mStreams.size() > 1) {
                mIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mStreams);
            } else if (mStreams != null && mStreams.size() == 1) {
                mIntent.setAction(Intent.ACTION_SEND);
                mIntent.putExtra(Intent.EXTRA_STREAM, mStreams.get(0));
            }
            return mIntent;
        }
    }
}
