/*
 * Shows one editable text sticker as a RelativeLayout: a text view over a background image view,
 * framed by four border image views. Each setter updates the child views and also stores the value
 * in a field. getTextInfo can then copy the sticker into a TextInfo, and setTextInfo replays a
 * TextInfo through the same setters. A background is either a solid colour or an asset image tiled
 * to the sticker's size, and setting one resets the other's field. Text can carry an asset image
 * as a shader.
 */
package com.velraren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvarix.nameart.R;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint({"NewApi"})
public class TextStickerView extends RelativeLayout {
    // Played on the text view when the border switches from hidden to shown.
    Animation borderShowAnimation;
    // Played on the text view on every setText call.
    Animation textChangeAnimation;
    private ImageView backgroundView;
    private int bgAlpha;
    private int bgColor;
    private String bgDrawable;
    private Context context;
    private ImageView borderBottomView;
    private ImageView borderLeftView;
    private ImageView borderRightView;
    private ImageView borderTopView;
    private String fontName;
    private String text;
    // Records the last requested border state; getBorderVisibility returns this rather than asking
    // the views.
    private boolean borderVisible;
    private float rotation;
    private int height;
    private int width;
    private String textGradient;
    private StickerTextView textView;
    private int textAlpha;
    private int textColor;
    private int shadowColor;
    private int shadowProgress;

    protected TextStickerView() {
        super(null);
    }

    // Returns null when the asset cannot be opened; decodeStream also yields null for data it
    // cannot decode, so callers must check for null.
    public static Bitmap loadBitmapFromAssets(Context context, String filename) {
        AssetManager assets = context.getAssets();
        try {
            InputStream inputStream = assets.open(filename);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    // Fills a bitmap of the given size by repeating an asset image.
    private Bitmap createTiledBitmap(Context context, String tiledImageFile, int targetWidth, int targetHeight) {
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        Paint paint = new Paint();
        // A tile asset that cannot be opened returns null, which setBgDrawable checks for.
        Bitmap tile = loadBitmapFromAssets(context, tiledImageFile);
        if (tile == null) {
            return null;
        }
        // REPEAT on both axes tiles the image. For example, a 50×50 tile drawn into 200×100 gives
        // four columns by two rows of copies.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        // At four bytes per pixel, a 200×100 target takes 80,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(rect, paint);
        return bitmap;
    }

    // Converts with the system display density, and the cast truncates. For example, 100 dp at
    // density 2.0 gives 200 px, while 3 dp at density 1.5 gives 4.5, truncated to 4.
    public int dpToPx(Context context, int dp) {
        context.getResources();
        return (int) (((float) dp) * Resources.getSystem().getDisplayMetrics().density);
    }

    public boolean getBorderVisibility() {
        return this.borderVisible;
    }

    public String getText() {
        // Reads the text view itself rather than the text field.
        return this.textView.getText().toString();
    }

    // Position and rotation come from the view's own getX, getY and getRotation; all other values
    // come from the stored fields.
    public TextInfo getTextInfo() {
        TextInfo textInfo = new TextInfo();
        textInfo.setX(getX());
        textInfo.setY(getY());
        textInfo.setWidth(this.width);
        textInfo.setHeight(this.height);
        textInfo.setText(this.text);
        textInfo.setFontName(this.fontName);
        textInfo.setTextColor(this.textColor);
        textInfo.setTextAlpha(this.textAlpha);
        textInfo.setShadowColor(this.shadowColor);
        textInfo.setShadowProgress(this.shadowProgress);
        textInfo.setBgColor(this.bgColor);
        textInfo.setBgDrawable(this.bgDrawable);
        textInfo.setTextGradient(this.textGradient);
        textInfo.setBgAlpha(this.bgAlpha);
        textInfo.setRotation(getRotation());
        return textInfo;
    }

    public void setBgAlpha(int progress) {
        // Maps 0–255 to the view's 0–1 alpha; for example, 128 becomes about 0.502.
        this.backgroundView.setAlpha(((float) progress) / 255.0f);
        this.bgAlpha = progress;
    }

    public void setBgColor(int bgColor) {
        // A colour replaces any image: the name is reset to "0" and setImageResource(0) clears the
        // drawn image.
        this.bgDrawable = "0";
        this.bgColor = bgColor;
        this.backgroundView.setImageResource(0);
        this.backgroundView.setBackgroundColor(bgColor);
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
        // An image replaces any colour: bgColor becomes 0, and the setBackgroundColor at the end
        // therefore makes the background transparent.
        this.bgColor = 0;
        if (bgDrawable.equals("0")) {
            this.backgroundView.setImageBitmap(null);
        } else {
            // Width and height are treated as dp here; for example, a width of 100 at density 3.0
            // yields a 300-pixel-wide tiled bitmap.
            Bitmap tiledBitmap = createTiledBitmap(this.context, bgDrawable, dpToPx(this.context, this.width), dpToPx(this.context, this.height));
            // If the tile fails to load, the previous image stays on screen while bgDrawable
            // already holds the new name.
            if (tiledBitmap != null) {
                this.backgroundView.setImageBitmap(tiledBitmap);
            }
        }
        this.backgroundView.setBackgroundColor(this.bgColor);
    }

    public void setBorderVisibility(boolean visible) {
        this.borderVisible = visible;
        if (!visible) {
            this.borderTopView.setVisibility(View.GONE);
            this.borderRightView.setVisibility(View.GONE);
            this.borderBottomView.setVisibility(View.GONE);
            this.borderLeftView.setVisibility(View.GONE);
            // Hiding also removes the grey frame drawable from the layout itself.
            setBackgroundResource(0);
        } else if (this.borderTopView.getVisibility() != View.VISIBLE) {
            this.borderTopView.setVisibility(View.VISIBLE);
            this.borderRightView.setVisibility(View.VISIBLE);
            this.borderBottomView.setVisibility(View.VISIBLE);
            this.borderLeftView.setVisibility(View.VISIBLE);
            setBackgroundResource(R.drawable.velraren_border_gray);
            this.textView.startAnimation(this.borderShowAnimation);
        }
    }

    public void setText(String text) {
        this.textView.setText(text);
        this.text = text;
        // The animation also runs when setTextInfo restores a sticker.
        this.textView.startAnimation(this.textChangeAnimation);
    }

    public void setTextAlpha(int progress) {
        // Maps 0–100 to 0–1 alpha; for example, 50 becomes 0.5.
        this.textView.setAlpha(((float) progress) / 100.0f);
        this.textAlpha = progress;
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
        this.textColor = color;
    }

    public void setTextFont(String textFont) {
        try {
            this.textView.setTypeface(Typeface.createFromAsset(this.context.getAssets(), textFont));
            // fontName changes only when the typeface loads; on failure the old font and name both
            // stay.
            this.fontName = textFont;
        } catch (Exception e) {
        }
    }

    // Copies every value into the fields first, then reapplies them through the setters, which
    // write the same values back into the fields.
    public void setTextInfo(TextInfo textInfo) {
        this.width = textInfo.getWidth();
        this.height = textInfo.getHeight();
        this.text = textInfo.getText();
        this.fontName = textInfo.getFontName();
        this.textColor = textInfo.getTextColor();
        this.textAlpha = textInfo.getTextAlpha();
        this.shadowColor = textInfo.getShadowColor();
        this.shadowProgress = textInfo.getShadowProgress();
        this.bgColor = textInfo.getBgColor();
        this.bgDrawable = textInfo.getBgDrawable();
        this.textGradient = textInfo.getTextGradient();
        this.bgAlpha = textInfo.getBgAlpha();
        this.rotation = textInfo.getRotation();
        setX(textInfo.getX());
        setY(textInfo.getY());
        setText(this.text);
        setTextFont(this.fontName);
        setTextColor(this.textColor);
        setTextAlpha(this.textAlpha);
        setTextShadowColor(this.shadowColor);
        setTextShadowProg(this.shadowProgress);
        // If a TextInfo has both a non-zero colour and an image name, setBgColor resets bgDrawable
        // to "0". The check below then clears the image, so the colour wins.
        if (this.bgColor != 0) {
            setBgColor(this.bgColor);
        } else {
            this.backgroundView.setBackgroundColor(0);
        }
        if (this.bgDrawable.equals("0")) {
            this.backgroundView.setImageBitmap(null);
        } else {
            setBgDrawable(this.bgDrawable);
        }
        setTextGradient(this.textGradient);
        setBgAlpha(this.bgAlpha);
        // Restored through View.setRotation, the same source getTextInfo reads from.
        setRotation(this.rotation);
        // Writes into the existing layout params, so the view must already have some; the width
        // and height are stored as given.
        getLayoutParams().width = this.width;
        getLayoutParams().height = this.height;
    }

    public void setTextShadowColor(int color) {
        this.shadowColor = color;
        // Both shadow setters pass the stored radius and colour together, so the order they are
        // called in does not matter; the zero offsets centre the shadow around the glyphs.
        this.textView.setShadowLayer((float) this.shadowProgress, 0.0f, 0.0f, this.shadowColor);
    }

    public void setTextShadowProg(int progress) {
        this.shadowProgress = progress;
        this.textView.setShadowLayer((float) this.shadowProgress, 0.0f, 0.0f, this.shadowColor);
    }

    // Applies an asset image as a shader on the text paint; "0" clears it.
    public void setTextGradient(String gradientName) {
        Shader shader = null;
        if (gradientName.equals("0")) {
            this.textView.getPaint().setShader(shader);
            return;
        }
        Bitmap shaderBitmap = loadBitmapFromAssets(getContext(), gradientName);
        // An asset that cannot be opened clears the shader, as "0" does.
        if (shaderBitmap == null) {
            this.textView.getPaint().setShader(shader);
            return;
        }
        // Names starting with "text" tile on both axes. Other images repeat horizontally and clamp
        // vertically, so their last pixel row stretches down past the image height.
        if (gradientName.startsWith("text")) {
            shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        } else {
            shader = new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        }
        // Clearing the shader with "0" does not restore the previous layer type.
        this.textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.textView.getPaint().setShader(shader);
    }
}
