/*
 * Reads display sizes in pixels through the static application context, so it works only after
 * InitMainApplication.onCreate has run. Every call measures again, so the values follow rotation.
 */
package z.com.systemutils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SysUtils {

    /**
     * Fills fresh metrics from the default display's real size, which includes areas taken by
     * system bars.
     */
    private static DisplayMetrics screen() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) InitMainApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getScreenWidth() {
        // Full physical width in pixels for the current orientation.
        return screen().widthPixels;
    }

    public static int getScreenHeight() {
        // Full physical height, so it can be larger than the window's height.
        return screen().heightPixels;
    }

    /**
     * The width the app's window gets, without the system's decorations.
     */
    public static int getWindowwidth() {
        return InitMainApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
