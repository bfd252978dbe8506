/*
 * Fills a RecyclerView with one row per DataResult, loading each image from baseUrl plus the
 * item's path and stretching it to fill the view. Rows whose path is in the downloaded list hide
 * their selection view. setItems and setDownloaded each replace their list by copying and then
 * redraw every row. bindItem tags both clickable views with the row position, and onClick parses
 * that tag to find the item. A tap on the selection view of an item not yet downloaded calls
 * downloadFrame on the hosting SENAFramePackActivity with the download address and the path.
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
import com.elvarix.nameart.pack.SENAFramePackActivity;
import com.elvarix.nameart.utility.ApplicationLoader;

import java.util.ArrayList;

public class FramePackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Updated by setItems, but getItemCount reports items.size() directly.
     */
    int itemCount = 0;
    private ArrayList<DataResult> items = new ArrayList();
    /**
     * Each entry is compared with getPath() by exact string equality.
     */
    ArrayList<String> downloaded = new ArrayList();
    /**
     * Cast to SENAFramePackActivity when a selection view is tapped, so that tap needs that
     * activity as context.
     */
    Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout rowView;
        ImageView selectionView;
        ImageView thumbView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Used as is for the image address, and with every "_Thumb" removed for the download address.
     */
    String baseUrl;
    public FramePackAdapter(Context context,String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    private void bindItem(int position, ViewHolder holder) {

        // The address is plain concatenation, so "f_Thumb/" with "gold.png" loads
        // "f_Thumb/gold.png".
        Glide.with(this.context).load(baseUrl + items.get(position).getPath()).into(holder.thumbView);

        if (downloaded.contains(items.get(position).getPath())) {
            // Both branches run so recycled rows never keep
            // a stale marker.
            holder.selectionView.setVisibility(View.GONE);
        } else {
            holder.selectionView.setVisibility(View.VISIBLE);
        }
        // These tags hold the position as decimal text, because onClick parses them with
        // Integer.parseInt.
        holder.rowView.setTag("" + position);
        holder.selectionView.setTag("" + position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (ViewHolder) holder);
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's.
     */
    public void setItems(ArrayList<DataResult> items) {
        this.items.clear();
        this.items.addAll(items);
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.item_list_sticker_pack, viewGroup, false);
        ViewHolder myholder = new ViewHolder(view);
        myholder.rowView = (FrameLayout) view.findViewById(R.id.fl_row);
        myholder.thumbView = (ImageView) view.findViewById(R.id.ivview);
        myholder.selectionView = (ImageView) view.findViewById(R.id.ivselection);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        myholder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
        myholder.selectionView.setOnClickListener(this);
        myholder.rowView.setOnClickListener(this);
        return myholder;
    }

    /**
     * Redraws all rows so that each marker matches the new list.
     */
    public void setDownloaded(ArrayList<String> downloaded) {
        this.downloaded.clear();
        this.downloaded.addAll(downloaded);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // An unhandled id returns before notifyDataSetChanged.
        switch (v.getId()) {
            case R.id.fl_row:
                // On a downloaded item a row tap gives a toast; otherwise it only leads to the
                // redraw.
                int pos = Integer.parseInt("" + v.getTag());
                if (this.downloaded.contains(this.items.get(pos).getPath())) {
                    Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case R.id.ivselection:
                int position = Integer.parseInt("" + v.getTag());
                // "f_Thumb/" and "gold.png" give the download address "f/gold.png"; the raw path
                // is passed as the last argument.
                if (!this.downloaded.contains(this.items.get(position).getPath())) {
                    ((SENAFramePackActivity) this.context).downloadFrame(position,baseUrl.replace("_Thumb","")+ this.items.get(position).getPath(), this.items.get(position).getPath());
                    break;
                }
                Toast.makeText(this.context, "Already downloaded", Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        // The downloaded list is unchanged here, so a marker hides only once setDownloaded
        // includes the path.
        notifyDataSetChanged();
    }
}
