/*
 * Shows a list of menu icons read from the assets folder "addtextmenu" and reports a tapped icon
 * to SENAAddTextActivityy. setData fills two parallel lists, normal and pressed image names, which
 * are paired by index, so they must match in length and order. Binding sets each row's background
 * from one pair and stores the row's position as a string tag. One click listener, shared by every
 * row, reads that tag back to find the item.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAAddTextActivityy;
import com.elvarix.nameart.utility.ApplicationLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddTextMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    /**
     * Set to the size of the normal list in setData; the row count itself is taken from
     * normalImages.
     */
    int itemCount = 0;
    /**
     * File names under assets/addtextmenu; the entry at index i is paired with pressedImages at
     * index i.
     */
    private ArrayList<String> normalImages = new ArrayList<>();
    private ArrayList<String> pressedImages = new ArrayList<>();
    /**
     * Must be a SENAAddTextActivityy, because onClick casts it to that type.
     */
    Context context;

    public AddTextMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflation uses the application-wide context, not the adapter's context.
        View menuListItem = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout
                .item_menu_list, viewGroup, false);
        AddTextMenuViewHolder viewHolder = new AddTextMenuViewHolder(menuListItem);
        viewHolder.layout = (LinearLayout) menuListItem.findViewById(R.id.llrow);
        viewHolder.imageView = (ImageView) menuListItem.findViewById(R.id.ivview);
        // The adapter is the listener for every row; the tag set at bind time tells which item was
        // tapped.
        viewHolder.layout.setOnClickListener(this);
        return viewHolder;
    }

    private void bindItem(int i, AddTextMenuViewHolder holder) {

        try {
            // A missing asset throws IOException, which the catch below logs. The row then keeps
            // whatever background it had before.
            InputStream normalStream = context.getAssets().open("addtextmenu/"+normalImages.get(i));
            Drawable normalIcon = Drawable.createFromStream(normalStream, null);
            normalStream.close();

            InputStream touchStream = context.getAssets().open("addtextmenu/"+pressedImages.get(i));
            Drawable touchIcon = Drawable.createFromStream(touchStream, null);
            touchStream.close();

            StateListDrawable stateListDrawable = new StateListDrawable();
            // State sets are matched in the order they were added. The empty set matches any
            // state, so it has to come last as the fallback.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, touchIcon);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, touchIcon);
            stateListDrawable.addState(new int[]{}, normalIcon);

            holder.imageView.setBackgroundDrawable(stateListDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set outside the try, so a row whose images failed to load still has a tag that onClick
        // can parse.
        holder.layout.setTag(i + "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(position, (AddTextMenuViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return normalImages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llrow) {
            // The tag holds the position as text, so "3" parses back to 3. The file name then
            // loses every ".png", so "shadow.png" is passed as "shadow".
            int position = Integer.parseInt(view.getTag() + "");
            ((SENAAddTextActivityy) context).showMenu(normalImages.get(position).replace(".png",""));
            // Rebinds every row after a tap.
            notifyDataSetChanged();
        }
    }

    public static class AddTextMenuViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        ImageView imageView;

        public AddTextMenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Copies both lists into the adapter's own lists. Binding reads pressed at every index of
     * normal, so a shorter pressed list throws IndexOutOfBoundsException.
     */
    public void setData(ArrayList<String> normal,ArrayList<String> pressed) {
        normalImages.clear();
        normalImages.addAll(normal);

        pressedImages.clear();
        pressedImages.addAll(pressed);
        itemCount = normal.size();
        // Asks for a full rebind of all rows.
        notifyDataSetChanged();
    }

}
