/*
 * Robolectric tests of ZoomActivity, rendered with native graphics. Static zoom and position state
 * is reset before each test, and the media shadow is given a 60 s track for the music address.
 * Because the activity's floating bubble windows are added to the window manager, the tests count
 * them through its shadow. Marker positions are found by repeating the activity's drawing
 * arithmetic. The tests cover the opening frame, pinch limits, accumulated drags, tapping a
 * marker, the bubble's play/pause/seek/close controls, and updatePopupWindow.
 */
package com.view.test;

import static com.view.test.Gestures.awaitPlaying;
import static com.view.test.Gestures.frame;
import static com.view.test.Gestures.near;
import static com.view.test.Gestures.pinchZoom;
import static com.view.test.Gestures.tap;
import static com.view.test.Gestures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dravevel.android.imagemap.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomActivityTest {
    ActivityController<ZoomActivity> controller;
    ZoomActivity activity;
    SurfaceView surface;

    @Before
    public void open() {
        // Registered before the activity is built, so any Player it starts can prepare this
        // address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.musicUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the statics as a new process has them
        ZoomActivity.rate = 0.8f;
        // Resets the shared points in place rather than replacing them, because the activity uses
        // these same instances.
        for (PointF p : new PointF[] {ZoomActivity.mapCenter, ZoomActivity.start, ZoomActivity.end}) {
            p.set(0, 0);
        }
        // setup creates, starts and resumes the activity, so its first frame and floating window
        // already exist.
        controller = Robolectric.buildActivity(ZoomActivity.class).setup();
        activity = controller.get();
        surface = activity.findViewById(R.id.surface_view);
    }

    List<View> windows() {
        // Every view added to the activity's window manager, such as the floating bubbles, in the
        // order it was added.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    View lastWindow() {
        List<View> views = windows();
        // The most recently added window is the bubble that is showing now.
        return views.get(views.size() - 1);
    }

    /** Where draw() puts the top left of the 40 px marker icon of map point (px, py), no finger down. */
    static PointF marker(float px, float py) {
        // Uses the current rate and centre, so it gives the right spot after a zoom or pan.
        float rate = ZoomActivity.rate;
        // x = centre − half the 40 px icon − half the scaled map width + rate + point × rate, and
        // y subtracts the whole icon height. Taps add 20 to hit the icon's middle.
        return new PointF(
                ZoomActivity.mapCenter.x - 20 - ZoomActivity.bm.getWidth() * rate / 2 + rate + px * rate,
                ZoomActivity.mapCenter.y - 40 - ZoomActivity.bm.getHeight() * rate / 2 + rate + py * rate);
    }

    Player player() {
        return ReflectionHelpers.getField(activity, "player");
    }

    static int imageOf(ImageButton ib) {
        return shadowOf(ib.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithTheMapAndMarkersAndTheFourthMarkersWindow() {
        PointF m = marker(3091, 1408);
        // The middle of the fourth marker's icon must be marker red.
        assertTrue(near(frame(surface).getPixel((int) m.x + 20, (int) m.y + 20), 0xE53935));
        // The corner of the surface shows the map's background colour.
        assertTrue(near(frame(surface).getPixel(10, 10), 0x3F7FBF));
        // On opening, the latest window already shows the fourth marker's name.
        Button name = lastWindow().findViewById(R.id.tv_map_pop_text);
        assertEquals("轩辕年画展示馆", name.getText().toString());
        // Taking the activity through pause, stop and destroy must remove every window it added.
        controller.pause().stop().destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void pinchZoomsWithinBoundsAndDragPansFromWhereTheLastDragEnded() {
        // Window focus is given first, so the floating windows are in place before the gestures.
        controller.windowFocusChanged(true);
        int shown = windows().size();
        // 0.8 × 200/100 = 1.6.
        pinchZoom(surface, 10, 300, 100, 200);
        assertEquals(1.6f, ZoomActivity.rate, 1e-6);
        // 1.6 × 10 = 16 is capped at 3.0.
        pinchZoom(surface, 10, 300, 100, 1000);
        assertEquals(3.0f, ZoomActivity.rate, 1e-6);
        // 3.0 × 20/200 = 0.3 is raised to the minimum, 0.4.
        pinchZoom(surface, 10, 300, 200, 20);
        assertEquals(0.4f, ZoomActivity.rate, 1e-6);

        PointF center = new PointF(ZoomActivity.mapCenter.x, ZoomActivity.mapCenter.y);
        // Two identical drags of (+100, +40). The second continues from where the first ended
        // instead of starting again from the first's start point.
        for (int i = 0; i < 2; i++) {
            touch(surface, MotionEvent.ACTION_DOWN, 10, 10);
            touch(surface, MotionEvent.ACTION_MOVE, 110, 50);
            touch(surface, MotionEvent.ACTION_UP, 110, 50);
        }
        // The two drags add up to (+200, +80).
        assertEquals(new PointF(center.x + 200, center.y + 80), ZoomActivity.mapCenter);
        // Zooming and panning must not add or remove floating windows.
        assertEquals(shown, windows().size());
        // Losing and regaining focus must not reset the position.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertEquals(new PointF(center.x + 200, center.y + 80), ZoomActivity.mapCenter);

        // After the zoom and pan, the marker is found at its new place.
        PointF m = marker(943, 946);
        tap(surface, m.x + 20, m.y + 20);
        // The toast gives the marker's zero-based index: the fourth marker is 3.
        assertEquals("这个第几个POP：3", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the fourth marker where it shows as soon as the window has focus. */
    View tapFourthMarker() {
        controller.windowFocusChanged(true);
        // Recorded before the tap, to prove the tap swaps the bubble window rather than adding
        // one.
        int shown = windows().size();
        View before = lastWindow();
        PointF m = marker(943, 946);
        tap(surface, m.x + 20, m.y + 20);
        assertEquals(shown, windows().size());
        // The last window is a different view after the tap, but the count has not changed.
        assertFalse(before == lastWindow());
        return lastWindow();
    }

    @Test
    public void tapOnAMarkerToastsItsIndexAndShowsItsName() {
        View window = tapFourthMarker();
        assertEquals("这个第几个POP：3", ShadowToast.getTextOfLatestToast());
        assertEquals("轩辕年画展示馆", ((Button) window.findViewById(R.id.tv_map_pop_text)).getText().toString());
    }

    @Test
    public void floatingWindowPlaysPausesSeeksAndCloses() throws Exception {
        View window = tapFourthMarker();
        ImageButton play = window.findViewById(R.id.ib_play);
        // The first tap shows the pause icon at once, while the track is still loading on a worker
        // thread.
        play.performClick();
        assertEquals(R.drawable.pause11, imageOf(play));
        MediaPlayer mediaPlayer = player().mediaPlayer;
        // Waits for the worker to start playback before testing pause.
        awaitPlaying(mediaPlayer);
        // While playing, a tap pauses and shows the play icon. The next tap resumes and shows the
        // pause icon again.
        play.performClick();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.play11, imageOf(play));
        play.performClick();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause11, imageOf(play));

        SeekBar bar = window.findViewById(R.id.map_seekbar);
        // Half of the bar. With a 60000 ms track and a bar max of 100, this converts to 30000 ms.
        bar.setProgress(50);
        // The seek happens only when the drag ends, so the listener is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // Allows 500 ms because playback keeps going after the seek.
        assertEquals(30000, mediaPlayer.getCurrentPosition(), 500);

        // Clicking the name closes the window and releases the player: END state, field null, and
        // the window is removed from the window manager.
        window.findViewById(R.id.tv_map_pop_text).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertNull(player());
        assertFalse(windows().contains(window));
    }

    @Test
    public void updatePopupWindowMovesTheBubbleAndATapSendsItAwayAndStopsTheMusic() throws Exception {
        View bubble = activity.findViewById(R.id.bubble);
        // Fractional coordinates are truncated to (30, 40) in the layout params.
        activity.updatePopupWindow(30.7f, 40.2f);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) bubble.getLayoutParams();
        assertEquals(30, lp.x);
        assertEquals(40, lp.y);
        assertTrue(bubble.isShown());

        bubble.findViewById(R.id.ib_play).performClick();
        MediaPlayer mediaPlayer = player().mediaPlayer;
        awaitPlaying(mediaPlayer);
        // Clicking the bubble moves it off screen to x = −1000 instead of hiding it, and stops and
        // releases the music.
        bubble.performClick();
        assertEquals(-1000, ((AbsoluteLayout.LayoutParams) bubble.getLayoutParams()).x);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertNull(player());
    }
}
