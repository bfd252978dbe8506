// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): one brush of the catalogue,
// with the members the app calls.
package com.xiaopo.flying.sticker.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class Brush {
    /** Default ARGB colour of the brush. */
    public int color;
    /** Brush id: its index in BrushCatalog.getBrushes(Context). */
    public int id;
    /** Display name. */
    public CharSequence name;
    /** Drawable resource id of the brush icon. */
    public int icon;

    final int style;
    private final float minSize;
    private final float maxSize;

    Brush(int id, CharSequence name, int icon, int color, int style, float minSize, float maxSize) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.style = style;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    /** Stroke width in px for a scaled size between 0 and 1. */
    public float strokeWidth(float scaled) {
        return minSize + (maxSize - minSize) * scaled;
    }

    /** Paint for a stroke of this brush at the given width, colour and opacity (0..1). */
    public Paint paint(float width, int color, float alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setAlpha(Math.round(alpha * android.graphics.Color.alpha(color)));
        switch (style) {
            case BrushCatalog.MARKER:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case BrushCatalog.AIRBRUSH:
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, width / 2f), BlurMaskFilter.Blur.NORMAL));
                break;
            case BrushCatalog.NEON:
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, width / 2f), BlurMaskFilter.Blur.SOLID));
                break;
            case BrushCatalog.DOTS:
                paint.setPathEffect(new DashPathEffect(new float[]{0f, width * 2f}, 0f));
                break;
        }
        return paint;
    }
}
