/*
 * Reads the default display's metrics through the window manager service and packs them into a new
 * list on every call.
 */
package com.elvarix.nameart.utility;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;

public class DisplayHelper {

    // The display's width and height in pixels, in that order.
    public static ArrayList<Integer> getDisplaySize(Context context) {
        // getMetrics fills this object in place.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // A fresh list on each call, so the caller may keep or change it.
        ArrayList<Integer> size = new ArrayList<>();
        size.add(metrics.widthPixels);
        size.add(metrics.heightPixels);
        return size;
    }
}
