/*
 * Runs the whole app in the test JVM up to the first screen that starts nothing further, asserting
 * nothing along the way. The local pack server is started first, so every screen on the way
 * fetches from it. Control then follows the chain of started activities from the launcher entry,
 * answering any permission request on the way. The looper and the clock are advanced just far
 * enough for the splash's hand-over, and the screen finally reached is drawn into a bitmap. The
 * server is stopped only after the image and the class name are out.
 */
package com.elvarix.nameart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvarix.nameart.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import packserver.PackStubServer;

/**
 * Starts the app in Robolectric, its host (README: "Start"): the launcher activity through the launcher
 * intent, with AppUtils.serverUrl pointed at the stand-in pack server, the storage permission granted
 * as a user would, the splash's 3 s let pass; then a screenshot of the screen reached is written to
 * target/screen.png and the activity on top is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The server gets the value stored under "packname" in the preferences file named after
        // the app, or an empty string when none is stored.
        PackStubServer packs = new PackStubServer(app.getSharedPreferences(app.getString(R.string.app_name), 0).getString("packname", ""));
        // start(0) lets the system pick a free port, and the URL it returns replaces the server
        // address in AppUtils.
        AppUtils.serverUrl = packs.start(0);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is looked up by name from the launcher intent, so this follows whatever the
        // manifest declares as the launcher.
        Activity top = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        if (shadowOf(top).getLastRequestedPermission() != null) {
            shadowOf(top).getNextStartedActivity(); // the permission dialog, answered below
            String[] asked = shadowOf(top).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // The request code is taken from the recorded request, so the activity's handler
            // matches it whatever value it used, and every asked permission is reported granted in
            // the same order.
            top.onRequestPermissionsResult(shadowOf(top).getLastRequestedPermission().requestCode, asked, granted);
        }
        // Robolectric's main looper is paused, so delayed work such as the splash timer runs only
        // when the clock is moved forward like this.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next;
        // Each activity started by the current top is built, brought to resumed and becomes the
        // new top. The loop ends when the newest one has started nothing.
        while ((next = shadowOf(top).getNextStartedActivity()) != null) {
            top = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // idle() runs only work that is already due and does not move the clock, so hand-overs
            // delayed on later screens are not followed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = top.getWindow().getDecorView();
        // The decor view has its size from the layout done during setup(); a width or height of
        // zero would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The folder of the output path must already exist, since FileOutputStream does not create
        // it.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity on top: " + top.getClass().getName());
        packs.stop();
    }
}
