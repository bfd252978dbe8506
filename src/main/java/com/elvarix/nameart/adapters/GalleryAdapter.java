/*
 * Shows image thumbnails with Glide and passes a tapped image to
 * SENAPhotoEditorActivity.applyGalleryImage. Each item is either a path containing
 * AppUtils.storagePath, loaded straight from storage, or a bare file name resolved inside the
 * asset folder given to the constructor. Binding tags each row with its position as a string. One
 * click listener, shared by all rows, parses that tag to find the item. setItems replaces the list
 * and refreshes every row.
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
import com.elvarix.nameart.SENAPhotoEditorActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.ApplicationLoader;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    int itemCount = 0;
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    /**
     * Folder under assets against which bare names are resolved, both for loading and for the path
     * sent on a click.
     */
    String assetFolder;

    public GalleryAdapter(Context context, String folderName) {
        this.context = context;
        this.assetFolder=folderName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflation uses the application-wide context, not the adapter's context.
        View row = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout
                .item_list, viewGroup, false);
        GalleryViewHolder viewHolder = new GalleryViewHolder(row);
        viewHolder.layout = (LinearLayout) row.findViewById(R.id.llrow);
        viewHolder.imageView=(ImageView)row.findViewById(R.id.ivview);
        // One listener serves all rows; the row tag identifies the item.
        viewHolder.layout.setOnClickListener(this);
        return viewHolder;
    }

    private void loadImage(int position, GalleryViewHolder holder) {
        // downloaded images are loaded from storage, bundled ones from the assets
        if (items.get(position).contains(AppUtils.storagePath)) {
            // The test is a substring match, so any item that contains storagePath anywhere counts
            // as a stored file.
            Glide.with(context).load(items.get(position)).into(holder.imageView);
        } else {
            String assetUri = "file:///android_asset/" + assetFolder + "/" + items.get(position);
            Glide.with(context).load(assetUri).into(holder.imageView);
        }
        // Set on every bind, so a recycled row always carries its current position for onClick.
        holder.layout.setTag(position + "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadImage(position, (GalleryViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llrow) {
            // Turns the string tag, such as "2", back into position 2.
            int position = Integer.parseInt(view.getTag() + "");
            if (items.get(position).contains(AppUtils.storagePath)) {
                ((SENAPhotoEditorActivity) context).applyGalleryImage(position,items.get(position));
            } else {
                ((SENAPhotoEditorActivity) context).applyGalleryImage(position,assetFolder+"/"+items.get(position));
            }

            // Rebinds every row after the tap.
            notifyDataSetChanged();
        }
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ImageView imageView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Copies the given names into the adapter's own list and then refreshes.
     */
    public void setItems(ArrayList<String> newItems) {
        items.clear();
        items.addAll(newItems);
        itemCount = newItems.size();
        notifyDataSetChanged();
    }
}
