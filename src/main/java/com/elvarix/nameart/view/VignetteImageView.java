/*
 * Draws the picture through AppCompatImageView, then paints one radial gradient, stretched to an
 * oval, over the whole view, with an optional frame on top. The setters clamp their input and
 * invalidate. onDraw builds a fresh shader each time from the current intensity, feather and
 * colour, so no gradient state carries over between draws.
 */
package com.elvarix.nameart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import library.image.view.base.display.types.VignetteType;

/**
 * Shows a picture with an oval vignette drawn over it. Intensity -100..100: above 0 the edges take
 * the vignette colour, below 0 they are lightened with white, 0 shows none. Feather 0..1 is the
 * width of the soft edge inside the oval. A thin frame marks the picture while editing and is hidden
 * between prepareForSave and restoreAfterSave, so a capture holds the picture and vignette only.
 */
public class VignetteImageView extends AppCompatImageView {
    private int intensity = 0;
    private float feather = 0.4f;
    private int color = Color.BLACK;
    private boolean showFrame = true;
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private final Matrix matrix = new Matrix();

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        framePaint.setColor(Color.GRAY);
    }

    /** NONE: the picture keeps its size when it fits the view, else it is scaled down to fit. */
    public void setDisplayType(VignetteType type) {
        // Every type value gives CENTER_INSIDE, and the argument is not read.
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public int getVignetteIntensity() {
        return intensity;
    }

    public float getVignetteFeather() {
        return feather;
    }

    public void setVignetteIntensity(int intensity) {
        // Values outside the range are clamped: 150 becomes 100 and −130 becomes −100.
        this.intensity = Math.max(-100, Math.min(100, intensity));
        invalidate();
    }

    public void setVignetteFeather(float feather) {
        // The clamp keeps the ramp start, 1 − feather, within the gradient's positions from 0 to
        // 1.
        this.feather = Math.max(0f, Math.min(1f, feather));
        invalidate();
    }

    public void setVignetteColor(int color) {
        this.color = color;
        invalidate();
    }

    public void prepareForSave() {
        showFrame = false;
        invalidate();
    }

    public void restoreAfterSave() {
        showFrame = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // A zero width would give the gradient a zero radius, which RadialGradient rejects, and a
        // zero height leaves nothing to cover.
        if (w == 0 || h == 0)
            return;
        if (intensity != 0) {
            int edge = intensity > 0 ? color : Color.WHITE;
            // Integer arithmetic: an intensity of −50 gives 50 × 255 / 100 = 127, a half-opaque
            // white edge.
            int alpha = Math.abs(intensity) * 255 / 100;
            int edgeColor = Color.argb(alpha, Color.red(edge), Color.green(edge), Color.blue(edge));
            // The clear stop keeps the edge's RGB with zero alpha, so the ramp fades only opacity
            // instead of blending through another colour.
            int clear = Color.argb(0, Color.red(edge), Color.green(edge), Color.blue(edge));
            // a circle of radius w/2 stretched to the oval inscribed in the view
            RadialGradient shader = new RadialGradient(0, 0, w / 2f,
                    new int[]{clear, clear, edgeColor}, new float[]{0f, 1f - feather, 1f}, Shader.TileMode.CLAMP);
            // Scaling y by h/w turns the radius w/2 into semi-axes of w/2 and h/2: on a 1080 × 540
            // view the oval is 1080 wide and 540 tall, centred by the translate, and CLAMP fills
            // the corners outside it with the edge colour.
            matrix.setScale(1f, (float) h / w);
            matrix.postTranslate(w / 2f, h / 2f);
            shader.setLocalMatrix(matrix);
            vignettePaint.setShader(shader);
            canvas.drawRect(0, 0, w, h, vignettePaint);
        }
        // Inset by 1 so the 2 px stroke lies fully inside the view.
        if (showFrame)
            canvas.drawRect(1, 1, w - 1, h - 1, framePaint);
    }
}
