/*
 * Application subclass that keeps the application Context in a static field once onCreate has run.
 * It also holds a static key-value map any code can use to pass objects around. Both live as long
 * as the process, and getContext returns null if it is called before onCreate.
 */
package z.com.systemutils;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: a static context and a map of objects shared across the app.
 */
public class InitMainApplication extends Application {
    private static Context context;
    /**
     * Shared by the whole process. A put with an existing key replaces the value, and reading a
     * missing key returns null.
     */
    private static Map<String, Object> tmpMap = new HashMap<String, Object>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is stored rather than an Activity, so holding it statically does
        // not keep any screen alive.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setTmpMap(String key, Object value) {
        tmpMap.put(key, value);
    }

    public static Object getTmpMap(String key) {
        return tmpMap.get(key);
    }
}
