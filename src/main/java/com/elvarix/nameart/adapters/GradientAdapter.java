/*
 * Draws one gradient swatch per color string and reports the tapped swatch to the host editor.
 * Each bind gives the swatch a PaintDrawable whose ShaderFactory builds the shader when the
 * drawable is sized, so the gradient always spans the swatch's current width and height. Type and
 * direction are adapter fields, read both at resize time and at click time. The setters change
 * them for every row at once and trigger the rebind that installs new factories.
 */
package com.elvarix.nameart.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAAddTextActivityy;
import com.elvarix.nameart.SENAPhotoEditorActivity;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.view.SquareRelativeLayout;

/**
 * Backs the gradient swatch list, with one swatch per gradient string. The type ("Linear" or
 * "Radial") and direction ("Horizontal" or "Vertical") choose the shader. Clicks are routed to
 * the hosting SENAPhotoEditorActivity or SENAAddTextActivityy.
 */
public class GradientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The class of the host decides which applyGradient is called on a click.
     */
    Context context;
    /**
     * One entry per swatch. Each entry is a space-separated list of color strings that
     * Color.parseColor accepts, such as "#RRGGBB".
     */
    private String[] gradients;
    private String[] colorStrings;
    private int[] colors = new int[0];
    private String gradientDirection;
    private String gradientType;

    /**
     * The gradients array is kept by reference, so changes the caller makes to its elements show
     * up on the next bind.
     */
    public GradientAdapter(Context context, String[] gradients,String defaultType, String type, String gradientDirection) {
        this.context = context;
        this.gradients = gradients;

        this.gradientType = type;
        this.gradientDirection = gradientDirection;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with ApplicationLoader.context rather than the host context, unattached, so
        // that RecyclerView can add the row itself.
        View itemView = LayoutInflater.from(ApplicationLoader.context).inflate(R.layout.item_colors, viewGroup, false);
        GradientViewHolder viewHolder = new GradientViewHolder(itemView);
        viewHolder.layout = (SquareRelativeLayout) itemView.findViewById(R.id.rl_color);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGradient(position, (GradientViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        // The array is only assigned in the constructor, so the number of swatches is fixed once
        // the adapter exists.
        return gradients.length;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so any holder can be reused for any gradient.
        return 0;
    }

    /**
     * position and holder are final so that the anonymous factory and click listener can capture
     * them. Both keep the position from bind time, and a rebind replaces both with new ones.
     */
    private void bindGradient(final int position, final GradientViewHolder holder) {

        // each gradient entry is a space separated list of colors
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            // Runs whenever the drawable's size changes, so the colors are parsed again for each
            // resize. For example, "#FF0000 #0000FF" yields two colors. A doubled space yields an
            // empty token, which Color.parseColor rejects with an exception.
            @Override
            public Shader resize(int width, int height) {
                colorStrings = new String[0];
                // These fields are shared by all rows and hold whichever row resized last. The
                // shader built below uses them right away.
                colorStrings = gradients[position].split(" ");
                colors = new int[0];
                colors = new int[colorStrings.length];
                // With "#FF0000 #00FF00 #0000FF", colors becomes three ints in the order they were
                // written.
                for(int i=0;i<colorStrings.length;i++){
                    colors[i] = Color.parseColor(colorStrings[i]);
                }

                Shader linearGradient = null;
                // Any other type, or a Linear type with another direction, ends up returning null,
                // so the swatch gets no gradient. LinearGradient needs at least two colors.
                if(gradientType == "Linear") {
                    // The horizontal line runs from x = 0 to the swatch width along y = 0.
                    // positions is null, so the colors are spread evenly: three colors land at 0,
                    // half and full width.
                    if (gradientDirection == "Horizontal")
                        return new LinearGradient(0, 0, holder.layout.getWidth(), 0,
                                colors, null, Shader.TileMode.CLAMP);
                    // The vertical line runs down the swatch height instead. CLAMP repeats the end
                    // colors beyond either end of the line.
                    if (gradientDirection == "Vertical")
                        return new LinearGradient(0, 0, 0, holder.layout.getHeight(),
                                colors, null, Shader.TileMode.CLAMP);
                }else if(gradientType == "Radial"){
                    // The centre is the middle of the swatch and the radius is the full width. In
                    // a 100 px square, the centre is (50, 50) and the radius 100 reaches past the
                    // edges, where MIRROR reflects the colors. The radius must be above zero.
                    return new RadialGradient( (holder.layout.getWidth()/2), (holder.layout.getHeight()/2), holder.layout.getWidth(),colors, null, Shader.TileMode.MIRROR);

                }
                return linearGradient;

            }
        };
        // PaintDrawable is a ShapeDrawable, so the shader factory is called with its bounds
        // whenever they change, including the first layout.
        PaintDrawable paint = new PaintDrawable();
        // A plain rectangle, so the shader fills the whole swatch with no rounded corners.
        paint.setShape(new RectShape());
        paint.setShaderFactory(shaderFactory);
        // Replaces whatever drawable a recycled holder showed for its previous row.
        holder.layout.setBackgroundDrawable(paint);

        // Sends the raw gradient string and its position, together with the type and direction
        // current at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof SENAPhotoEditorActivity) ((SENAPhotoEditorActivity)context).applyGradient(gradientType,gradientDirection,gradients[position],position);
                else ((SENAAddTextActivityy)context).applyGradient(gradientType,gradientDirection,gradients[position],position);
            }
        });

    }

    /**
     * layout is filled in by onCreateViewHolder, not by this constructor.
     */
    public static class GradientViewHolder extends RecyclerView.ViewHolder {
        SquareRelativeLayout layout;
        public GradientViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Rebinding gives every swatch a new shader factory that reads the updated type. The same
     * applies to the direction below.
     */
    public void setGradientType(String gradientType) {
        this.gradientType = gradientType;
        notifyDataSetChanged();
    }

    public void setGradientDirection(String gradientDirection) {
        this.gradientDirection = gradientDirection;
        notifyDataSetChanged();
    }
}
