/*
 * Shows sticker thumbnails and hands a tapped sticker to SENAStickerActivity. An item whose path
 * contains AppUtils.storagePath goes to showFileSticker with its full path. Any other item goes to
 * showAssetSticker with its bare name. Bare names are loaded from the asset folder given by
 * setFolder, not by the constructor. Each row carries its position as a string tag, which the
 * shared click listener parses back. setItems swaps the list contents and rebinds every row.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAStickerActivity;
import com.elvarix.nameart.utility.AppUtils;

import java.util.ArrayList;

public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    int itemCount = 0;
    private ArrayList<String> items = new ArrayList<>();
    Context context;
    /**
     * Set only by setFolder; read while loading thumbnails of items that are not stored files.
     */
    String assetFolder;

    public StickerListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This list inflates with the adapter's own context.
        View stickerItem = LayoutInflater.from(context).inflate(R.layout
                .item_list_sticker, viewGroup, false);
        StickerViewHolder viewHolder = new StickerViewHolder(stickerItem);
        viewHolder.frameLayout = (FrameLayout) stickerItem.findViewById(R.id.fl_row);
        viewHolder.imageView = (ImageView) stickerItem.findViewById(R.id.ivview);
        // The adapter is the listener for every row; the tag tells which sticker was tapped.
        viewHolder.frameLayout.setOnClickListener(this);
        return viewHolder;
    }

    private void loadImage(int i, StickerViewHolder holder) {

        // downloaded stickers are loaded from storage, bundled ones from the assets
        if (items.get(i).contains(AppUtils.storagePath)) {
            // Stored stickers are loaded directly from their full path.
            Glide.with(context).load(items.get(i)).into(holder.imageView);
        } else {
            Glide.with(context).load("file:///android_asset/" + assetFolder + "/" + items.get(i)).into(holder.imageView);
        }
        // Set on every bind, so a recycled row carries its current position.
        holder.frameLayout.setTag(i + "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadImage(position, (StickerViewHolder) holder);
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
        if (view.getId() == R.id.fl_row) {
            // Parses the tag, such as "4", back into position 4.
            int position = Integer.parseInt(view.getTag() + "");

            // Asset stickers are passed by bare name, without the folder used to load their
            // thumbnail.
            if (items.get(position).contains(AppUtils.storagePath)) {
                ((SENAStickerActivity) context).showFileSticker(items.get(position));
            } else {
                ((SENAStickerActivity) context).showAssetSticker(items.get(position));
            }

            // Rebinds every row after the tap.
            notifyDataSetChanged();
        }
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameLayout;
        ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Changes only the folder used for later binds; rows already shown are not reloaded.
     */
    public void setFolder(String folderName) {
        this.assetFolder = folderName;
    }

    /**
     * Copies the list into the adapter's own list and refreshes all rows.
     */
    public void setItems(ArrayList<String> stickers) {
        items.clear();
        items.addAll(stickers);
        itemCount = stickers.size();
        notifyDataSetChanged();

    }
}
