/*
 * Test helpers shared by the screen tests. They build MotionEvents and send each one through
 * dispatchTouchEvent, so the view's whole touch path sees them as a finger would. They also wait
 * for music started on a worker thread, read the surface's rendered frame from its shadow, and
 * compare pixels with a small per-channel tolerance.
 */
package com.view.test;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.shadow.api.Shadow;

import stubs.ShadowDisplaySurfaceView;

/** Touches as a finger gives them, the frame a surface shows, and music that has started. */
public class Gestures {
    public static void touch(View view, int action, float x, float y) {
        // The down and event times are both 0, so the view under test can take no timing from
        // these events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void tap(View view, float x, float y) {
        // A tap is a down and an up at the same point, with no move in between.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A whole pinch: a finger down at (x, y), a second fromSpan px right of it, spread to toSpan, both up. */
    public static void pinchZoom(View view, float x, float y, float fromSpan, float toSpan) {
        // Puts pointer index 1 into the action's index bits, so the action is a pointer-down or
        // pointer-up for the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The second finger lands fromSpan px to the right of the first, at the same height.
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | second, x, x + fromSpan, y);
        // A single move jumps the span to toSpan. The zoom factor is toSpan / fromSpan, for
        // example 100 to 200 doubles it.
        twoFingers(view, MotionEvent.ACTION_MOVE, x, x + toSpan, y);
        // The second finger lifts first, then the first finger lifts alone.
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | second, x, x + toSpan, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void twoFingers(View view, int action, float x0, float x1, float y) {
        // The pointer ids are 0 (the default) and 1, matching the indexes used in the action bits.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y;
        coords[1].x = x1;
        coords[1].y = y;
        // Two pointers, with metaState and buttonState 0, precision 1, and device, edge flags,
        // source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Waits for the worker thread that loads the music to start it. */
    public static void awaitPlaying(MediaPlayer mediaPlayer) throws InterruptedException {
        // Polls for up to 500 × 10 ms, about 5 s.
        for (int i = 0; i < 500 && !mediaPlayer.isPlaying(); i++) {
            Thread.sleep(10);
        }
        // Fails the test if the music has not started by then.
        assertTrue(mediaPlayer.isPlaying());
    }

    public static Bitmap frame(SurfaceView view) {
        return ((ShadowDisplaySurfaceView) Shadow.extract(view)).getFrame();
    }

    /** Whether the pixel is within a few levels of the colour, each channel. */
    public static boolean near(int pixel, int rgb) {
        // Compares blue, green and red and ignores alpha, so a pixel with any alpha still matches.
        for (int shift = 0; shift < 24; shift += 8) {
            // Each channel may differ by at most 6. Example: 0x4AB152 is near 0x4CAF50, because
            // each channel differs by 2.
            if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 6) {
                return false;
            }
        }
        return true;
    }
}
