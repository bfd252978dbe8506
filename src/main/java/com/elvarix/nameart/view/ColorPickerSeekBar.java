/*
 * Turns a plain SeekBar into a colour picker. The constructor sizes the range to the stop list and
 * paints the same stops as the track, and the bar listens to itself, turning each progress value
 * into a colour with getColor before passing it on. The track and getColor both spread STOPS
 * evenly, so the colour reported matches the colour drawn under the thumb.
 */
package com.elvarix.nameart.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar over a colour spectrum (black, the hues, white). Its progress maps to the opaque
 * colour under the thumb, which the listener receives in onColorChanged.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final int[] STOPS = {0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF};
    /**
     * The number of progress steps between two neighbouring stops. Seven segments give a maximum
     * of 7 × 255 = 1785.
     */
    private static final int STEPS = 255;
    private OnColorSeekbarChangeListener listener;

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax((STOPS.length - 1) * STEPS);
        GradientDrawable spectrum = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, STOPS);
        // The corner radius and minimum height are 8 dp and 24 dp, converted to pixels with the
        // screen density: 16 px and 48 px at density 2.
        spectrum.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setProgressDrawable(spectrum);
        setMinimumHeight((int) (24 * context.getResources().getDisplayMetrics().density));
        // Callers must use setOnColorSeekbarChangeListener. Calling setOnSeekBarChangeListener
        // would remove the bar itself as listener, and colour callbacks would stop.
        super.setOnSeekBarChangeListener(this);
    }

    /**
     * The colour at a progress value: a straight blend between the two neighbouring stops.
     */
    public int getColor(int progress) {
        // Math.min keeps the top value in the last segment. At 1785, 1785 / 255 = 7 is clamped to
        // 6, so t = (1785 − 1530) / 255 = 1 and the result is exactly white.
        int segment = Math.min(progress / STEPS, STOPS.length - 2);
        // Example: progress 382 is segment 1 (red to yellow) with t = 127 / 255 ≈ 0.498, which
        // gives green ≈ 127 and so rgb(255, 127, 0).
        float t = (progress - segment * STEPS) / (float) STEPS;
        int from = STOPS[segment];
        int to = STOPS[segment + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a listener, progress changes are dropped.
        if (listener != null) {
            listener.onColorChanged(seekBar, getColor(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    /**
     * onColorChanged takes the place of onProgressChanged, and the two tracking calls are passed
     * through unchanged.
     */
    public interface OnColorSeekbarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
