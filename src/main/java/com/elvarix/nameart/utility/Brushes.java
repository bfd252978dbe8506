/*
 * Shared static state for brush drawing: current and saved file paths, a file list, a preview
 * bitmap, a preference key name and the table of brush icon drawables.
 */
package com.elvarix.nameart.utility;

import android.graphics.Bitmap;

import com.elvarix.nameart.R;

import java.util.ArrayList;

public class Brushes {

    public static String currentFilePath, savedFilePath;
    /**
     * A single static list, so every caller sees and changes the same entries.
     */
    public static ArrayList<String> fileList = new ArrayList<>();
    public static Bitmap previewBitmap;

    public static String prefKey = "CALLIPREF";

    /**
     * Indexed by brush number, as the trailing comments mark, with 30 entries from 0 to 29. Some
     * drawables repeat: icon_06 at 2 and 7, icon_11 at 12 and 21, icon_26 at 25, 27, 28 and 29, so
     * the drawable alone cannot tell these brushes apart.
     */
    public static int[] brushIcons = {
            R.drawable.main_brush_icon_01,//0
            R.drawable.main_brush_icon_02,//1
            R.drawable.main_brush_icon_06,//2
            R.drawable.main_brush_icon_30,//3
            R.drawable.main_brush_icon_18,//4
            R.drawable.main_brush_icon_04,//5
            R.drawable.main_brush_icon_05,//6
            R.drawable.main_brush_icon_06,//7
            R.drawable.main_brush_icon_09,//8
            R.drawable.main_brush_icon_07,//9
            R.drawable.main_brush_icon_08,//10
            R.drawable.main_brush_icon_10,//11
            R.drawable.main_brush_icon_11,//12
            R.drawable.main_brush_icon_12,//13
            R.drawable.main_brush_icon_13,//14
            R.drawable.main_brush_icon_14,//15
            R.drawable.main_brush_icon_15,//16
            R.drawable.main_brush_icon_16,//17
            R.drawable.main_brush_icon_17,//18
            R.drawable.main_brush_icon_19,//19
            R.drawable.main_brush_icon_20,//20
            R.drawable.main_brush_icon_11,//21
            R.drawable.main_brush_icon_23,//22
            R.drawable.main_brush_icon_24,//23
            R.drawable.main_brush_icon_25,//24
            R.drawable.main_brush_icon_26,//25
            R.drawable.main_brush_icon_27,//26
            R.drawable.main_brush_icon_26,//27
            R.drawable.main_brush_icon_26,//28
            R.drawable.main_brush_icon_26,//29
    };
}
