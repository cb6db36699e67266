/*
 * Checks that PopView consumes each of the four basic touch actions and logs one line for each,
 * using the action's name, under the "eventTest" tag.
 */
package com.view.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopViewTest {
    @Test
    public void logsEveryTouchEventByNameAndConsumesIt() {
        // The view is created directly, without a window or parent, so only its own
        // dispatchTouchEvent runs.
        PopView view = new PopView(RuntimeEnvironment.getApplication());
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            // Every action must return true, meaning the view consumed it.
            assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0)));
        }
        List<String> logged = new ArrayList<>();
        // Reads back what Robolectric captured for the tag, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("eventTest")) {
            logged.add(item.msg);
        }
        // Exactly one line per event, in order, and nothing else under the tag.
        assertEquals(List.of("Childs1 | dispatchTouchEvent --> ACTION_DOWN", "Childs1 | dispatchTouchEvent --> ACTION_MOVE",
                "Childs1 | dispatchTouchEvent --> ACTION_UP", "Childs1 | dispatchTouchEvent --> ACTION_CANCEL"), logged);
    }
}
