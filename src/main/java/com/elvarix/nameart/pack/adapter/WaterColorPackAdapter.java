/*
 * Shows the thumbnails of one downloadable watercolor category and starts downloads through the
 * host SENAWaterPackActivity. setItems and setDownloadedPaths each replace an internal copy and
 * rebind. bindItem then shows the download icon only for items whose path is not in
 * downloadedPaths. Both click targets share one listener, which reads the row position from the
 * view tag and checks that same list. A row tap only reports an item that is already downloaded,
 * while an icon tap downloads the full-size file, plus its overlay for the 3D category.
 */
package com.elvarix.nameart.pack.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.gson.classes.DataResult;
import com.elvarix.nameart.R;
import com.elvarix.nameart.pack.SENAWaterPackActivity;
import com.elvarix.nameart.utility.ApplicationLoader;

import java.util.ArrayList;

/**
 * Grid adapter for one watercolor category. baseUrl is the thumbnail folder URL, and an item whose
 * path is in downloadedPaths shows no download icon.
 */
public class WaterColorPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Used for Glide, for Toasts and for the download calls, so it must be a SENAWaterPackActivity
     * once an icon is tapped.
     */
    Context context;
    /**
     * baseUrl is prefixed straight onto each item path, so it must end with a slash. category "3D"
     * turns on overlay downloads.
     */
    String baseUrl, category;
    /**
     * Set to items.size() in setItems, while getItemCount reads items directly.
     */
    int itemCount = 0;
    private ArrayList<DataResult> items = new ArrayList<DataResult>();
    /**
     * File names of items already downloaded, matched against DataResult.getPath.
     */
    ArrayList<String> downloadedPaths = new ArrayList<>();

    public WaterColorPackAdapter(Context context, String baseUrl, String category) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.category = category;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so the second argument of onCreateViewHolder is always 0,
        // not an adapter position.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflates with the application context, unattached, so that RecyclerView can add the row
        // itself.
        LayoutInflater mInflater = LayoutInflater.from(ApplicationLoader.context);
        View mainGroup = mInflater.inflate(R.layout.item_list_sticker_pack, parent, false);
        ViewHolder viewHolder = new ViewHolder(mainGroup);

        viewHolder.rowLayout = (FrameLayout) mainGroup
                .findViewById(R.id.fl_row);
        viewHolder.thumbnail = (ImageView) mainGroup
                .findViewById(R.id.ivview);
        viewHolder.selectionIcon = (ImageView) mainGroup
                .findViewById(R.id.ivselection);

        // FIT_XY stretches each thumbnail to fill the cell, ignoring its aspect ratio.
        viewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

        // Listeners are attached once per holder. The clicked item is found from the view tag set
        // in bindItem, so a recycled view always reports the position it is currently bound to.
        viewHolder.selectionIcon.setOnClickListener(this);
        viewHolder.rowLayout.setOnClickListener(this);

        return viewHolder;
    }

    private void bindItem(int position, ViewHolder holder) {
        // The thumbnail URL is baseUrl followed by the item path, e.g.
        // ".../WaterColor_Thumb/Brush/" plus "rose.png".
        Glide.with(context).load(baseUrl + items.get(position).getPath()).into(holder.thumbnail);

        // Paths are compared with the bare file names listed from the download folder, so a match
        // needs getPath to equal the stored file name exactly.
        holder.selectionIcon.setVisibility(downloadedPaths.contains(items.get(position).getPath()) ? View.GONE : View.VISIBLE);

        // The position is stored as a string and parsed back in onClick.
        holder.rowLayout.setTag("" + position);
        holder.selectionIcon.setTag("" + position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Its fields are filled in by onCreateViewHolder after construction.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rowLayout;
        ImageView thumbnail;
        ImageView selectionIcon;

        public ViewHolder(View mainGroup) {
            super(mainGroup);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder always builds this ViewHolder type, so the cast holds.
        bindItem(position, (ViewHolder) viewHolder);
    }

    /**
     * This replaces the whole list. Elements are copied into the adapter's own list, so later
     * changes to the caller's list are not seen. Empty data empties the grid.
     */
    public void setItems(ArrayList<DataResult> data) {
        items.clear();
        items.addAll(data);
        itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Copies the file names. The rebind that follows hides the icon of each item now found in the
     * list.
     */
    public void setDownloadedPaths(ArrayList<String> downloadedPaths) {
        this.downloadedPaths.clear();
        this.downloadedPaths.addAll(downloadedPaths);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view return before notifyDataSetChanged.
        switch (view.getId()) {
            // A row tap only informs: it shows a Toast for an item already downloaded, and does
            // nothing for an item not yet downloaded.
            case R.id.fl_row:
                int position = Integer.parseInt(view.getTag() + "");

                if (downloadedPaths.contains(items.get(position).getPath()))
                    Toast.makeText(context, "Already downloaded", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivselection:
                position = Integer.parseInt(view.getTag() + "");

                // Only items missing from downloadedPaths start a download. For items already
                // present, a Toast is shown instead.
                if (!downloadedPaths.contains(items.get(position).getPath())) {
                    // Full-size files use the same URL with "_Thumb" removed, e.g.
                    // ".../WaterColor_Thumb/Brush/" becomes ".../WaterColor/Brush/". context must
                    // be a SENAWaterPackActivity for the cast. In the 3D pair, only the overlay
                    // call passes true.
                    if (category.equals("3D")) {
                        // 3D items come with a separate overlay image that is downloaded as well
                        String overlayName = items.get(position).getPath();
                        // This swaps the last extension, e.g. "rose.png" becomes
                        // "rose_overlay.png". The path must contain a dot, or substring throws.
                        String overlayImg = overlayName.substring(0, overlayName.lastIndexOf(".")) + "_overlay.png";
                        ((SENAWaterPackActivity) context).downloadWatercolor(position, baseUrl.replace("_Thumb", "") + items.get(position).getPath(), items.get(position).getPath(), category, false);
                        ((SENAWaterPackActivity) context).downloadWatercolor(position, baseUrl.replace("_Thumb", "") + overlayImg, overlayImg, category, true);
                    } else {
                        ((SENAWaterPackActivity) context).downloadWatercolor(position, baseUrl.replace("_Thumb", "") + items.get(position).getPath(), items.get(position).getPath(), category, true);
                    }

                } else
                    Toast.makeText(context, "Already downloaded", Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        // downloadedPaths is not changed here, so icons change only after setDownloadedPaths is
        // called.
        notifyDataSetChanged();
    }
}
