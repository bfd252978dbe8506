/*
 * Fills the editor's menu strip. setItems copies the icon file names and labels, each bind decodes
 * an icon from assets and sets its label, and a tap turns the row's icon name into a key for the
 * editor activity. The row position travels from onBindViewHolder to onClick in the LinearLayout's
 * tag. The host context must be a SENAPhotoEditorActivity for the cast in onClick.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAPhotoEditorActivity;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Backs the editor's main menu row. icons and labels are parallel lists: the icon file is read
 * from assets/mainmenu/ and its name without ".png" is the key handed to onMenuIconSelected.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    private ArrayList<String> icons = new ArrayList<>();
    /**
     * Must be at least as long as icons: the item count comes from icons alone, so a shorter
     * labels list makes labels.get throw.
     */
    private ArrayList<String> labels = new ArrayList<>();
    Context context;

    public MainMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_main_menu, viewGroup, false);
        MainMenuViewHolder viewHolder = new MainMenuViewHolder(row);
        viewHolder.layout = (LinearLayout) row.findViewById(R.id.llrow);
        viewHolder.imageView = (ImageView) row.findViewById(R.id.ivview);
        viewHolder.label = (TextView) row.findViewById(R.id.tv_label);
        // The listener sits on the LinearLayout, so onClick reads that view's tag.
        viewHolder.layout.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainMenuViewHolder viewHolder = (MainMenuViewHolder) holder;
        try {
            // A new Drawable is decoded from the asset stream on every bind, including rebinds of
            // the same row.
            viewHolder.imageView.setImageDrawable(Drawable.createFromStream(context.getAssets().open("mainmenu/" + icons.get(position)), null));
        } catch (IOException e) {
            // A missing asset is only logged. The row keeps whatever image the recycled view last
            // showed, while its label and tag are still updated.
            e.printStackTrace();
        }
        viewHolder.label.setText(labels.get(position));
        // Stored as a String, because onClick parses it back with Integer.parseInt.
        viewHolder.layout.setTag(position + "");
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onClick(View view) {
        // For an icon "text.png" the key is "text". replace removes every ".png" in the name, not
        // just the one at the end.
        int position = Integer.parseInt(view.getTag() + "");
        ((SENAPhotoEditorActivity) context).onMenuIconSelected(icons.get(position).replace(".png", ""));
    }

    public static class MainMenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView imageView;
        TextView label;

        public MainMenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both lists are copied, so the caller may reuse its own. They must be passed in matching
     * order, because icon i is shown with label i.
     */
    public void setItems(ArrayList<String> icons, ArrayList<String> labels) {
        this.icons.clear();
        this.icons.addAll(icons);
        this.labels.clear();
        this.labels.addAll(labels);
        notifyDataSetChanged();
    }
}
