// Stand-in for IndicatorSeekBar (com.warkiz.widget, 1.x): a SeekBar (range from android:max) that
// reports every progress change to its b_2 listener as a whole-number progress, with fromUser
// true only for the user's own moves.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private b_2 listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.a(IndicatorSeekBar.this, progress, (float) progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.a(IndicatorSeekBar.this, getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.a(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(b_2 listener) {
        this.listener = listener;
    }

    /** The 1.x OnSeekBarChangeListener. */
    public interface b_2 {
        /** onProgressChanged */
        void a(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        /** onSectionChanged */
        void a(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUser);

        /** onStartTrackingTouch */
        void a(IndicatorSeekBar seekBar, int thumbPosOnTick);

        /** onStopTrackingTouch */
        void a(IndicatorSeekBar seekBar);
    }
}
