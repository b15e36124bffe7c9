/*
 * Converts between pixels and density-independent pixels using the context's screen density, and
 * copies a stream's bytes into a file.
 */
package com.jalsaro.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DisplayUtils {

    public static float pxToDp(final Context context, final int px) {
        final float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    public static int dpToPx(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.33 gives 3.99
        // + 0.5, so 4.
        return (int) (dp * scale + 0.5f);
    }

    public static void copyStreamToFile(InputStream inputStream, File out) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int count = 0;
            // Loops until read reports end of stream; try-with-resources closes the output file,
            // but the input stream is left open for the caller.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
        }
    }
}
