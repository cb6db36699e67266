/*
 * Opens the app's launcher activity under Robolectric with native graphics, then writes the first
 * SurfaceView's frame to a PNG file. The launcher class is taken from the package manager's launch
 * intent rather than named in the code, so the test follows whichever activity the manifest marks
 * as the launcher.
 */
package com.dravevel.android.imagemap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ShadowDisplaySurfaceView;

/**
 * Starts the app's launcher activity on Robolectric and saves what its surface shows to
 * target/start.png (run by the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Asks for this package's launch intent, which points at the launcher activity's
        // component.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass checks that the component really is an Activity before it is built.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume, so its surface has drawn by
        // the time it returns.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Searches the whole window, not only the content view, for the surface.
        SurfaceView surface = findSurface(activity.getWindow().getDecorView());
        // The frame comes from the shadow registered for SurfaceView in this test setup.
        Bitmap frame = ((ShadowDisplaySurfaceView) Shadow.extract(surface)).getFrame();
        File png = new File("target/start.png").getAbsoluteFile();
        // Quality 100 is passed, but PNG is lossless and ignores it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path so the caller can find the image.
        System.out.println(png);
    }

    /**
     * Depth-first search in child order, returning the first SurfaceView found, or null if the
     * tree has none.
     */
    private static SurfaceView findSurface(android.view.View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
