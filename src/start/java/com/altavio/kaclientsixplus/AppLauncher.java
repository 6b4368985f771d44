package com.altavio.kaclientsixplus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the phone's part under Robolectric. Starts the replacement shop server (stubs/server)
 * with the app pointed at it, then the manifest's launcher activity,
 * runs the main looper past the splash, prints the activity shown with its visible texts and
 * saves a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        System.out.println("Shop server: " + AppDriver.server().url());
        AppDriver.idle(1600);
        System.out.println("Now shown: " + activity.getClass().getName());
        System.out.print(AppDriver.texts(activity));
        System.out.println("Screenshot: " + AppDriver.screenshot(activity, activity.getClass().getSimpleName()));
    }
}
