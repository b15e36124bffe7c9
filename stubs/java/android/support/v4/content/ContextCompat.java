package android.support.v4.content;

import android.content.Context;

import java.io.File;

/** Stand-in for the support library's ContextCompat (real name): hands on to Context. */
public class ContextCompat extends a_2 {
    protected ContextCompat() {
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
