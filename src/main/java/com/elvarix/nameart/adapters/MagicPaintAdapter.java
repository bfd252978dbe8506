/*
 * Each bound row loads its thumbnail with Glide and sets its background colour by comparing its
 * file name with the selectedFile fixed at construction. Each row also gets its own click
 * listener, which captures the row's name. The type string from the constructor goes unchanged
 * with every tap. Nothing in the adapter changes selectedFile, so the highlight moves only when an
 * adapter is built with a different selection.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAPhotoEditorActivity;
import com.elvarix.nameart.utility.ApplicationLoader;

import java.util.ArrayList;

/**
 * Backs the horizontal magic paint list: one thumbnail per file name in assets/MagicPaint. The row
 * of the selected file is highlighted; a tap hands the file name to SENAPhotoEditorActivity.
 */
public class MagicPaintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    /**
     * Compared with equals against each name, so a null value highlights no row.
     */
    String selectedFile;
    String type;

    public MagicPaintAdapter(Context context, String selectedFile, String type) {
        this.context = context;
        this.selectedFile = selectedFile;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View row = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.item_magic_paint, viewGroup, false);
        MagicPaintViewHolder viewHolder = new MagicPaintViewHolder(row);
        // Kept as a plain View, so the row's root type does not matter here.
        viewHolder.layout = row.findViewById(R.id.llrow);
        viewHolder.imageView = (ImageView) row.findViewById(R.id.ivview);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String name = items.get(position);
        MagicPaintViewHolder viewHolder = (MagicPaintViewHolder) holder;
        Glide.with(context).load("file:///android_asset/MagicPaint/" + name).into(viewHolder.imageView);
        // If selectedFile is "p3.png", the row named "p3.png" turns orange and every other row
        // turns transparent. Rows are recycled, so both branches have to set a colour.
        viewHolder.layout.setBackgroundColor(name.equals(selectedFile) ? Color.parseColor("#FF8A00") : Color.TRANSPARENT);
        // A new listener on each bind captures this row's name, so no tag is needed. It replaces
        // any listener left from an earlier binding of the recycled view.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SENAPhotoEditorActivity) context).selectMagicPaintImage(type, name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MagicPaintViewHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView imageView;

        public MagicPaintViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Copies the names into the adapter's own list and rebinds all rows.
     */
    public void setItems(ArrayList<String> fileNames) {
        items.clear();
        items.addAll(fileNames);
        notifyDataSetChanged();
    }
}
