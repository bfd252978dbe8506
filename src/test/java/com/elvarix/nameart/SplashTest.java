/*
 * Drives the launcher splash screen under Robolectric and checks when, and whether, it hands over
 * to the main screen. Every test starts through launch(), which takes the permission-request
 * activity off the list of started ones, so later getNextStartedActivity calls see only real
 * screens. Each test then either answers the storage request or grants the permission beforehand.
 * It then moves the paused main looper forward by chosen amounts to watch the delayed hand-over.
 */
package com.elvarix.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Fails at once if the manifest's launcher entry is not the splash activity, so the timing
     * tests never run against another screen. setup() runs create, start and resume, which is
     * where a request for the missing permission is recorded.
     */
    private ActivityController<SENASplashActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvarix.nameart");
        assertEquals(SENASplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SENASplashActivity> splash = Robolectric.buildActivity(SENASplashActivity.class, launcher).setup();
        // No request is recorded when the permission was granted before launch, as in the back and
        // recreate tests, so there is nothing to take off then.
        if (shadowOf(splash.get()).getLastRequestedPermission() != null) {
            // The permission dialog is started as an activity: take it off the list of started ones.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash.get()).getNextStartedActivity().getAction());
        }
        return splash;
    }

    @Test
    public void grantedPermissionOpensMainScreenAfterThreeSeconds() {
        SENASplashActivity splash = launch().get();
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted in the shadow application before the callback is called by
        // hand with request code 201, so any check made inside the callback agrees with the
        // reported result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // 2900 ms and then 200 ms bracket the three-second delay: nothing may have started at 2.9
        // s, and the main screen must have started by 3.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SENAMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionShowsToastAndCloses() {
        SENASplashActivity splash = launch().get();
        splash.onRequestPermissionsResult(201, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("Premission not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Five seconds is well past the delay, so a timer left pending after the denial would show
        // up here as a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backDuringSplashNeverOpensMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SENASplashActivity splash = launch().get();
        // One second in, the three-second timer is still pending; the following five-second idle
        // would run it if back did not stop it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        splash.onBackPressed();

        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void recreatedSplashOpensMainScreenOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<SENASplashActivity> splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // recreate() replaces the instance one second into the countdown. The two checks below
        // then require that the main screen is started exactly once, not once by each instance.
        splash.recreate();

        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(SENAMainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
