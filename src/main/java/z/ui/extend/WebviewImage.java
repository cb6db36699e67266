/*
 * WebView subclass that shows a single image across its full width. The image is wrapped in a
 * small HTML page whose body takes the given CSS margin and padding.
 */
package z.ui.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows one picture from the web across its width.
 */
public class WebviewImage extends WebView {

    public WebviewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * margin and padding are CSS lengths around the picture; the tag is the caller's own.
     */
    public void setSrc(String src, String margin, String padding, int tag) {
        // The strings are inserted into the markup as given, so margin and padding must be valid
        // CSS lengths, such as "0px".
        String html = "<html><body style=\"margin:" + margin
                + ";padding:" + padding + "\"><img src=\"" + src + "\" style=\"width:100%\"/></body></html>";
        // With no base URL, src should be an absolute address. The page's text is declared as
        // UTF-8.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
