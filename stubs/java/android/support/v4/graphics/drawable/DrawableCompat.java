package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Stand-in for the support library's DrawableCompat: hands on to Drawable. */
public final class DrawableCompat {
    private DrawableCompat() {
    }

    /** The framework tints drawables itself, so the drawable, made mutable. */
    public static Drawable wrap(Drawable drawable) {
        return drawable.mutate();
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
