/*
 * Lists fonts, each shown in its own typeface, and passes the tapped font's path to the host
 * activity. fontPath is the single step that turns an item into a loadable path, and both binding
 * and clicks use it, so the preview and the applied font always come from the same file. The row
 * position travels from onBindViewHolder to onClick in the TextView's tag, so the tags only match
 * a new list after the rebind that setItems triggers.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAAddTextActivityy;
import com.elvarix.nameart.SENAWatermarkActivity;
import com.elvarix.nameart.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Backs the font grid. Items are either full paths containing AppUtils.storagePath or file names
 * inside the asset folder Fonts/<category>. Each row shows a sample in its own typeface. Clicks
 * are routed to the hosting SENAAddTextActivityy or SENAWatermarkActivity.
 */
public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    /**
     * Holds a mix of absolute storage paths and bare asset file names; fontPath tells them apart.
     */
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    String category;

    public FontAdapter(Context context, String category) {
        this.context = context;
        this.category = category;
    }

    /**
     * Example: with category "Script", "a.ttf" becomes "Fonts/Script/a.ttf", while an item that
     * already contains AppUtils.storagePath comes back unchanged.
     */
    private String fontPath(int i) {
        if (items.get(i).contains(AppUtils.storagePath)) {
            return items.get(i);
        }
        return "Fonts/" + category + "/" + items.get(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View fontItem = LayoutInflater.from(context).inflate(R.layout.item_font, viewGroup, false);
        FontViewHolder viewHolder = new FontViewHolder(fontItem);
        viewHolder.textView = (TextView) fontItem.findViewById(R.id.tv_font);
        // One listener, the adapter itself, serves every row. It sits on the TextView, so the view
        // passed to onClick is the one that carries the position tag.
        viewHolder.textView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = ((FontViewHolder) holder).textView;
        String path = fontPath(position);
        // Downloaded fonts are read from disk and bundled ones from the APK's assets. A new
        // Typeface is created on every bind, including rebinds of the same row.
        if (path.contains(AppUtils.storagePath)) {
            textView.setTypeface(Typeface.createFromFile(new File(path)));
        } else {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), path));
        }
        // Set on every bind so a recycled row reports its current position.
        textView.setTag(position + "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is stored as a String. Appending "" and parsing gets the int back, so tag "3"
        // gives position 3.
        String path = fontPath(Integer.parseInt(view.getTag() + ""));
        // Any host that is not a SENAAddTextActivityy is cast to SENAWatermarkActivity.
        if (context instanceof SENAAddTextActivityy) {
            ((SENAAddTextActivityy) context).applyTypeface(path);
        } else {
            ((SENAWatermarkActivity) context).applyFont(path);
        }
    }

    public static class FontViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public FontViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The fonts are copied into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call.
     */
    public void setItems(ArrayList<String> fonts) {
        items.clear();
        items.addAll(fonts);
        notifyDataSetChanged();
    }
}
