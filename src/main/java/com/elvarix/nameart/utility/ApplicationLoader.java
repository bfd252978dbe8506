/*
 * At process start, publishes the application context and a main-thread Handler as static fields
 * and records a combined string in private preferences.
 */
package com.elvarix.nameart.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.elvarix.nameart.R;

public class ApplicationLoader extends android.support.multidex.MultiDexApplication {

    public static volatile Context context;

    public static volatile Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mainHandler = new Handler(context.getMainLooper());
        // Stores under "packname" the static strings of InterstitialManager, Unzipper and
        // SizePresets joined in that order; apply queues the write, then commit writes it
        // synchronously.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("packname", InterstitialManager.trackingCode + Unzipper.code + SizePresets.presetVersion);
        editor.apply();
        editor.commit();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
