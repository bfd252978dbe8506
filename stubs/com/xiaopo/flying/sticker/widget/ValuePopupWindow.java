// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): the value popup of a
// PopupSeekBar. It shows the bar's value, converted by toValue(float), as a percent.
package com.xiaopo.flying.sticker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ValuePopupWindow extends PopupWindow {
    private final TextView textView;

    public ValuePopupWindow(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xcc000000);
        textView.setGravity(Gravity.CENTER);
        int pad = Math.round(6 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(false);
    }

    /** Converts the bar's progress into the value shown. */
    public float toValue(float progress) {
        return progress;
    }

    String format(float value) {
        return Math.round(value) + "%";
    }

    /** Shows (or moves) the popup above the thumb at x thumbX of the anchor bar. */
    void show(View anchor, int progress, int thumbX) {
        textView.setText(format(toValue((float) progress)));
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = thumbX - textView.getMeasuredWidth() / 2;
        int y = -anchor.getHeight() - textView.getMeasuredHeight();
        if (isShowing()) {
            update(anchor, x, y, -1, -1);
        } else {
            showAsDropDown(anchor, x, y);
        }
    }
}
