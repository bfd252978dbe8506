/*
 * Shows one row per key. Each key is both a string resource id for the row's label and the lookup
 * key into SizePresets.sizes. Binding shows only the first two fields of the preset, while a tap
 * parses all four and passes them on. Both split the same "x"-separated string, so every preset
 * needs four integer fields.
 */
package com.elvarix.nameart.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvarix.nameart.R;
import com.elvarix.nameart.SENASizeOptionsActivity;
import com.elvarix.nameart.utility.SizePresets;

import java.util.ArrayList;

/**
 * Lists the size presets by their labels. A tap opens the editor with the preset's
 * "width x height x ratioW x ratioH".
 */
public class SizeOptionsAdapter extends RecyclerView.Adapter<SizeOptionsAdapter.SizeViewHolder> {
    private final SENASizeOptionsActivity activity;
    /**
     * The caller's list is stored as is, not copied.
     */
    private final ArrayList<Integer> keys;

    public SizeOptionsAdapter(SENASizeOptionsActivity activity, ArrayList<Integer> keys) {
        this.activity = activity;
        this.keys = keys;
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SizeViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_size_option, parent, false));
    }

    @Override
    public void onBindViewHolder(SizeViewHolder holder, int position) {
        int key = keys.get(position);
        // A preset "1080x1920x9x16" is shown as "1080 x 1920".
        String[] size = SizePresets.sizes.get(key).split("x");
        // key is passed to getString, so it must be a string resource id.
        holder.name.setText(activity.getString(key));
        holder.size.setText(size[0] + " x " + size[1]);
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    class SizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView size;

        SizeViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_size_name);
            size = (TextView) itemView.findViewById(R.id.tv_size_value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's place after any list updates, not its place at
            // bind time.
            int position = getAdapterPosition();
            // The preset is split again here rather than kept from bind. "1080x1920x9x16" gives
            // 1080, 1920, 9 and 16, and any field that is not a plain integer makes parseInt
            // throw.
            String[] size = SizePresets.sizes.get(keys.get(position)).split("x");
            // openEditor takes a one-based position.
            activity.openEditor(position + 1, Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                    Integer.parseInt(size[2]), Integer.parseInt(size[3]));
        }
    }
}
