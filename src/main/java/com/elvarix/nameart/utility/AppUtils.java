/*
 * Holds app-wide static state (selected category and index, photo size, background colour, server
 * address, density, storage path) beside helpers for screen width, dp conversion, asset decoding,
 * path containment and a network check. Field initialisers and the static block read
 * ApplicationLoader.context, so this class must first be touched after ApplicationLoader.onCreate
 * has set it, or class loading fails.
 */
package com.elvarix.nameart.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.gson.classes.CategoryEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
    public static int selectedIndex;
    public static int photoHeight;
    public static CategoryEntity selectedCategory;
    public static CategoryEntity categoryEntity;
    public static int photoWidth;
    public static int backgroundColor = Color.BLACK;
    public static String serverUrl = "http://assets.example/";
    /**
     * Starts at 1 and is replaced by the real display density in the static block below, which
     * runs after these field initialisers.
     */
    public static float density = 1;
    public static String storagePath = ApplicationLoader.context.getFilesDir() + "SmokeNameart/";


    static {
        density = ApplicationLoader.context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        ApplicationLoader.context.getResources();
        // Reads the pixel width from the system Resources' display metrics, not from the app
        // context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;

    }

    /**
     * Returns true only when path, after resolving "..", "." and symbolic links, lies strictly
     * below folder. The added separator keeps "Fonts/A" from matching "Fonts/AB/x", and folder
     * itself is rejected. An IOException counts as outside. Every pack screen checks its download
     * path with it.
     */
    public static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** Decodes an asset image and closes its stream; a missing asset throws IOException. */
    public static Bitmap decodeAsset(Context context, String path) throws IOException {
        try (InputStream inputStream = context.getAssets().open(path)) {
            // decodeStream returns null instead of throwing when the bytes are not a decodable
            // image, so callers still need a null check.
            return BitmapFactory.decodeStream(inputStream);
        }
    }

    public static int dpToPx(float dp) {
        if (dp == 0) {
            return 0;
        }
        // Rounds up, so any positive dp gives at least one pixel: at density 2.625, 10 dp is 26.25
        // and becomes 27, and 0.1 dp becomes 1.
        return (int) Math.ceil(density * dp);
    }

    @SuppressLint("NewApi")
    public static boolean isNetworkAvailable() {

        try {
            ConnectivityManager cm = (ConnectivityManager) ApplicationLoader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Counts connecting as well as connected, for mobile or Wi-Fi only.
                if ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())) {
                    return true;
                }
                // Every false return, including the missing-service and exception paths, shows
                // this toast, which needs a Looper on the calling thread.
                Toast.makeText(ApplicationLoader.context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                Toast.makeText(ApplicationLoader.context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ApplicationLoader.context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
