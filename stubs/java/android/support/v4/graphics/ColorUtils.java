package android.support.v4.graphics;

import android.graphics.Color;

/** Stand-in for the support library's ColorUtils: colour arithmetic. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour with its alpha replaced (0..255). */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /** Hue (0..360), saturation and lightness (0..1) of an RGB colour, into outHsl[0..2]. */
    public static void colorToHSL(int color, float[] outHsl) {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float chroma = max - min;
        float lightness = (max + min) / 2f;
        float hue;
        float saturation;
        if (chroma == 0f) {
            hue = 0f;
            saturation = 0f;
        } else {
            if (max == r) {
                hue = ((g - b) / chroma) % 6f;
            } else if (max == g) {
                hue = (b - r) / chroma + 2f;
            } else {
                hue = (r - g) / chroma + 4f;
            }
            saturation = chroma / (1f - Math.abs(2f * lightness - 1f));
        }
        hue = (hue * 60f) % 360f;
        if (hue < 0f) {
            hue += 360f;
        }
        outHsl[0] = Math.min(Math.max(hue, 0f), 360f);
        outHsl[1] = Math.min(Math.max(saturation, 0f), 1f);
        outHsl[2] = Math.min(Math.max(lightness, 0f), 1f);
    }
}
