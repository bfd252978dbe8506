// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): one brush of the catalogue,
// with the obfuscated member names the app calls (j colour, l id, z name, A icon, a(size)).
package com.xiaopo.flying.sticker.a;

import android.graphics.BlurMaskFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class a_2 {
    /** Default ARGB colour of the brush. */
    public int j;
    /** Brush id: its index in b_2.a(Context). */
    public int l;
    /** Display name. */
    public CharSequence z;
    /** Drawable resource id of the brush icon. */
    public int A;

    final int style;
    private final float minSize;
    private final float maxSize;

    a_2(int id, CharSequence name, int icon, int color, int style, float minSize, float maxSize) {
        this.l = id;
        this.z = name;
        this.A = icon;
        this.j = color;
        this.style = style;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    /** Stroke width in px for a scaled size between 0 and 1. */
    public float a(float scaled) {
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
            case b_2.MARKER:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case b_2.AIRBRUSH:
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, width / 2f), BlurMaskFilter.Blur.NORMAL));
                break;
            case b_2.NEON:
                paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, width / 2f), BlurMaskFilter.Blur.SOLID));
                break;
            case b_2.DOTS:
                paint.setPathEffect(new DashPathEffect(new float[]{0f, width * 2f}, 0f));
                break;
        }
        return paint;
    }
}
