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
     * Field b holds the streams added by the caller's inlined addStream; a() puts them in the
     * intent (several streams make it ACTION_SEND_MULTIPLE).
     */
    public static class a_2 {
        /** mIntent */
        public final Intent a;
        /** mStreams */
        public ArrayList<Uri> b;

        private a_2() {
            a = new Intent(Intent.ACTION_SEND);
        }

        /** from(Activity) */
        public static a_2 a(Activity activity) {
            return new a_2();
        }

        /** setType(String) */
        public a_2 a(String type) {
            a.setType(type);
            return this;
        }

        /** setSubject(String) */
        public a_2 b(String subject) {
            a.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        /** setText(CharSequence) */
        public a_2 a(CharSequence text) {
            a.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** getIntent() */
        public Intent a() {
            if (b != null && b.size() > 1) {
                a.setAction(Intent.ACTION_SEND_MULTIPLE);
                a.putParcelableArrayListExtra(Intent.EXTRA_STREAM, b);
            } else if (b != null && b.size() == 1) {
                a.setAction(Intent.ACTION_SEND);
                a.putExtra(Intent.EXTRA_STREAM, b.get(0));
            }
            return a;
        }
    }
}
