package android.support.v4.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Stand-in for the support library's ShareCompat (ProGuard name b.ap). */
public final class ap {
    private ap() {
    }

    /**
     * Stand-in for ShareCompat.IntentBuilder (ProGuard name ap.a_2): builds an ACTION_SEND intent.
     * mStreams holds the streams added by the caller's inlined addStream; getIntent() puts them in
     * the intent (several streams make it ACTION_SEND_MULTIPLE).
     */
    public static class a_2 {
        public final Intent mIntent;
        public ArrayList<Uri> mStreams;

        private a_2() {
            mIntent = new Intent(Intent.ACTION_SEND);
        }

        public static a_2 from(Activity activity) {
            return new a_2();
        }

        public a_2 setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public a_2 setSubject(String subject) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public a_2 setText(CharSequence text) {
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
