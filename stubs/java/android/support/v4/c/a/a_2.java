package android.support.v4.c.a;

import android.graphics.drawable.Drawable;

/** Stand-in for the support library's DrawableCompat (ProGuard name c.a.a_2): hands on to Drawable. */
public final class a_2 {
    private a_2() {
    }

    /** wrap(Drawable): the framework tints drawables itself, so the drawable, made mutable. */
    public static Drawable f(Drawable drawable) {
        return drawable.mutate();
    }

    /** setTint(Drawable, int) */
    public static void a(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
