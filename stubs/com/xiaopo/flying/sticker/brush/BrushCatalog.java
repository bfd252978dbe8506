// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): the brush catalogue
// getBrushes(Context) lists every brush; getBrushes(Context, type) lists one kind, 0 = all.
package com.xiaopo.flying.sticker.brush;

import android.content.Context;

import com.elvarix.nameart.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrushCatalog {
    static final int PEN = 1;
    static final int MARKER = 2;
    static final int AIRBRUSH = 3;
    static final int NEON = 4;
    static final int DOTS = 5;

    public static Brush[] getBrushes(Context context) {
        return new Brush[]{
                new Brush(0, "Pen", R.drawable.main_brush_icon_01, 0xff000000, PEN, 2f, 40f),
                new Brush(1, "Marker", R.drawable.main_brush_icon_02, 0xffe53935, MARKER, 6f, 60f),
                new Brush(2, "Airbrush", R.drawable.main_brush_icon_06, 0xff1e88e5, AIRBRUSH, 8f, 80f),
                new Brush(3, "Neon", R.drawable.main_brush_icon_30, 0xff00e5ff, NEON, 4f, 40f),
                new Brush(4, "Dots", R.drawable.main_brush_icon_18, 0xff43a047, DOTS, 4f, 40f),
                new Brush(5, "Fine Pen", R.drawable.main_brush_icon_04, 0xff3949ab, PEN, 1f, 12f),
                new Brush(6, "Brush Pen", R.drawable.main_brush_icon_05, 0xff8e24aa, PEN, 4f, 60f),
                new Brush(7, "Spray", R.drawable.main_brush_icon_06, 0xfffb8c00, AIRBRUSH, 16f, 120f),
                new Brush(8, "Highlighter", R.drawable.main_brush_icon_09, 0xfffdd835, MARKER, 12f, 80f),
                new Brush(9, "Glow", R.drawable.main_brush_icon_07, 0xffff4081, NEON, 8f, 60f),
                new Brush(10, "Beads", R.drawable.main_brush_icon_08, 0xff6d4c41, DOTS, 8f, 60f),
                new Brush(11, "Round", R.drawable.main_brush_icon_10, 0xffffffff, PEN, 8f, 100f),
        };
    }

    public static List<Brush> getBrushes(Context context, int type) {
        List<Brush> brushes = new ArrayList<>(Arrays.asList(getBrushes(context)));
        if (type != 0) {
            for (int i = brushes.size() - 1; i >= 0; i--) {
                if (brushes.get(i).style != type) {
                    brushes.remove(i);
                }
            }
        }
        return brushes;
    }
}
