/*
 * A TextView built from a context alone, adding no behaviour beyond its constructor.
 */
package com.velraren;

import android.content.Context;
import android.widget.TextView;

/**
 * The text shown inside a TextStickerView.
 */
public class StickerTextView extends TextView {

    public StickerTextView(Context context) {
        super(context);
    }
}
