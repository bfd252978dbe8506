// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): the transparent drawing
// layer. With brushMode set, finger strokes are drawn with the brush, colour, size and opacity; with the
// magic mode set (and brushMode clear), strokes lay the magic image down along the path. undo(),
// redo() and clear() act on the strokes.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xiaopo.flying.sticker.brush.Brush;

import java.util.ArrayList;

public class StickerView extends View {
    /** Brush mode: touches draw brush strokes. */
    public boolean brushMode;

    private boolean magicMode;
    private boolean locked;
    private Brush brush;
    private int drawingColor = 0xff000000;
    private float scaledSize = 0.5f;
    private float drawingAlpha = 1f;
    private Bitmap magicImage;
    private int magicSize = 40;
    private int magicOpacity = 255;

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private float lastX;
    private float lastY;

    private static class Stroke {
        Path path;
        Paint paint;
        Bitmap image;
        float size;
        final ArrayList<float[]> stamps = new ArrayList<>();

        void draw(Canvas canvas) {
            if (image == null) {
                canvas.drawPath(path, paint);
                return;
            }
            float scale = size / Math.max(image.getWidth(), image.getHeight());
            float w = image.getWidth() * scale / 2f;
            float h = image.getHeight() * scale / 2f;
            // stamps overlap: they are laid opaque on a layer that takes the stroke's opacity
            int saved = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), paint.getAlpha());
            Paint opaque = new Paint(paint);
            opaque.setAlpha(255);
            for (float[] p : stamps) {
                canvas.drawBitmap(image, null, new RectF(p[0] - w, p[1] - h, p[0] + w, p[1] + h), opaque);
            }
            canvas.restoreToCount(saved);
        }
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // blur mask filters of the brushes need a software layer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
    }

    public Brush getBrush() {
        return brush;
    }

    public void setDrawingColor(int color) {
        drawingColor = color;
    }

    /** The layer stays transparent over the layers beneath, so no background colour is painted. */
    public void setDrawingBgColor(int color) {
    }

    public float getDrawingScaledSize() {
        return scaledSize;
    }

    public void setDrawingScaledSize(float scaled) {
        scaledSize = scaled;
    }

    public void setDrawingAlpha(float alpha) {
        drawingAlpha = alpha;
    }

    /** Magic paint mode: touches lay down the magic image while brushMode is clear. */
    public void setMagicMode(boolean magic) {
        magicMode = magic;
    }

    /** Sets the magic paint image (null: magic strokes draw nothing). */
    public void setMagicImage(Bitmap bitmap) {
        magicImage = bitmap;
    }

    /** Magic paint image size along its longer side, in dp. */
    public void setBrushSize(int size) {
        magicSize = size;
    }

    /** Magic paint opacity, 0..255. */
    public void setBrushOpacity(int opacity) {
        magicOpacity = opacity;
    }

    /** Undo: the last stroke goes to the redo list. */
    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    /** Redo: the last undone stroke comes back. */
    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    /** Clear: erases every stroke. */
    public void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    private float magicSizePx() {
        return Math.max(1f, magicSize * getResources().getDisplayMetrics().density);
    }

    private void addStamps(float x, float y) {
        float spacing = Math.max(1f, current.size / 2f);
        float dx = x - lastX;
        float dy = y - lastY;
        float dist = (float) Math.hypot(dx, dy);
        float done = spacing;
        while (done <= dist) {
            current.stamps.add(new float[]{lastX + dx * done / dist, lastY + dy * done / dist});
            done += spacing;
        }
        if (done - spacing > 0f) {
            float t = (done - spacing) / dist;
            lastX += dx * t;
            lastY += dy * t;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean magic = !brushMode && magicMode;
        if (locked || (!brushMode && !magic)) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                if (magic) {
                    current.image = magicImage;
                    current.size = magicSizePx();
                    current.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    current.paint.setAlpha(magicOpacity);
                    current.stamps.add(new float[]{x, y});
                } else {
                    current.path = new Path();
                    current.path.moveTo(x, y);
                    current.paint = brush.paint(brush.strokeWidth(scaledSize), drawingColor, drawingAlpha);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    break;
                }
                if (current.path != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        current.path.lineTo(x, y);
                    } else {
                        current.path.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                    }
                    lastX = x;
                    lastY = y;
                } else {
                    addStamps(x, y);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (current.image != null || current.path != null) {
                        strokes.add(current);
                        undone.clear();
                    }
                    current = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            stroke.draw(canvas);
        }
        if (current != null && (current.image != null || current.path != null)) {
            current.draw(canvas);
        }
    }
}
