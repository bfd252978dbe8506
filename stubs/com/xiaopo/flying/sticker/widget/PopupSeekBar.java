// Stand-in for the unserved drawing library (com.xiaopo.flying.sticker): a SeekBar that
// shows its value popup above the thumb while the user drags it.
package com.xiaopo.flying.sticker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PopupSeekBar extends SeekBar {
    private ValuePopupWindow popup;
    private OnSeekBarChangeListener listener;

    public PopupSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showPopup();
                }
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                showPopup();
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (popup != null) {
                    popup.dismiss();
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    private void showPopup() {
        if (popup != null && getWindowToken() != null) {
            int thumbX = getPaddingLeft() + (getThumb() == null ? 0 : getThumb().getBounds().centerX());
            popup.show(this, getProgress(), thumbX);
        }
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
    }

    public void setValuePopupWindow(ValuePopupWindow popupWindow) {
        popup = popupWindow;
    }
}
