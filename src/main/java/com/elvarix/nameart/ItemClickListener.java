/*
 * Callback that reports a selected view and its position.
 */
package com.elvarix.nameart;

import android.view.View;

public interface ItemClickListener {
    public void onItemSelected(View view, int position);
}
