// Stand-in for the display surface (a device) under Robolectric: the SurfaceView's holder draws
// into a Bitmap of the view's size once laid out (else the display's), reports the surface created
// after the first layout that follows attaching, and keeps the frame last posted for a reader.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    private final DisplayHolder holder = new DisplayHolder();
    private Bitmap bitmap;
    private Bitmap frame;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        realView.post(() -> {
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        });
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The frame last posted by unlockCanvasAndPost, or null. */
    public Bitmap getFrame() {
        return frame;
    }

    public class DisplayHolder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            int w = realView.getWidth();
            int h = realView.getHeight();
            if (w == 0 || h == 0) {
                DisplayMetrics dm = realView.getResources().getDisplayMetrics();
                w = dm.widthPixels;
                h = dm.heightPixels;
            }
            if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored in this stub and the whole bitmap is drawn on;
            // Android locks only that area and may widen the Rect to the area actually locked.
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = bitmap;
        }
    }
}
