/*
 * Robolectric tests of MapActivity with native graphics, so what the surface draws can be checked
 * pixel by pixel. A test finds where marker 4 is drawn by repeating the activity's own placement
 * arithmetic. It then drives drags, pinches and taps through Gestures and checks the results by
 * comparing colours in the frame, by the bubble views' visibility, and by the activity's static
 * fields. The music test reads the private Player by reflection and follows it through the
 * MediaPlayer shadow.
 */
package com.dravevel.android.imagemap;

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

import android.graphics.PointF;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.view.test.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {
    /**
     * Colours the test expects in the rendered frame: the route image, the whole map image, and
     * marker 4. They are compared with near, which allows for small differences.
     */
    static final int ROUTE = 0x4CAF50, MAP = 0x3F7FBF, MARKER_4 = 0xD81B60;

    ActivityController<MapActivity> controller;
    MapActivity activity;
    SurfaceView surface;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        surface = activity.findViewById(R.id.surface_view);
    }

    /** Centre of marker 4 (point 943, 946) as drawRout places it. */
    static PointF marker4() {
        // Reads the activity's current statics, so it gives the marker's position after any drag
        // or zoom that has already happened.
        float rate = MapActivity.rate;
        // Screen x = map centre + drag offset (end − start) − half the scaled route width + the
        // point's image x × rate.
        float x = MapActivity.mapCenter.x + MapActivity.end.x - MapActivity.start.x
                - MapActivity.bmRout.getWidth() * rate / 2 + 943 * rate;
        // The same arithmetic for y, then raised by 20 px.
        float y = MapActivity.mapCenter.y + MapActivity.end.y - MapActivity.start.y
                - MapActivity.bmRout.getHeight() * rate / 2 + 946 * rate - 20;
        return new PointF(x, y);
    }

    int pixel(PointF p) {
        return frame(surface).getPixel((int) p.x, (int) p.y);
    }

    View bubble() {
        return activity.findViewById(R.id.bubble);
    }

    View music() {
        return activity.findViewById(R.id.ll_map_music);
    }

    @Test
    public void opensWithTheRouteFittedToTheScreenHeightAndItsMarkers() {
        // 720/1800 = 0.4. The test expects the route to be fitted to the 720 px surface height on
        // opening.
        assertEquals(720f / 1800, MapActivity.rate, 1e-6);
        assertTrue(near(pixel(marker4()), MARKER_4));
        assertTrue(near(frame(surface).getPixel(640, 100), ROUTE));
        assertFalse(bubble().isShown());
    }

    @Test
    public void dragPansTheImageAndMarkersAreTappedWhereTheyNowShow() {
        PointF before = marker4();
        // A drag of (+100, +50).
        touch(surface, MotionEvent.ACTION_DOWN, 600, 100);
        touch(surface, MotionEvent.ACTION_MOVE, 700, 150);
        touch(surface, MotionEvent.ACTION_UP, 700, 150);
        // The centre moves from (640, 360), the middle of the surface, by the drag: (740, 410).
        assertEquals(new PointF(740, 410), MapActivity.mapCenter);
        PointF after = marker4();
        // At a rate of 0.4, the marker moves the full 100 screen pixels, because panning is not
        // scaled.
        assertEquals(before.x + 100, after.x, 0.01);
        assertTrue(near(pixel(after), MARKER_4));
        // The old spot now shows plain route, so the marker was redrawn rather than left behind.
        assertTrue(near(pixel(before), ROUTE));

        // A tap at the new position must hit the marker, so hit-testing follows the pan.
        tap(surface, after.x, after.y);
        assertTrue(bubble().isShown());
    }

    @Test
    public void pinchZoomsWithinFitToHeightAndMaxScale() {
        // Spreading from 100 to 200 px doubles the rate: 0.4 to 0.8.
        pinchZoom(surface, 500, 300, 100, 200);
        assertEquals(720f / 1800 * 2, MapActivity.rate, 1e-6);
        // 0.8 × 6 = 4.8 is capped at the maximum, 2.0.
        pinchZoom(surface, 500, 300, 100, 600);
        assertEquals(2.0f, MapActivity.rate, 1e-6);
        // 2.0 × 0.1 = 0.2 is raised to the fit rate, 0.4, and the centre goes back to the middle
        // of the surface.
        pinchZoom(surface, 300, 300, 600, 60);
        assertEquals(720f / 1800, MapActivity.rate, 1e-6);
        assertEquals(new PointF(640, 360), MapActivity.mapCenter);
    }

    @Test
    public void tapOnAMarkerShowsItsBubblesUntilTheNextReleaseOffAMarkerOrATapOnTheBubble() {
        PointF m = marker4();
        tap(surface, m.x, m.y);
        assertTrue(bubble().isShown());
        assertTrue(music().isShown());
        assertEquals("轩辕年画展示馆", ((Button) bubble().findViewById(R.id.tv_map_pop_text)).getText().toString());
        // The marker keeps its colour while a bubble is open.
        assertTrue(near(pixel(m), MARKER_4));
        int dimmed = frame(surface).getPixel(640, 100);
        assertFalse(near(dimmed, ROUTE));
        // The rest of the route is dimmed: its green channel must fall below the route's own
        // green.
        assertTrue((dimmed & 0xff00) < (ROUTE & 0xff00));

        // A release away from any marker closes both bubbles and restores the route's normal
        // colour.
        tap(surface, 1000, 100);
        assertFalse(bubble().isShown());
        assertFalse(music().isShown());
        assertTrue(near(frame(surface).getPixel(640, 100), ROUTE));

        tap(surface, m.x, m.y);
        // Clicking the name bubble also closes both bubbles.
        bubble().performClick();
        assertFalse(bubble().isShown());
        assertFalse(music().isShown());
    }

    @Test
    public void wholeMapRadioShowsTheMapAloneAndTheOtherBringsTheRouteBack() {
        PointF m = marker4();
        tap(surface, m.x, m.y);
        // Switching to the whole map hides the route and its markers, so even the marker's spot
        // shows the map colour, and any open bubbles close.
        activity.findViewById(R.id.rb_map_map).performClick();
        assertTrue(near(pixel(m), MAP));
        assertTrue(near(frame(surface).getPixel(640, 100), MAP));
        assertFalse(bubble().isShown());
        assertFalse(music().isShown());

        // Switching back restores the route and marker 4 at the same place.
        activity.findViewById(R.id.rb_map_route).performClick();
        assertTrue(near(pixel(m), MARKER_4));
        assertTrue(near(frame(surface).getPixel(640, 100), ROUTE));
    }

    @Test
    public void backHidesThePopUpsAndClosesTheScreen() {
        PointF m = marker4();
        tap(surface, m.x, m.y);
        // The back button hides the bubble before the screen finishes.
        activity.findViewById(R.id.ib_image_map_back).performClick();
        assertFalse(bubble().isShown());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicBubblePlaysTheMarkersMusicUntilTheScreenIsLeft() throws Exception {
        // Registers a 60 s track for the music address, so the MediaPlayer shadow can prepare it
        // without any network.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Player.musicUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PointF m = marker4();
        tap(surface, m.x, m.y);
        music().findViewById(R.id.ib_play).performClick();
        // The private fields are reached by reflection because the Player exists only after the
        // tap on play.
        Object window = ReflectionHelpers.getField(activity, "musicPopWindow");
        Player player = ReflectionHelpers.getField(window, "player");
        MediaPlayer mediaPlayer = player.mediaPlayer;
        // The track is prepared on a worker thread, so the test polls until it plays.
        awaitPlaying(mediaPlayer);
        // The marker's music must resolve to the default music address.
        assertEquals(DataSource.toDataSource(Player.musicUrl()), shadowOf(mediaPlayer).getDataSource());

        controller.pause();
        // Pausing the screen must release the MediaPlayer (END state) and drop the Player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertNull(ReflectionHelpers.getField(window, "player"));
    }
}
