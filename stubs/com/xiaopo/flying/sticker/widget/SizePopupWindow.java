// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): the brush size popup of a
// PopupSeekBar. Subclasses convert the progress to a px size in toValue(float); it is shown in px.
package com.xiaopo.flying.sticker.widget;

import android.content.Context;

public class SizePopupWindow extends ValuePopupWindow {
    public SizePopupWindow(Context context) {
        super(context);
    }

    @Override
    String format(float value) {
        return Math.round(value) + " px";
    }
}
