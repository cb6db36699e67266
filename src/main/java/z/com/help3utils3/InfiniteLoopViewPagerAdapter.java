/*
 * PagerAdapter that repeats a wrapped adapter's pages over a very large virtual count. Each
 * virtual position is reduced modulo the real count before it reaches the wrapped adapter, which
 * creates, destroys and matches the actual page objects. InfiniteLoopViewPager starts at real
 * count × 100000, the middle of this range, so the user can swipe a long way in either direction.
 */
package z.com.help3utils3;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Serves the wrapped adapter's pages over and over: position p is its page p modulo its count,
 * and the count reaches twice the middle that InfiniteLoopViewPager starts at.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {
    /**
     * Owns the real pages. This adapter keeps no page state of its own.
     */
    private PagerAdapter adapter;

    public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        // Read on every call, so the count follows the wrapped adapter as it changes.
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        // With no real pages this returns 0, so the pager never asks for a position and the modulo
        // below never divides by zero.
        return getRealCount() * 100000 * 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 real pages, position 300001 becomes page 1. Virtual positions one round
        // apart map to the same real page.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same modulo, so the wrapped adapter destroys the page it created for this
        // position.
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page objects come from the wrapped adapter, so it alone can match them to views.
        return adapter.isViewFromObject(view, object);
    }
}
