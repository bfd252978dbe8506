/*
 * Shows a splash screen, then opens SENAMainActivity after a 3-second delay once storage write
 * permission is held. About one launch in eight also loads an interstitial; when navigateToMain's
 * showAd call reports that an ad was shown, opening the main screen waits for onAdClosed instead.
 * A denied permission request finishes the splash without navigating, and leaving early cancels
 * the pending navigation.
 */
package com.elvarix.nameart;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elvarix.nameart.utility.InterstitialManager;

import java.util.Random;

public class SENASplashActivity extends AppCompatActivity implements InterstitialManager.AdClosedListener {

    Handler handler = new Handler();
    InterstitialManager interstitialManager;

    Runnable navigateToMain = new Runnable() {
        @Override
        public void run() {
            if (!interstitialManager.showAd()) {
                Intent intent = new Intent(SENASplashActivity.this, SENAMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    public void scheduleNavigation() {
        handler.postDelayed(navigateToMain, 3000);
    }

    /**
     * Returns true when no request is needed, that is below Android M or when the permission is
     * already granted; otherwise it starts a request with code 201 and returns false, which leaves
     * navigation to onRequestPermissionsResult.
     */
    boolean checkStoragePermission() {
        boolean mustRequest = true;
        boolean notGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !notGranted) {
            mustRequest = false;
        }
        if (!mustRequest) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 201);
        return false;
    }

    @Override
    public void onAdClosed() {
        startActivity(new Intent(this, SENAMainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            // Removing the pending runnable keeps the main screen from opening after the user has
            // left.
            this.handler.removeCallbacks(this.navigateToMain);
        } catch (Exception ignored) {
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recreated splash schedules its own navigation; this instance's must not fire as well.
        this.handler.removeCallbacks(this.navigateToMain);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);


        interstitialManager = new InterstitialManager();
        interstitialManager.setListener(this);

        Random rand = new Random();
        int n = 4;
        // nextInt(8) gives 0 through 7, so only the value 4 loads an ad, a one-in-eight chance.
        int counter = rand.nextInt(8);
        if (counter == n) {
            interstitialManager.initialize(this);
            interstitialManager.loadAd();
        }
        if (checkStoragePermission()) {
            scheduleNavigation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            scheduleNavigation();
        }
    }
}
