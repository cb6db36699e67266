/*
 * FrameLayout that inflates its own layout file into itself when it is constructed, whether it is
 * created from code or from XML.
 */
package z.com.systemutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import z.com.dravevel.sample.zskuangjia.R;

/**
 * The looping pager's view: its InfiniteLoopViewPager with a row of page dots over it.
 */
public class PicsandcirclePageView extends FrameLayout {

    public PicsandcirclePageView(Context context) {
        // Code-created instances take the same path as XML ones, with no attributes.
        this(context, null);
    }

    public PicsandcirclePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because this view is passed as the root, the layout's views are added as its children
        // and it needs no wrapper.
        LayoutInflater.from(context).inflate(R.layout.z_picsandcircle_page_view, this);
    }
}
