/*
 * ViewPager that starts the looping adapter at a middle page and posts message 1 to a handler
 * whenever a touch gesture ends. The page set by setInfiniteAdapter is a multiple of the real page
 * count, so the pager opens on real page 0 and has about 100000 rounds to scroll in each
 * direction. The message is sent before the pager handles the same event, and the pager's own
 * return value is passed through unchanged.
 */
package z.com.help3utils3;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that starts in the middle of its InfiniteLoopViewPagerAdapter's endless count and
 * tells its handler (message 1) when a touch ends.
 */
public class InfiniteLoopViewPager extends ViewPager {
    /**
     * Null until setInfiniteAdapter is called. Until then, touches send no message.
     */
    private Handler handler;

    public InfiniteLoopViewPager(Context context) {
        super(context);
    }

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfiniteAdapter(Object unused, Handler handler, InfiniteLoopViewPagerAdapter adapter) {
        this.handler = handler;
        setAdapter(adapter);
        // Example: 3 real pages gives item 300000. That is half of the adapter's count, 600000,
        // and 300000 % 3 = 0 is the first real page.
        setCurrentItem(adapter.getRealCount() * 100000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking strips the pointer-index bits, so only the action itself is compared and a
        // second finger lifting is not taken for the gesture's end.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (handler != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Fires on both a lift and a cancel, so the handler hears about every gesture's end,
            // including one taken over by a parent.
            handler.sendEmptyMessage(1);
        }
        return super.onTouchEvent(ev);
    }
}
