/*
 * Lets the user type text and style a live preview of it with a solid color, a gradient, an image
 * pattern, an emboss effect, a font and a drop shadow, then stores the result in the shared
 * TextStyle singleton. Each menu entry leads to showMenu, which shows the matching panel and fills
 * its list, and the public methods applyTypeface, applyGradient and onImageSelected turn a pick
 * from those lists into paint on previewText. Fields such as gradientType, flipDirection,
 * tileMode, effectType, patternEffect, gradientIndex, gradientColors and imagePath hold the
 * current choices, so any toggle or text edit can rebuild the shader from them. The done button
 * copies the shader, trimmed text and shadow into TextStyle and finishes; onCreate and onStart
 * read TextStyle back so an earlier typeface, shader and text reappear. Font and pattern pack
 * screens are started with request codes 28 and 27, and their return reloads the matching list.
 */
package com.elvarix.nameart;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarix.nameart.adapters.FontAdapter;
import com.elvarix.nameart.adapters.GradientAdapter;
import com.elvarix.nameart.adapters.PatternAdapter;
import com.elvarix.nameart.adapters.AddTextMenuAdapter;
import com.elvarix.nameart.pack.SENAFontPackActivity;
import com.elvarix.nameart.pack.SENAPatternPackActivity;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.InterstitialManager;
import com.elvarix.nameart.utility.TextStyle;
import com.elvarix.nameart.view.ColorPickerSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Implements AdClosedListener so that, when an interstitial shown from the font menu's close
 * button is dismissed, onAdClosed opens the font pack screen with the same request code 28 used on
 * the direct path.
 */
public class SENAAddTextActivityy extends AppCompatActivity implements InterstitialManager.AdClosedListener {

    private EditText inputField;
    private TextView previewText;
    /**
     * Decides in the text watcher whether typing also re-runs a gradient or pattern; the font
     * color picker sets it to "Color".
     */
    private String fillMode = "Color";
    /**
     * Blur radius for the shadow layer; seekbar_x sets it to progress + 5, so the default 10
     * matches a progress of 5.
     */
    private int shadowRadius = 10;
    /**
     * Used for both the x and y shadow offset, so the shadow always moves diagonally; seekbar_y
     * sets it to progress - 5, so 8 matches a progress of 13.
     */
    private int shadowOffset = 8;
    private int shadowColor = Color.BLACK;
    /**
     * Only consulted for linear gradients; anything other than "Horizontal" or "Vertical" falls
     * back to a vertical gradient in applyGradient.
     */
    private String flipDirection = "Horizontal";
    private String gradientType = "Linear";
    private String effectType = "Normal";
    /**
     * Horizontal tile mode of the pattern shader; the vertical mode is always MIRROR in
     * applyImageShader.
     */
    private Shader.TileMode tileMode = Shader.TileMode.REPEAT;
    private String patternEffect = "Normal";
    /**
     * Turns true once the shadow panel has been opened and decides at done whether the shadow
     * values are persisted or zeroed.
     */
    boolean shadowSelected = false;
    /**
     * Space separated color list of the last gradient applied; stays null until applyGradient runs
     * on a laid-out preview.
     */
    String gradientColors = null;
    /**
     * Path of the last pattern picked, either an asset name or a full storage path; null until
     * onImageSelected runs, and applyImageShader then does nothing.
     */
    String imagePath = null;
    /**
     * Key of the last menu passed to showMenu; the close button reads it to decide between the
     * font pack and the pattern pack.
     */
    String currentMenu = "back";
    /**
     * Position of the last gradient in R.array.Gradients; the gradient toggles re-apply
     * gradients[gradientIndex] with the new type, effect or direction.
     */
    int gradientIndex = 0;
    InterstitialManager adHelper;

    /**
     * The shadow offset, radius and color are kept in TextStyle. Without a shadow all three are
     * zeroed so an earlier shadow is not reapplied.
     */
    private void persistStyle(boolean shadow) {
        if (shadow) {
            TextStyle.getInstance().setShadowOffset(shadowOffset);
            TextStyle.getInstance().setShadowRadius(shadowRadius);
            TextStyle.getInstance().setShadowColor(shadowColor);
        } else {
            TextStyle.getInstance().setShadowOffset(0);
            TextStyle.getInstance().setShadowRadius(0);
            TextStyle.getInstance().setShadowColor(0);
        }
    }

    /**
     * Shows the menu strip as a horizontal list whose labels come from R.array.text_menu and icons
     * from R.array.text_menu1, handed to the adapter as two parallel lists.
     */
    private void setupTextMenu() {
        findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recyclerview_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        AddTextMenuAdapter adapter = new AddTextMenuAdapter(this);
        recyclerView.setAdapter(adapter);
        ArrayList<String> items = new ArrayList<>();
        String[] rawItems = getResources().getStringArray(R.array.text_menu);
        ArrayList<String> icons = new ArrayList<>();
        String[] rawIcons = getResources().getStringArray(R.array.text_menu1);
        if (rawItems != null) {
            Collections.addAll(items, rawItems);
        }
        Collections.addAll(icons, rawIcons);
        if (items != null) {
            adapter.setData(items, icons);
        }
    }

    /**
     * Returns the entries of an assets folder, or null when it is missing, empty or cannot be
     * listed, so callers must create the list themselves before adding downloaded files.
     */
    private ArrayList<String> listAssets(String assetPath) {
        try {
            String[] assets = getAssets().list(assetPath);
            if (assets == null || assets.length <= 0) {
                return null;
            }
            ArrayList<String> result = new ArrayList<>();
            Collections.addAll(result, assets);
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Rebuilds the font category tabs each time the font menu opens, loads the first category
     * right away and reloads the list using a tab's text whenever another tab is picked.
     */
    private void setupFontTabs() {
        TabLayout tabs = findViewById(R.id.tabs);
        // Old tabs are removed first because showMenu calls this on every visit to the font menu
        // and would otherwise add the categories again.
        if (tabs.getChildCount() > 0) {
            tabs.removeAllTabs();
        }
        String[] categories = getResources().getStringArray(R.array.Fonts_tabmenu);
        if (categories.length > 0) {
            for (String category : categories) {
                tabs.addTab(tabs.newTab().setText(category.toString()));
            }
        }
        // The first category is shown before any tab event, since adding tabs here is not relied
        // on to trigger onTabSelected.
        setupFontMenu(categories[0]);
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setupFontMenu(tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds the emboss mask filter for a mode and records it in TextStyle; Emboss lights from
     * direction (1, 5, 1) with ambient 0.8, specular 8 and blur 7, Deboss from (0, -1, 0.5) with
     * specular 13, and any other mode such as "Normal" returns and stores null, which removes the
     * filter from the paint.
     */
    private MaskFilter createMaskFilter(String mode) {
        EmbossMaskFilter filter = null;
        if (mode == "Emboss") {
            filter = new EmbossMaskFilter(new float[]{1.0f, 5.0f, 1.0f}, 0.8f, 8.0f, 7f);
            // The preview is moved to a software layer so the mask filter is drawn; choosing
            // "Normal" later leaves the layer type as it is.
            previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if (mode == "Deboss") {
            filter = new EmbossMaskFilter(new float[]{0f, -1f, 0.5f}, 0.8f, 13f, 7f);
            previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TextStyle.getInstance().setMaskFilter(filter);
        return filter;
    }

    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from the
     * focused view.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Paints the preview text with an image tile: the bitmap is read from a file or from the
     * assets, scaled to 250 by 250 pixels, and wrapped in a BitmapShader using tileMode across and
     * MIRROR down, with the patternEffect mask filter applied.
     */
    private void applyImageShader(String path) {
        if (path == null)
            return;
        Bitmap bmp;
        // The shadow layer is cleared so it does not show behind the pattern fill.
        previewText.getPaint().clearShadowLayer();
        // Downloaded patterns live in storage, bundled ones in the assets
        if (path.contains(AppUtils.storagePath)) {
            bmp = BitmapFactory.decodeFile(path);
        } else {
            bmp = loadBitmap(path);
        }
        // Scaling to a fixed 250 by 250 gives every pattern the same tile size whatever the source
        // resolution.
        bmp = Bitmap.createScaledBitmap(bmp, 250, 250, false);
        BitmapShader bitmapShader = new BitmapShader(bmp, tileMode, Shader.TileMode.MIRROR);
        previewText.getPaint().setMaskFilter(createMaskFilter(patternEffect));
        previewText.getPaint().setShader(bitmapShader);
        // Setting the text again makes the TextView draw with the new shader.
        previewText.setText(inputField.getText().toString());
    }

    /**
     * Builds the gradient grid with six columns and the linear or radial, normal or emboss and
     * horizontal or vertical toggles; every toggle updates its field, redraws its pair of buttons,
     * tells the adapter when the change affects its previews, and re-applies the last picked
     * gradient.
     */
    void setupGradientMenu() {
        final String[] gradients = getResources().getStringArray(R.array.Gradients);
        // The adapter is given the current type and direction so its previews match what the
        // preview text will show.
        final GradientAdapter adapter = new GradientAdapter(this, gradients, "Clamp", gradientType, flipDirection);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.rl_gradient).setVisibility(View.VISIBLE);


        final ImageButton linear = findViewById(R.id.ivbtn_linear);
        final ImageButton radial = findViewById(R.id.ivbtn_radial);

        // The flip row is shown only for linear gradients, since radial gradients ignore
        // direction.
        if (gradientType.equals("Linear")) {
            findViewById(R.id.ll_flip).setVisibility(View.VISIBLE);
            linear.setImageResource(R.drawable.sw_linear_press);
            radial.setImageResource(R.drawable.sw_radial_unpress);
        } else {
            findViewById(R.id.ll_flip).setVisibility(View.GONE);
            linear.setImageResource(R.drawable.sw_linear_unpress);
            radial.setImageResource(R.drawable.sw_radial_press);
        }
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gradientType = "Linear";
                linear.setImageResource(R.drawable.sw_linear_press);
                radial.setImageResource(R.drawable.sw_radial_unpress);
                findViewById(R.id.ll_flip).setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setGradientType(gradientType);
                }
                // Re-applies gradients[gradientIndex], so until a gradient has been picked this
                // uses index 0 of the array.
                applyGradient(gradientType, flipDirection, gradients[gradientIndex], gradientIndex);
            }
        });

        radial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gradientType = "Radial";
                linear.setImageResource(R.drawable.sw_linear_unpress);
                radial.setImageResource(R.drawable.sw_radial_press);
                findViewById(R.id.ll_flip).setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setGradientType(gradientType);
                }
                applyGradient(gradientType, flipDirection, gradients[gradientIndex], gradientIndex);
            }
        });

        // These two buttons set effectType, which applyGradient passes to createMaskFilter.
        final ImageButton normal = findViewById(R.id.ivbtn_normal);
        final ImageButton emboss = findViewById(R.id.ivbtn_emboss);

        if (effectType.equals("Normal")) {
            normal.setImageResource(R.drawable.sw_normal_press);
            emboss.setImageResource(R.drawable.sw_emboss_unpress);
        } else {
            normal.setImageResource(R.drawable.sw_normal_unpress);
            emboss.setImageResource(R.drawable.sw_emboss_press);
        }

        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectType = "Normal";
                normal.setImageResource(R.drawable.sw_normal_press);
                emboss.setImageResource(R.drawable.sw_emboss_unpress);
                applyGradient(gradientType, flipDirection, gradients[gradientIndex], gradientIndex);
            }
        });

        emboss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                effectType = "Emboss";
                normal.setImageResource(R.drawable.sw_normal_unpress);
                emboss.setImageResource(R.drawable.sw_emboss_press);
                applyGradient(gradientType, flipDirection, gradients[gradientIndex], gradientIndex);
            }
        });

        final ImageButton horizontal = findViewById(R.id.ivbtn_hflip);
        final ImageButton vertical = findViewById(R.id.ivbtn_vflip);

        if (flipDirection.equals("Horizontal")) {
            horizontal.setImageResource(R.drawable.sw_horizontal_press);
            vertical.setImageResource(R.drawable.sw_vertical_unpress);
        } else {
            horizontal.setImageResource(R.drawable.sw_horizontal_unpress);
            vertical.setImageResource(R.drawable.sw_vertical_press);
        }
        horizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipDirection = "Horizontal";
                horizontal.setImageResource(R.drawable.sw_horizontal_press);
                vertical.setImageResource(R.drawable.sw_vertical_unpress);
                if (adapter != null) {
                    adapter.setGradientDirection(flipDirection);
                }
                applyGradient(gradientType, flipDirection, gradients[gradientIndex], gradientIndex);
            }
        });
        vertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flipDirection = "Vertical";
                horizontal.setImageResource(R.drawable.sw_horizontal_unpress);
                vertical.setImageResource(R.drawable.sw_vertical_press);
                if (adapter != null) {
                    adapter.setGradientDirection(flipDirection);
                }
                applyGradient(gradientType, flipDirection, gradients[gradientIndex], gradientIndex);
            }
        });
    }

    /**
     * Animates the bottom menu's layout height from one pixel value to another over 300 ms,
     * setting the height and calling requestLayout on every frame so the panel resizes as it goes.
     */
    void animateBottomMenu(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                findViewById(R.id.bottom_menu).getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                findViewById(R.id.bottom_menu).requestLayout();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Remembers the chosen pattern so tile mode, effect and text changes can re-apply it, then
     * paints it at once.
     */
    public void onImageSelected(int index, String item) {
        imagePath = item;
        applyImageShader(item);
    }

    /**
     * Places the view two times dpToPx(250) below its resting place, makes it visible, then slides
     * it back to 0 after a 300 ms delay over 400 ms with a slight overshoot.
     */
    void showBottomMenu(final View view) {
        view.setTranslationY(AppUtils.dpToPx(250.0f) * 2);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setInterpolator(new OvershootInterpolator(1))
                .setStartDelay(300).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Records the menu key and, for each known key, sets which parts of the bottom panel are
     * visible before building that panel's content and sliding the panel in; an unknown key
     * returns after currentMenu has been updated, without showing the panel.
     */
    public void showMenu(String from) {
        currentMenu = from;
        if (from.equals("fonticon")) {
            hideKeyboard();
            findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
            findViewById(R.id.colorpickerfont).setVisibility(View.GONE);
            findViewById(R.id.ll_shadow).setVisibility(View.GONE);
            // Font tabs are rebuilt on every visit so the list shows the first category again.
            setupFontTabs();
            findViewById(R.id.ll_flip).setVisibility(View.GONE);
            findViewById(R.id.rl_gradient).setVisibility(View.GONE);
        } else if (from.equals("coloricon")) {
            hideKeyboard();
            findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.INVISIBLE);
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.colorpickerfont).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_shadow).setVisibility(View.GONE);
            findViewById(R.id.ll_flip).setVisibility(View.GONE);
            findViewById(R.id.rl_gradient).setVisibility(View.GONE);
        } else if (from.equals("gradienticon")) {
            hideKeyboard();
            findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.INVISIBLE);
            findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
            findViewById(R.id.colorpickerfont).setVisibility(View.GONE);
            findViewById(R.id.ll_shadow).setVisibility(View.GONE);
            findViewById(R.id.ll_flip).setVisibility(View.GONE);
            findViewById(R.id.rl_gradient).setVisibility(View.GONE);
            // The gradient panel is hidden just above and then made visible again by
            // setupGradientMenu.
            setupGradientMenu();
        } else if (from.equals("patternicon")) {
            hideKeyboard();
            findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
            findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
            findViewById(R.id.colorpickerfont).setVisibility(View.GONE);
            findViewById(R.id.ll_shadow).setVisibility(View.GONE);
            findViewById(R.id.ll_flip).setVisibility(View.GONE);
            findViewById(R.id.rl_gradient).setVisibility(View.GONE);
            // setupPatternMenu also shows the gradient panel, whose buttons it rebinds as mirror
            // and repeat toggles.
            setupPatternMenu();
        } else if (from.equals("shadowicon")) {
            hideKeyboard();
            findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_close).setVisibility(View.INVISIBLE);
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.colorpickerfont).setVisibility(View.GONE);
            findViewById(R.id.ll_shadow).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_flip).setVisibility(View.GONE);
            findViewById(R.id.rl_gradient).setVisibility(View.GONE);
            // From here on, done will store the shadow values instead of zeroing them.
            shadowSelected = true;
        } else {
            return;
        }
        showBottomMenu(findViewById(R.id.bottom_menu));
    }

    /**
     * Builds a gradient shader for the preview from a space separated color list: "Linear" spans
     * the width for "Horizontal" or the height otherwise, "Radial" is centered on the view with a
     * radius of its full width, and the tile mode is always MIRROR.
     */
    public void applyGradient(String mode, String dir, String value, int index) {
        // Returns before recording anything while the preview has not been laid out, because the
        // shader geometry is taken from its size.
        if (previewText.getWidth() <= 0) {
            return;
        }
        // Index and colors are stored before the null check, so a null value also clears
        // gradientColors.
        gradientIndex = index;
        gradientColors = value;
        if (value == null) {
            return;
        }
        // Colors are given as a space separated list
        String[] colors = value.split(" ");
        if (colors.length > 0) {
            Shader gradient = null;
            Shader.TileMode tile = Shader.TileMode.MIRROR;
            int[] vals = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Each entry must be a color string that Color.parseColor accepts; for example
                // "#FF0000 #0000FF" gives two colors blended from red to blue.
                vals[i] = Color.parseColor(colors[i]);
            }
            if (mode == "Linear") {
                if (dir == "Horizontal") {
                    gradient = new LinearGradient(0, 0, previewText.getMeasuredWidth(), 0, vals, null, tile);
                } else if (dir == "Vertical") {
                    gradient = new LinearGradient(0, 0, 0, previewText.getHeight(), vals, null, tile);
                } else {
                    gradient = new LinearGradient(0, 0, 0, previewText.getHeight(), vals, null, tile);
                }
            } else if (mode == "Radial") {
                // For a 400 by 100 pixel preview the center is (200, 50) and the radius 400, so
                // the gradient reaches well past the text edges before mirroring.
                gradient = new RadialGradient(previewText.getWidth() / 2, previewText.getHeight() / 2, previewText.getWidth(), vals, null, tile);
            }
            // The mask filter comes from effectType, so switching between normal and emboss only
            // needs this method to run again.
            previewText.getPaint().setMaskFilter(createMaskFilter(effectType));
            previewText.getPaint().setShader(gradient);
            previewText.setText(inputField.getText().toString());
        }
    }

    /**
     * Fills a four column grid with the bundled pattern assets followed by .jpg files downloaded
     * into the storage Patterns folder, then binds the shared toggle buttons as mirror or repeat
     * tile mode and normal or emboss effect, each click re-applying the current pattern.
     */
    void setupPatternMenu() {
        PatternAdapter adapter = new PatternAdapter(this, "Patterns");
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        // Asset entries are names as listed in the assets folder, while downloaded ones get full
        // storage paths, which is the difference applyImageShader tests with
        // contains(storagePath).
        ArrayList<String> items = listAssets("Patterns");
        String path = AppUtils.storagePath + "Patterns";
        File dir = new File(path);
        if (dir.exists()) {
            String[] files = dir.list();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".jpg")) {
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(path + "/" + files[i]);
                    }
                }
            }
        }
        if (items != null) {
            adapter.setItems(items);
        }

        findViewById(R.id.rl_gradient).setVisibility(View.VISIBLE);


        // These are the same buttons as the gradient type toggles; the listeners set here replace
        // the gradient ones until setupGradientMenu binds them again.
        final ImageButton linear = findViewById(R.id.ivbtn_linear);
        final ImageButton radial = findViewById(R.id.ivbtn_radial);

        // The left button stands for MIRROR and the right for REPEAT, and the icons show whichever
        // tileMode is current.
        if (tileMode == Shader.TileMode.REPEAT) {
            linear.setImageResource(R.drawable.sw_mirror_unpress);
            radial.setImageResource(R.drawable.sw_repeat_press);
        } else {
            linear.setImageResource(R.drawable.sw_mirror_press);
            radial.setImageResource(R.drawable.sw_repeat_unpress);
        }
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tileMode = Shader.TileMode.MIRROR;
                linear.setImageResource(R.drawable.sw_mirror_press);
                radial.setImageResource(R.drawable.sw_repeat_unpress);
                applyImageShader(imagePath);
            }
        });

        radial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tileMode = Shader.TileMode.REPEAT;
                linear.setImageResource(R.drawable.sw_mirror_unpress);
                radial.setImageResource(R.drawable.sw_repeat_press);
                applyImageShader(imagePath);
            }
        });

        final ImageButton normal = findViewById(R.id.ivbtn_normal);
        final ImageButton emboss = findViewById(R.id.ivbtn_emboss);

        if (patternEffect.equals("Normal")) {
            normal.setImageResource(R.drawable.sw_normal_press);
            emboss.setImageResource(R.drawable.sw_emboss_unpress);
        } else {
            normal.setImageResource(R.drawable.sw_normal_unpress);
            emboss.setImageResource(R.drawable.sw_emboss_press);
        }

        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternEffect = "Normal";
                normal.setImageResource(R.drawable.sw_normal_press);
                emboss.setImageResource(R.drawable.sw_emboss_unpress);
                applyImageShader(imagePath);
            }
        });

        emboss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                patternEffect = "Emboss";
                normal.setImageResource(R.drawable.sw_normal_unpress);
                emboss.setImageResource(R.drawable.sw_emboss_press);
                applyImageShader(imagePath);
            }
        });
    }

    /**
     * Slides the view two times dpToPx(250) downward after a 300 ms delay over 400 ms and sets it
     * to GONE once the animation ends, so it stops taking touches.
     */
    void hideBottomMenu(final View view) {
        view.animate().translationY(AppUtils.dpToPx(250.0f) * 2).setInterpolator(new OvershootInterpolator(1))
                .setStartDelay(300).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Fills a two column grid with the fonts bundled under Fonts/<category> and any .ttf or .otf
     * files downloaded into the same storage folder, the downloaded ones added after the bundled
     * ones as full paths.
     */
    protected void setupFontMenu(final String category) {
        final FontAdapter adapter = new FontAdapter(this, category);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        ArrayList<String> items = listAssets("Fonts/" + category);
        String path = AppUtils.storagePath + "Fonts/" + category;
        File dir = new File(path);
        if (dir.exists()) {
            String[] files = dir.list();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".ttf") || files[i].endsWith(".otf")) {
                        // The list is created here when the assets folder was missing or empty,
                        // since listAssets returns null in that case.
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(path + "/" + files[i]);
                    }
                }
            }
        }
        if (items != null) {
            adapter.setItems(items);
        }
    }

    /**
     * Decodes a bitmap from the assets through AppUtils, returning null when the read fails.
     */
    public Bitmap loadBitmap(String path)  {

        try {
            return AppUtils.decodeAsset(this, path);
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Runs once the interstitial shown by the close button is dismissed, so the font pack still
     * opens after the ad.
     */
    @Override
    public void onAdClosed() {
        Intent intent = new Intent(this, SENAFontPackActivity.class);
        startActivityForResult(intent, 28);
    }

    /**
     * Loads a typeface from a file when the path lies in the app's storage folder and from the
     * assets otherwise, records it in TextStyle and applies it to both the input field and the
     * preview.
     */
    public void applyTypeface(String selectedItem) {
        Typeface tf = null;
        if (selectedItem.contains(AppUtils.storagePath)) {
            tf = Typeface.createFromFile(new File(selectedItem));
        } else {
            tf = Typeface.createFromAsset(getAssets(), selectedItem);
        }
        TextStyle.getInstance().setTypeface(tf);
        hideKeyboard();
        inputField.setTypeface(tf);
        previewText.setTypeface(tf);
    }

    /**
     * Reloads the list after the pack screens return, whatever the result code, so newly
     * downloaded items appear: 27 rebuilds the pattern grid and 28 shows the "All" font category.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 27:
                setupPatternMenu();
                break;
            case 28:
                setupFontMenu("All");
                break;
        }
    }

    /**
     * Back first shrinks an expanded bottom menu to dpToPx(250), then on the next press hides it
     * with the gradient and flip rows; only when the menu is not visible does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.bottom_menu).getVisibility() == View.VISIBLE) {
            if (findViewById(R.id.bottom_menu).getHeight() > AppUtils.dpToPx(250.0f)) {
                animateBottomMenu(findViewById(R.id.bottom_menu).getHeight(), AppUtils.dpToPx(250.0f));
                ((ImageView) findViewById(R.id.iv_option)).setImageResource(R.drawable.bottom_anchor_up);
                return;
            } else {
                hideBottomMenu(findViewById(R.id.bottom_menu));
                findViewById(R.id.rl_gradient).setVisibility(View.GONE);
                findViewById(R.id.ll_flip).setVisibility(View.GONE);
                return;
            }
        }
        // The stored text is cleared on leaving only when TextStyle does not report a shadow as
        // enabled.
        if (!TextStyle.getInstance().isShadowEnabled()) {
            TextStyle.getInstance().setText(null);
        }
        finish();
    }

    /**
     * Reads the stored typeface and shader back from TextStyle, wires the text watcher, done
     * button, color pickers, shadow seek bars, close and expand buttons, and finally creates the
     * banner and interstitial ad helpers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addtext);

        inputField = findViewById(R.id.et_input);
        previewText = findViewById(R.id.tv_input);

        // A typeface from an earlier visit is applied to both views so the input and preview match
        // from the start.
        if (TextStyle.getInstance().getTypeface() != null) {
            inputField.setTypeface(TextStyle.getInstance().getTypeface());
            previewText.setTypeface(TextStyle.getInstance().getTypeface());
        }
        if (TextStyle.getInstance().getShader() != null) {
            previewText.getPaint().setShader(TextStyle.getInstance().getShader());
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The preview copies the input on every edit; for "Gradient" or "Pattern" fill
                // modes the shader is then rebuilt from the stored choices.
                previewText.setText(inputField.getText().toString());
                switch (fillMode) {
                    case "Gradient":
                        applyGradient(gradientType, flipDirection, gradientColors, gradientIndex);
                        break;
                    case "Pattern":
                        applyImageShader(imagePath);
                        break;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        setupTextMenu();

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivbtn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty input is refused with a toast so an empty text is never stored.
                if (inputField.getText().toString().isEmpty()) {
                    Toast.makeText(SENAAddTextActivityy.this, "Fill the Text !", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The shader is taken from the preview paint, so whatever fill was last applied,
                // or none, is what TextStyle keeps.
                TextStyle.getInstance().setShader(previewText.getPaint().getShader());
                TextStyle.getInstance().setText(previewText.getText().toString().trim());
                // Passes the shadow values only when the shadow panel was opened; otherwise
                // offset, radius and color are stored as zero.
                persistStyle(shadowSelected ? true : false);
                finish();
            }
        });

        ((ColorPickerSeekBar) findViewById(R.id.colorpickerfont)).setOnColorSeekbarChangeListener(
                new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                        // The chosen color is also written to AppUtils.backgroundColor, and the
                        // shader is removed so the solid text color becomes visible.
                        AppUtils.backgroundColor = color;
                        fillMode = "Color";
                        hideKeyboard();
                        previewText.getPaint().setShader(null);
                        previewText.setTextColor(color);
                        previewText.setText(inputField.getText().toString());
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        ((ColorPickerSeekBar) findViewById(R.id.colorpicker)).setOnColorSeekbarChangeListener(
                new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                        if (fillMode != "Color" || fillMode != "Shadow") {
                            previewText.getPaint().setShader(null);
                        }
                        hideKeyboard();
                        // The shadow color is applied with the current radius and offset; this
                        // listener belongs to the colorpicker view, not to the font
                        // colorpickerfont.
                        shadowColor = color;
                        previewText.setText(inputField.getText().toString());
                        previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                        previewText.setText(inputField.getText().toString());
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        ((SeekBar) findViewById(R.id.seekbar_x)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adjusting the shadow removes any gradient or pattern shader from the preview.
                previewText.getPaint().setShader(null);
                // A progress of 0 gives radius 5 and a progress of 10 gives 15, so the blur never
                // drops below 5.
                shadowRadius = progress + 5;
                previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                previewText.setText(inputField.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ((SeekBar) findViewById(R.id.seekbar_y)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                previewText.getPaint().setShader(null);
                // A progress of 0 gives an offset of -5, casting the shadow up and to the left; 13
                // gives the default 8.
                shadowOffset = progress - 5;
                previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
                previewText.setText(inputField.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the font menu, a shown interstitial ends this click and onAdClosed opens
                // the pack later; otherwise another ad is loaded on about half of the clicks
                // before the font pack is opened with code 28.
                if (currentMenu.equals("fonticon")) {
                    if (adHelper.showAd()) {
                        return;
                    }
                    Random random = new Random();
                    int rand = random.nextInt(2);
                    if (rand == 0) {
                        adHelper.loadAd();
                    }
                    startActivityForResult(new Intent(SENAAddTextActivityy.this, SENAFontPackActivity.class), 28);
                } else if (currentMenu.equals("patternicon")) {
                    Intent intent = new Intent(SENAAddTextActivityy.this, SENAPatternPackActivity.class);
                    startActivityForResult(intent, 27);
                }
            }
        });

        findViewById(R.id.iv_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bottom menu between dpToPx(250) and dpToPx(320) in height, swapping
                // the anchor icon to point the way the next press will move it.
                if (findViewById(R.id.bottom_menu).getHeight() <= AppUtils.dpToPx(250.0f)) {
                    animateBottomMenu(findViewById(R.id.bottom_menu).getHeight(), AppUtils.dpToPx(320.0f));
                    ((ImageView) findViewById(R.id.iv_option)).setImageResource(R.drawable.bottom_anchor_down);
                } else {
                    animateBottomMenu(findViewById(R.id.bottom_menu).getHeight(), AppUtils.dpToPx(250.0f));
                    ((ImageView) findViewById(R.id.iv_option)).setImageResource(R.drawable.bottom_anchor_up);
                }
            }
        });
        RelativeLayout adContainer = findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, adContainer, 1);

        // The interstitial helper is created, given this activity as its listener and told to load
        // an ad, which the font menu close button later relies on.
        adHelper = new InterstitialManager();
        adHelper.setListener(this);
        adHelper.initialize(this);
        adHelper.loadAd();
    }

    @Override
    protected void onResume() {
        // An underline flag left in TextStyle is cleared each time this screen resumes.
        if (TextStyle.getInstance().isUnderlined()) {
            TextStyle.getInstance().setUnderlined(false);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Text is restored into both views only when TextStyle reports a shadow enabled, the same
        // flag that onBackPressed checks before clearing the stored text.
        if (TextStyle.getInstance().isShadowEnabled()) {
            inputField.setText(TextStyle.getInstance().getText());
            previewText.setText(TextStyle.getInstance().getText());
        }
    }

}
