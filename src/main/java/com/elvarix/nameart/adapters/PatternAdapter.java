/*
 * Shows pattern thumbnails through Glide and reports the tapped pattern to SENAAddTextActivityy.
 * The same storagePath test runs in bind and in click: a stored file is both loaded and reported
 * by its full path, and an asset by a path relative to the asset folder. The row position goes
 * from bind to click in the LinearLayout's tag, and the host context must be a
 * SENAAddTextActivityy for the cast.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAAddTextActivityy;
import com.elvarix.nameart.utility.AppUtils;

import java.util.ArrayList;

/**
 * Backs the pattern grid. Items are either full paths containing AppUtils.storagePath or file
 * names inside the asset folder fixed at construction. Clicks are routed to SENAAddTextActivityy.
 */
public class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    /**
     * A bare folder name, because slashes are added on both sides of it when paths are built.
     */
    String assetFolder;

    public PatternAdapter(Context context, String folderName) {
        this.context = context;
        this.assetFolder = folderName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View patternItem = LayoutInflater.from(context).inflate(R.layout.item_list, viewGroup, false);
        PatternViewHolder viewHolder = new PatternViewHolder(patternItem);
        viewHolder.layout = (LinearLayout) patternItem.findViewById(R.id.llrow);
        viewHolder.imageView = (ImageView) patternItem.findViewById(R.id.ivview);
        // One listener, the adapter itself, is shared by every row and reads the tag set on this
        // LinearLayout.
        viewHolder.layout.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PatternViewHolder patternHolder = (PatternViewHolder) holder;
        // Items from storage are loaded by their own path, because they already hold the full
        // location.
        if (items.get(position).contains(AppUtils.storagePath)) {
            Glide.with(context).load(items.get(position)).into(patternHolder.imageView);
        } else {
            Glide.with(context).load("file:///android_asset/" + assetFolder + "/" + items.get(position)).into(patternHolder.imageView);
        }
        // Set on every bind so a recycled row reports its current position.
        patternHolder.layout.setTag(position + "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        int position = Integer.parseInt(view.getTag() + "");
        if (items.get(position).contains(AppUtils.storagePath)) {
            ((SENAAddTextActivityy) context).onImageSelected(position, items.get(position));
        } else {
            ((SENAAddTextActivityy) context).onImageSelected(position, assetFolder + "/" + items.get(position));
        }
    }

    public static class PatternViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ImageView imageView;

        public PatternViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Copies the list. Until the rebind that notifyDataSetChanged triggers, tags still hold
     * positions from the old list.
     */
    public void setItems(ArrayList<String> patterns) {
        items.clear();
        items.addAll(patterns);
        notifyDataSetChanged();
    }
}
