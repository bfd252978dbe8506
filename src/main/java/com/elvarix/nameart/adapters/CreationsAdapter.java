/*
 * Shows saved image files as a grid and opens a preview for the one that is tapped. setCreations
 * fills the adapter's own path list and rebinds, and each bind loads its path through Glide. A tap
 * first writes the tapped file and the outlined flag into the shared TextStyle singleton, and only
 * then calls activity.openPreview, so both values are already set when the preview starts.
 */
package com.elvarix.nameart.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAMyCreationaActivity;
import com.elvarix.nameart.utility.TextStyle;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of the saved images. A tap opens the preview of that file, marked as opened from
 * My Creations so the preview returns here.
 */
public class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.CreationViewHolder> {
    private final SENAMyCreationaActivity activity;
    /**
     * Owned by the adapter and changed only by setCreations.
     */
    private final ArrayList<String> creations = new ArrayList<>();

    public CreationsAdapter(SENAMyCreationaActivity activity) {
        this.activity = activity;
    }

    // Copies the paths: the caller's list is cleared again by the next load.
    public void setCreations(ArrayList<String> paths) {
        creations.clear();
        creations.addAll(paths);
        notifyDataSetChanged();
    }

    @Override
    public CreationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new CreationViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(CreationViewHolder holder, int position) {
        // Glide.with(activity) ties the load to the activity's lifecycle, and loading into a
        // recycled ImageView replaces any request still pending for its previous row.
        Glide.with(activity).load(creations.get(position)).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return creations.size();
    }

    class CreationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        CreationViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_creation);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's place in the current list rather than its place
            // at bind time, so the path matches what the grid shows now.
            TextStyle.getInstance().setImageFile(new File(creations.get(getAdapterPosition())));
            TextStyle.getInstance().setOutlined(true);
            activity.openPreview();
        }
    }
}
