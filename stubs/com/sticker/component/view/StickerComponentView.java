// Stand-in for the sticker component library (com.sticker.component.view): an image sticker that
// places and sizes itself from its StickerComponentInfo, draws the bitmap fitted to its box, moves
// by drag, scales from the bottom-right handle, is removed by the top-left handle, and shows its
// border and handles only while selected. Only the members the app calls.
package com.sticker.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class StickerComponentView extends View {
    private static final int NONE = 0, MOVE = 1, SCALE = 2, DELETE = 3;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handle;
    private StickerComponentInfo info;
    private boolean border;
    private int mode = NONE;
    private float lastX, lastY, startW, startH, startX, startY;

    public StickerComponentView(Context context) {
        super(context);
        this.handle = 12 * context.getResources().getDisplayMetrics().density;
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(this.handle / 6);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    public void setComponentInfo(StickerComponentInfo info) {
        this.info = info;
        setTranslationX(info.posX);
        setTranslationY(info.posY);
        setRotation(info.rotation);
        requestLayout();
        invalidate();
    }

    public void setBorderVisibility(boolean visible) {
        this.border = visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.info == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(this.info.width, this.info.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.info == null) {
            return;
        }
        RectF frame = new RectF(this.handle, this.handle, getWidth() - this.handle, getHeight() - this.handle);
        if (this.info.bitmap != null) {
            float fit = Math.min(frame.width() / this.info.bitmap.getWidth(), frame.height() / this.info.bitmap.getHeight());
            float w = this.info.bitmap.getWidth() * fit, h = this.info.bitmap.getHeight() * fit;
            RectF dst = new RectF(frame.centerX() - w / 2, frame.centerY() - h / 2, frame.centerX() + w / 2, frame.centerY() + h / 2);
            canvas.drawBitmap(this.info.bitmap, null, dst, this.bitmapPaint);
        }
        if (this.border) {
            canvas.drawRect(frame, this.borderPaint);
            this.handlePaint.setColor(0xFFE53935);
            canvas.drawCircle(frame.left, frame.top, this.handle, this.handlePaint);
            this.handlePaint.setColor(0xFF1E88E5);
            canvas.drawCircle(frame.right, frame.bottom, this.handle, this.handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX(), y = event.getY();
                if (this.border && x < 2 * this.handle && y < 2 * this.handle) {
                    this.mode = DELETE;
                } else if (this.border && x > getWidth() - 2 * this.handle && y > getHeight() - 2 * this.handle) {
                    this.mode = SCALE;
                } else {
                    this.mode = MOVE;
                }
                // Selecting this sticker hides the borders of its siblings.
                if (getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChildAt(i) instanceof StickerComponentView) {
                            ((StickerComponentView) parent.getChildAt(i)).setBorderVisibility(false);
                        }
                    }
                }
                setBorderVisibility(true);
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                this.startW = this.info.width;
                this.startH = this.info.height;
                this.startX = this.info.posX;
                this.startY = this.info.posY;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - this.lastX, dy = event.getRawY() - this.lastY;
                if (this.mode == MOVE) {
                    this.info.posX = this.startX + dx;
                    this.info.posY = this.startY + dy;
                } else if (this.mode == SCALE) {
                    // The box grows around its centre by the handle's diagonal travel, keeping
                    // its aspect ratio.
                    float w = Math.max(4 * this.handle, this.startW + dx + dy);
                    this.info.width = (int) w;
                    this.info.height = (int) (this.startH * w / this.startW);
                    this.info.posX = this.startX - (this.info.width - this.startW) / 2;
                    this.info.posY = this.startY - (this.info.height - this.startH) / 2;
                }
                setComponentInfo(this.info);
                return true;
            case MotionEvent.ACTION_UP:
                if (this.mode == DELETE && event.getX() < 2 * this.handle && event.getY() < 2 * this.handle
                        && getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                this.mode = NONE;
                return true;
            default:
                return true;
        }
    }
}
