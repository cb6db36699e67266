/*
 * Checks ViewpageLookNew under Robolectric by letting it fill a real PicsandcirclePageView inside
 * a bare Activity, then reading back the pager's position, the dot row and the image views it
 * created. Each test writes blank PNG files of chosen sizes and passes their paths (and one web
 * address) to initView through show. Only after that is the activity brought to the visible state,
 * so the views are attached. Picture clicks land in the shared clicks list. Auto-play is driven by
 * idling the main looper and sleeping real time, and stopPlay is keyed by the same id given to
 * initView.
 */
package z.com.help3utils3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import z.com.dravevel.sample.zskuangjia.R;
import z.com.systemutils.PicsandcirclePageView;
import z.ui.extend.WebviewImage;

/**
 * Native graphics mode makes Bitmap compress and decode real, so the pixel sizes of shown pictures
 * can be asserted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewpageLookNewTest {
    /**
     * A fresh folder per test; the rule deletes it and every picture file afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    PicsandcirclePageView pageView;
    InfiniteLoopViewPager pager;
    LinearLayout dots;
    /**
     * Holds every value the click callback reports, in order, across all initView calls of one
     * test.
     */
    List<Integer> clicks = new ArrayList<>();

    ActivityController<Activity> controller;

    /** The pager is filled in onCreate, after setContentView, as an app does. */
    @Before
    public void create() {
        // Only create() runs here; show() moves the activity through start, resume and visible
        // after initView has filled the view.
        controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        pageView = new PicsandcirclePageView(activity);
        activity.setContentView(pageView);
        pager = pageView.findViewById(R.id.z_look_pic_list_go_viewPagerextend);
        dots = pageView.findViewById(R.id.z_linerlayoutof_seticos_showextend);
    }

    /**
     * Writes a blank PNG of the given size to a new temp file and returns its path, which initView
     * takes as a picture id.
     */
    String picture(int width, int height) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    ViewpageLookNew show(String[] ids, boolean auto, int type, int id) {
        ViewpageLookNew look = new ViewpageLookNew();
        // The callback appends each reported value to clicks; the last argument is the id that
        // stopPlay later takes.
        look.initView(ids, pageView, true, auto, 0, 0, 1, 0, 0, clicks::add, type, id);
        // These lifecycle steps advance the controller, so the third test refills by calling
        // initView directly instead of calling show again.
        controller.start().resume().visible();
        return look;
    }

    /**
     * Dot colours are compared as the drawable resource ids that each dot's background was created
     * from.
     */
    static int dotIcon(View dot) {
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    /**
     * Depth-first, parent before children, starting with view itself; matches go into found, which
     * is also returned.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    @Test
    public void twoPicturesGiveFourPagesAndTwoDotsSpreadOverTheWidthStartingInTheMiddle() throws Exception {
        String file = picture(2600, 100);
        show(new String[] {file, "https://127.0.0.1/b.jpg"}, false, 1, 1);

        assertEquals(4 * 100000, pager.getCurrentItem());
        // One dot per picture, the first black as the current one and the rest white.
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.z_dot_black, dotIcon(dots.getChildAt(0)));
        assertEquals(R.drawable.z_dot_white, dotIcon(dots.getChildAt(1)));
        assertEquals(640, dots.getChildAt(0).getLayoutParams().width);

        // The local file is expected in a plain ImageView decoded 650 of its 2600 pixels wide, so
        // wide pictures are scaled down before display.
        Bitmap shown = ((BitmapDrawable) find(pager, ImageView.class, new ArrayList<>()).get(0).getDrawable()).getBitmap();
        assertEquals(650, shown.getWidth());
        WebviewImage web = find(pager, WebviewImage.class, new ArrayList<>()).get(0);
        // The web entry goes to a WebviewImage as HTML whose img src is the address, checked
        // through the shadow's last loadDataWithBaseURL call.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("src=\"https://127.0.0.1/b.jpg\""));
    }

    @Test
    public void pagingLightsTheMatchingDotAndAQuickTapReportsThePicture() throws Exception {
        show(new String[] {picture(10, 10), picture(10, 10), picture(10, 10)}, false, 0, 2);
        // Moving two items ahead of the start should light the third dot and clear the first.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        assertEquals(R.drawable.z_dot_white, dotIcon(dots.getChildAt(0)));
        assertEquals(R.drawable.z_dot_black, dotIcon(dots.getChildAt(2)));

        // A down and an up at the same point with no elapsed time count as a tap, reporting the
        // index of the picture on show, 2.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(List.of(2), clicks);
    }

    @Test
    public void autoPlayAdvancesAfterFourSecondsUntilStopped() throws Exception {
        String[] ids = {picture(10, 10), picture(10, 10), picture(10, 10)};
        ViewpageLookNew look = show(ids, true, 0, 3);
        int first = pager.getCurrentItem();
        // Stopping before any time passes: neither the four simulated seconds nor the real wait
        // below may move the pager.
        ViewpageLookNew.stopPlay(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Real time passes too, so whatever another thread posts to the main looper meanwhile is
        // run by the idle that follows.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, pager.getCurrentItem());

        // played again twice for the same id: the second stands in for the first
        look.initView(ids, pageView, true, true, 0, 0, 1, 0, 0, clicks::add, 0, 3);
        look.initView(ids, pageView, true, true, 0, 0, 1, 0, 0, clicks::add, 0, 3);
        first = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Polls for up to five real seconds, idling every 100 ms, until the pager moves; if it
        // never moves, the assertion below fails.
        for (int i = 0; i < 50 && pager.getCurrentItem() == first; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(first + 1, pager.getCurrentItem());

        ViewpageLookNew.stopPlay(3);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // No further step after one stopPlay(3), so it stops the playback that now holds id 3.
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
