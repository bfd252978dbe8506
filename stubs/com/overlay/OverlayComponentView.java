// Stand-in for the overlay component library (com.overlay): an overlay view whose selection
// border can be shown or hidden. Only the members the app calls (plus the constructor a View needs).
package com.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class OverlayComponentView extends View {
    private final Paint borderPaint = new Paint();
    private boolean border;

    public OverlayComponentView(Context context) {
        super(context);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.WHITE);
    }

    public void setBorderVisibility(boolean visible) {
        this.border = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.border) {
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, this.borderPaint);
        }
    }
}
