package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ContextCompat under its ProGuard name (content.a_2);
 * ContextCompat extends it with the members used under their real names.
 */
public class a_2 {
    protected a_2() {
    }

    /** getDrawable(Context, int) */
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
