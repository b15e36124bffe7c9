/*
 * Calls Context directly with no API-level check, where ContextCompat falls back on older
 * releases.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

/** Stand-in for the support library's ContextCompat: hands on to Context. */
public class ContextCompat {
    protected ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static File getDataDir(Context context) {
        return context.getDataDir();
    }
}
