/*
 * Static helpers: a process-wide counter for fresh ints, a decoder that downsamples a picture file
 * so it fits a box, and an info-level log shortcut.
 */
package z.com.systemutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class HelpUtils {
    /**
     * Starts at 0, so the first value handed out is 1.
     */
    private static AtomicInteger onlyOne = new AtomicInteger();

    /**
     * A new int at each call.
     */
    public static int getIntOnlyOne() {
        // The increment is atomic, so callers on different threads never receive the same value.
        return onlyOne.incrementAndGet();
    }

    /**
     * Decodes the picture file scaled down by a power of two until it fits w by h.
     */
    public static Bitmap getBitmapbyFilePathgood(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image's width and height into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the factor until both dimensions fit within the box. Example: 4000×3000 into
        // 1280×720 goes through 2 (2000×1500) and 4 (1000×750, still taller than 720) and stops at
        // 8 (500×375).
        while (options.outWidth / sample > w || options.outHeight / sample > h) {
            sample *= 2;
        }
        // The flag must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        // The decoder treats this as the shrink factor, so the result is about the image size
        // divided by sample.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void p(String msg) {
        // Logs at info level under the fixed tag HelpUtils.
        Log.i("HelpUtils", msg);
    }
}
