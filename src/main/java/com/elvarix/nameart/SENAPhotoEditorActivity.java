/*
 * Runs a photo-editing screen that stacks image layers inside one canvas: background, watercolour
 * with an optional overlay, back and front shape views, frames, a free-drawing sticker view,
 * bitmap stickers, text stickers, a draggable tag and a watermark. The canvas is sized from the
 * launching intent. The string field currentMenu is the state machine: menu taps set it, the
 * bottom panel is built for it, and every slider writes into the per-layer fields it selects.
 * onBackPressed and restoreMenuAfterSlide walk it back to "back". Other screens report through
 * onActivityResult by request code, and saveAndContinue snapshots the canvas into a static bitmap
 * before the next screen opens.
 */
package com.elvarix.nameart;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import blur.image.loader.ImageLoader;
import com.overlay.OverlayComponentView;
import com.elvarix.nameart.adapters.GalleryAdapter;
import com.elvarix.nameart.adapters.GradientAdapter;
import com.elvarix.nameart.adapters.MagicPaintAdapter;
import com.elvarix.nameart.adapters.MainMenuAdapter;
import com.elvarix.nameart.pack.SENABGPackActivity;
import com.elvarix.nameart.pack.SENAFramePackActivity;
import com.elvarix.nameart.pack.SENAShapePackActivity;
import com.elvarix.nameart.pack.SENAWaterPackActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.utility.DisplayHelper;
import com.elvarix.nameart.utility.InterstitialManager;
import com.elvarix.nameart.utility.TextStyle;
import com.elvarix.nameart.view.ColorPickerSeekBar;
import com.elvarix.nameart.view.TextStickerView;
import com.sticker.component.view.StickerComponentInfo;
import com.sticker.component.view.StickerComponentView;
import com.warkiz.widget.IndicatorSeekBar;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.brush.Brush;
import com.xiaopo.flying.sticker.brush.BrushCatalog;
import com.xiaopo.flying.sticker.widget.PopupSeekBar;
import com.xiaopo.flying.sticker.widget.SizePopupWindow;
import com.xiaopo.flying.sticker.widget.ValuePopupWindow;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The activity is its own interstitial listener, so closing an ad can open the pack screen that
 * matches currentMenu.
 */
public class SENAPhotoEditorActivity extends AppCompatActivity implements InterstitialManager.AdClosedListener {
    /**
     * Static, so other screens can reach it; onCreate clears it so each editor starts without a tag.
     */
    static boolean tagAdded;
    /**
     * Image on the brush button that shows the brush in use; set in setupStickerView and swapped
     * by selectBrush.
     */
    static ImageView firstBrushImage;
    /**
     * Drawing surface for brush and magic paint. It is static so the static setDrawingColor can
     * reach it. onCreate assigns it before calling setupStickerView, which reads it at once.
     */
    static StickerView stickerView;
    /**
     * Watermark label over the canvas; it is shown only while the "watermark" preference is 1.
     */
    TextView watermarkView;
    /**
     * Delete button of the tag view added last; saveAndContinue hides it only when tagAdded is
     * true.
     */
    ImageButton deleteTagButton;
    /**
     * Preferences opened under Brushes.prefKey; they hold the watermark text, font, colour, shadow
     * and corner.
     */
    SharedPreferences prefs;
    /**
     * Shared editor; every batch of watermark keys is written with commit, which blocks until the
     * values are stored.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Overlay image used by 3D watercolours. Every watercolour slider changes it together with
     * watercolorView so the two stay aligned.
     */
    ImageView frameOverlayView;
    /**
     * Brush size slider; progress is the scale in percent and is applied only when the finger
     * lifts.
     */
    PopupSeekBar sizeSeekBar;
    PopupSeekBar opacitySeekBar;
    /**
     * Interstitial helper. showAd returns false when no ad could be shown, and callers then carry
     * on directly.
     */
    InterstitialManager adHelper;
    /**
     * The canvas: setupCanvasSize sizes it, the tag view is added to it, and saveAndContinue
     * captures it through the drawing cache.
     */
    RelativeLayout photoContainer;
    /**
     * Layer that holds the text stickers; a click on it drops all sticker borders and text edit
     * mode.
     */
    RelativeLayout textContainer;
    /**
     * Holds currentMenu while it is parked at "none" during the ad shown after a crop; onAdClosed
     * puts it back.
     */
    String savedMenu;
    /**
     * Unblurred source for the blur slider, decoded by showSettingsPanel from the path of the
     * current layer; blur 0 shows it again.
     */
    Bitmap mainBitmap;
    /**
     * Unblurred overlay of the current 3D watercolour, kept so blur can start over from it.
     */
    Bitmap overlayBitmap;
    /**
     * Last dialog created by the colour picker or the watermark options, kept so its own buttons
     * can dismiss it.
     */
    AlertDialog dialog = null;
    private ImageView framesView;
    /**
     * Text sticker added last; saveAndContinue and canvas taps pass it to deactivateSticker.
     */
    private TextStickerView textSticker;
    /**
     * The one text sticker in edit mode; activateSticker and onEdit switch the old one off before
     * they replace it.
     */
    private TextStickerView activeSticker;
    /**
     * Background layer settings. Red, green and blue (0 to 255) multiply the pixels through a
     * LightingColorFilter, so 255 leaves a channel as it is. Opacity (0 to 100) becomes alpha
     * i*2+55. Width and height are percentages added to a scale of 1, rotate is in degrees, and
     * blur 0 means unblurred.
     */
    private int bgBlue = 255;
    private int bgGreen = 255;
    private int bgRed = 255;
    private int bgOpacity = 100;
    private int bgWidth = 0;
    private int bgHeight = 0;
    private int bgRotate = 0;
    private int bgBlur = 0;
    /**
     * Watercolour settings with the same meaning as the background ones; they are applied to both
     * watercolorView and frameOverlayView.
     */
    private int watercolorRed = 255;
    private int watercolorBlue = 255;
    private int watercolorGreen = 255;
    private int watercolorOpacity = 100;
    private int watercolorWidth = 0;
    private int watercolorHeight = 0;
    private int watercolorRotate = 0;
    private int watercolorBlur = 0;
    /**
     * Shape settings with the same meaning. Colour goes only to frontShapeView, while opacity,
     * scale, rotation and blur go to both shape views.
     */
    private int shapeRed = 255;
    private int shapeBlue = 255;
    private int shapeGreen = 255;
    private int shapeOpacity = 100;
    private int shapeWidth = 0;
    private int shapeHeight = 0;
    private int shapeRotate = 0;
    private int shapeBlur = 0;
    /**
     * Fixed alpha input for the front shape when a shape is chosen: 100*2+55 = 255, fully opaque.
     */
    private int shapeAlpha = 100;
    /**
     * Outline settings. backShapeView shows the same shape tinted with the stroke colour, default
     * black, and the front shape is padded inward so the back one shows around it. strokeWidth is
     * a percentage of strokeBasePadding.
     */
    private int strokeRed = 0;
    private int strokeWidth = 20;
    private int strokeGreen = 0;
    private int strokeBlue = 0;
    /**
     * Padding in pixels at full stroke width; applyGalleryImage recomputes it from the canvas size
     * each time a shape is chosen.
     */
    private int strokeBasePadding = 0;
    private int strokeOpacity = 100;
    /**
     * Index into magicPaintFiles of magicPaintFile, used to scroll the gallery to the selection;
     * it is recalculated before each rebuild.
     */
    private int magicPaintPosition = 71;
    /**
     * Asset name under MagicPaint/ that onCreate loads as the first magic-paint image.
     */
    private String magicPaintFile = "mg1.png";
    /**
     * Canvas size in the launcher's units, from the "width" and "height" extras; only its aspect
     * ratio and, for shapes, its size are used.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Aspect ratio handed to UCrop so gallery pictures are cropped to the canvas shape; both
     * default to 1.
     */
    private int ratioWidth;
    private int ratioHeight;
    /**
     * "socialPos" extra; values 2, 3 and 8 give new text a line spacing of 0.7 instead of 1.0.
     */
    private int socialPosition;
    /**
     * Gradient options shown in the Gradients tab; only the values "Horizontal"/"Vertical" and
     * "Linear"/"Radial" are set.
     */
    private String gradientDirection = "Horizontal";
    private String gradientType = "Linear";
    /**
     * Menu state. "back" means the main row is showing. Icon names such as "bgicon", "drawicon"
     * and "shapeicon" mean a submenu is open. Panel names such as "bgcolor", "watercolor",
     * "shapes", "stroke", "brushpaint" and "magicpaint" mean a bottom panel is open. "none" is the
     * parked value used during the crop ad.
     */
    String currentMenu = "back";
    /**
     * Null until an item is picked for that layer. The settings button is shown only after that,
     * and showSettingsPanel decodes from these paths.
     */
    String backgroundPath = null;
    String watercolorPath = null;
    String shapePath = null;
    /**
     * Position in the Gradients array of the gradient shown last; the linear, radial and flip
     * buttons reapply it.
     */
    int gradientIndex = 0;
    /**
     * Asset names under MagicPaint/; onCreate replaces this list with the result of
     * listAssetFiles, which is null when the folder is empty.
     */
    ArrayList<String> magicPaintFiles = new ArrayList<String>();
    private ImageView backgroundView;
    private ImageView watercolorView;
    private ImageView backShapeView;
    private ImageView frontShapeView;
    /**
     * ARGB colour of the current brush, shared by the static setDrawingColor and the colour
     * dialog.
     */
    private static int brushColor = 0xff4488cc;
    /**
     * Index into BrushCatalog.getBrushes of the brush in use; it is sent to the brush picker and
     * updated by selectBrush.
     */
    private static int brushIndex = 0;
    /**
     * Static parent of the bitmap stickers and overlay components, so the static
     * clearStickerBorders can walk its children.
     */
    private static RelativeLayout stickerContainer;

    /**
     * Keeps the size slider and the drawing surface in step: a scale of 0.35 sets progress 35. A
     * progress set from code does not reach the size handler, because that handler acts only on
     * stop tracking.
     */
    private void applyDrawingScale(float scale) {
        sizeSeekBar.setProgress((int) (scale * 100.0f));
        stickerView.setDrawingScaledSize(scale);
    }

    /**
     * Adds a 140 dp square sticker centred in stickerContainer. posX is half the container width
     * minus 70 dp; on a 1080 px container at density 3 that gives 540 - 210 = 330. The position
     * comes from the container's size at the time of the call.
     */
    private void addBitmapSticker(int index, Bitmap bitmap) {
        StickerComponentInfo stickerComponentInfo = new StickerComponentInfo();
        stickerComponentInfo.setPosX((float) ((stickerContainer.getWidth() / 2) - AppUtils.dpToPx(70.0f)));
        stickerComponentInfo.setPosY((float) ((stickerContainer.getHeight() / 2) - AppUtils.dpToPx(70.0f)));
        stickerComponentInfo.setWidth(AppUtils.dpToPx(140.0f));
        stickerComponentInfo.setHeight(AppUtils.dpToPx(140.0f));
        stickerComponentInfo.setRotation(0.0f);
        stickerComponentInfo.setIndex(index);
        stickerComponentInfo.setBitmap(bitmap);
        stickerComponentInfo.setColorType("colored");
        stickerComponentInfo.setType("STICKER");

        StickerComponentView stickerComponentView = new StickerComponentView(this);
        stickerComponentView.setComponentInfo(stickerComponentInfo);
        // The new sticker keeps its border on, marking it as the selected one.
        stickerContainer.addView(stickerComponentView);
        stickerComponentView.setBorderVisibility(true);
    }

    private void setStickerImage(Bitmap bitmap) {
        try {
            // Borders on older stickers are cleared first, so that only the new one shows a
            // border.
            clearStickerBorders();
            addBitmapSticker(0, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one text sticker in edit mode by switching off the old one before the given
     * one is switched on.
     */
    private void activateSticker(TextStickerView textStickerView) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = textStickerView;
        this.activeSticker.setInEdit(true);
    }

    /**
     * Keeps the opacity slider and the drawing alpha in step: 0.5 sets progress 50.
     */
    private void applyDrawingAlpha(float alpha) {
        opacitySeekBar.setProgress((int) (alpha * 100.0f));
        stickerView.setDrawingAlpha(alpha);
    }

    /**
     * Records the given sticker as active but leaves it out of edit mode, so the next onEdit or
     * activateSticker call switches off the right view. A null argument only switches off the old
     * one.
     */
    private void deactivateSticker(TextStickerView textStickerView) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = textStickerView;
        if (textStickerView != null) {
            textStickerView.setInEdit(false);
        }
    }

    /**
     * Sets the brush colour on the drawing surface and remembers it in brushColor for the colour
     * dialog.
     */
    private static void setDrawingColor(int color) {
        stickerView.setDrawingColor(color);
        brushColor = color;
    }

    /**
     * Swaps the main row for a two-button submenu for "bgicon", "drawicon" or "shapeicon" and sets
     * the matching icons. Both buttons open a panel through onMainMenuSelected and then slide the
     * bottom menu in. The listeners capture menu, so each call binds them to the icon that was
     * tapped last.
     */
    private void setupSubMenu(final String menu) {
        findViewById(R.id.rl_menu).setVisibility(View.GONE);
        findViewById(R.id.rl_submenu).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_sub_menu).setVisibility(View.VISIBLE);
        if (menu.equals("bgicon")) {
            ((ImageButton) findViewById(R.id.ivbtn_submenu_first)).setImageResource(R.drawable.watercolorpxml);
            ((ImageButton) findViewById(R.id.ivbtn_submenu_second)).setImageResource(R.drawable.bgcolorpxml);
        } else if (menu.equals("drawicon")) {
            ((ImageButton) findViewById(R.id.ivbtn_submenu_first)).setImageResource(R.drawable.magicpaintpxml);
            ((ImageButton) findViewById(R.id.ivbtn_submenu_second)).setImageResource(R.drawable.brushpaintpxml);
        } else if (menu.equals("shapeicon")) {
            ((ImageButton) findViewById(R.id.ivbtn_submenu_first)).setImageResource(R.drawable.shapespxml);
            ((ImageButton) findViewById(R.id.ivbtn_submenu_second)).setImageResource(R.drawable.strokepxml);
            if (shapePath != null) {
                findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
            }
        }
        findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        findViewById(R.id.ivbtn_submenu_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First button: watercolour for the background icon, magic paint for the draw
                // icon, the shape gallery for the shape icon.
                if (menu.equals("bgicon")) {
                    SENAPhotoEditorActivity.this.onMainMenuSelected("watercolor");
                } else if (menu.equals("drawicon")) {
                    SENAPhotoEditorActivity.this.onMainMenuSelected("magicpaint");
                } else if (menu.equals("shapeicon")) {
                    SENAPhotoEditorActivity.this.onMainMenuSelected("shapes");
                }
                // The slide starts after the panel content has been built, so the menu slides in
                // already filled.
                SENAPhotoEditorActivity.this.slideInView(SENAPhotoEditorActivity.this.findViewById(R.id.bottom_menu));
            }
        });
        findViewById(R.id.ivbtn_submenu_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Second button: flat background colour, brush paint or stroke controls, in the
                // same order as the first button.
                if (menu.equals("bgicon")) {
                    SENAPhotoEditorActivity.this.onMainMenuSelected("bgcolor");
                } else if (menu.equals("drawicon")) {
                    SENAPhotoEditorActivity.this.onMainMenuSelected("brushpaint");
                } else if (menu.equals("shapeicon")) {
                    SENAPhotoEditorActivity.this.onMainMenuSelected("stroke");
                }
                SENAPhotoEditorActivity.this.slideInView(SENAPhotoEditorActivity.this.findViewById(R.id.bottom_menu));
            }
        });
    }

    /**
     * Lists the file names in an asset folder. The names are bare, without the folder prefix. Null
     * is returned instead of an empty list when the folder is empty or cannot be read, so every
     * caller tests for null before use.
     */
    private ArrayList<String> listAssetFiles(String folder) {
        ArrayList fileNames = new ArrayList();
        try {
            String[] list = getAssets().list(folder);
            if (list == null || list.length <= 0) {
                fileNames = null;
            } else {
                Collections.addAll(fileNames, list);
            }
            return fileNames;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Same listing, but it drops any name containing "_overlay" so that companion overlays of 3D
     * watercolours are not shown as thumbnails. For example "w5.png" is kept and "w5_overlay.png"
     * is dropped.
     */
    private ArrayList<String> listAssetFilesNoOverlay(String folder) {
        ArrayList<String> fileNames = new ArrayList<String>();
        try {
            String[] list = getAssets().list(folder);
            if (list == null || list.length <= 0) {
                fileNames = null;
            } else {
                for (String fileName : list) {
                    if (!fileName.contains("_overlay")) {
                        fileNames.add(fileName);
                    }
                }
            }
            return fileNames;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Hides the border of every overlay and sticker component in stickerContainer; it is called
     * before a snapshot and when the canvas is tapped, so borders are not captured.
     */
    public static void clearStickerBorders() {
        int childCount = stickerContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = stickerContainer.getChildAt(index);
            if (view instanceof OverlayComponentView) {
                ((OverlayComponentView) view).setBorderVisibility(false);
            }
            if (view instanceof StickerComponentView) {
                ((StickerComponentView) view).setBorderVisibility(false);
            }
        }
    }

    /**
     * Confirmation before erasing a drawing. The positive button clears the drawing surface for
     * the "Magic Paint" caller, and both buttons only close the dialog otherwise.
     */
    private void showEraseDialog(final String s) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to erase this drawing?");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (s != "Paint" && s == "Magic Paint") {
                    SENAPhotoEditorActivity.stickerView.clear();
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    /**
     * Fits the canvas to the screen width while keeping the intent's aspect ratio. For 1200x600 on
     * a 1080 px screen the container is 1080x540, and for 600x1200 it is 540x1080. The default
     * height also reads the screen width, so a missing extra gives a square.
     */
    private void setupCanvasSize() {
        int screenWidth;
        int screenHeight;
        this.canvasWidth = getIntent().getIntExtra("width", AppUtils.getScreenWidth());
        this.canvasHeight = getIntent().getIntExtra("height", AppUtils.getScreenWidth());
        this.ratioWidth = getIntent().getIntExtra("ratioW", 1);
        this.ratioHeight = getIntent().getIntExtra("ratioH", 1);
        this.socialPosition = getIntent().getIntExtra("socialPos", 0);
        // Landscape: width fills the screen and height is scaled by height/width.
        if (this.canvasWidth > this.canvasHeight) {
            screenWidth = AppUtils.getScreenWidth();
            screenHeight = (int) (((double) this.canvasHeight / ((double) this.canvasWidth)) * ((double) screenWidth));
        } else if (this.canvasWidth < this.canvasHeight) {
            screenHeight = AppUtils.getScreenWidth();
            screenWidth = (int) (((double) this.canvasWidth / ((double) this.canvasHeight)) * ((double) screenHeight));
        } else if (this.canvasWidth == this.canvasHeight) {
            screenHeight = AppUtils.getScreenWidth();
            screenWidth = AppUtils.getScreenWidth();
        } else {
            screenWidth = 0;
            screenHeight = 0;
        }
        // Changes the existing layout params in place; onCreate calls this before the first layout
        // pass, which then uses them.
        this.photoContainer.getLayoutParams().width = screenWidth;
        this.photoContainer.getLayoutParams().height = screenHeight;
    }

    /**
     * Fills the horizontal main-menu list with icon names from main_menu and labels from
     * main_menu1, in the order of the arrays, and shows the main row instead of the submenu.
     */
    private void setupMainMenu() {
        findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_submenu).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(this);
        recyclerView.setAdapter(mainMenuAdapter);
        ArrayList icons = new ArrayList();
        String[] menuIcons = getResources().getStringArray(R.array.main_menu);
        ArrayList labels = new ArrayList();
        String[] menuLabels = getResources().getStringArray(R.array.main_menu1);
        if (menuIcons != null) {
            Collections.addAll(icons, menuIcons);
        }
        Collections.addAll(labels, menuLabels);
        if (icons != null) {
            mainMenuAdapter.setItems(icons, labels);
        }
    }

    /**
     * Builds the background tabs from Backgrounds_sub_tabmenu and loads the first tab's gallery at
     * once. The labels "Gallery", "Gradients" and "Colors" open special panels; every other label
     * is a folder name under Backgrounds/.
     */
    private void setupBackgroundTabs() {
        findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        // The same TabLayout also serves the watercolour tabs, so old tabs are removed before new
        // ones are added.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        String[] tabs = getResources().getStringArray(R.array.Backgrounds_sub_tabmenu);
        if (tabs.length > 0) {
            for (String tab : tabs) {
                tabLayout.addTab(tabLayout.newTab().setText(tab.toString()));
            }
        }
        // Shows the first tab's images right away, because adding tabs before the listener is set
        // does not trigger a load; the array must hold at least one entry.
        loadBackgroundGallery(tabs[0]);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                // Gallery tab: only the gallery area stays visible, and the settings button is
                // hidden.
                if (tab.getText().toString().equals("Gallery")) {
                    findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ll_colors).setVisibility(View.GONE);
                    findViewById(R.id.recyclerview).setVisibility(View.GONE);
                    findViewById(R.id.ll_gallery).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_gradient).setVisibility(View.GONE);
                } else if (tab.getText().toString().equals("Gradients")) {
                    findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ll_colors).setVisibility(View.GONE);
                    findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_gallery).setVisibility(View.GONE);
                    // Each Gradients entry is a space-separated list of colour strings; the
                    // adapter draws the previews with the current type and direction.
                    final String[] gradients = getResources().getStringArray(R.array.Gradients);
                    final GradientAdapter gradientAdapter = new GradientAdapter(SENAPhotoEditorActivity.this, gradients, "Clamp", gradientType, gradientDirection);
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
                    recyclerView.setLayoutManager(new GridLayoutManager(SENAPhotoEditorActivity.this, 6));
                    recyclerView.setAdapter(gradientAdapter);
                    findViewById(R.id.rl_gradient).setVisibility(View.VISIBLE);
                    final ImageButton linearButton = (ImageButton) findViewById(R.id.ivbtn_linear);
                    final ImageButton radialButton = (ImageButton) findViewById(R.id.ivbtn_radial);
                    // Linear gradients show the flip row for horizontal or vertical; radial ones
                    // hide it because direction does not apply to them.
                    if (gradientType.equals("Linear")) {
                        findViewById(R.id.ll_flip).setVisibility(View.VISIBLE);
                        linearButton.setImageResource(R.drawable.sw_linear_press);
                        radialButton.setImageResource(R.drawable.sw_radial_unpress);
                    } else {
                        linearButton.setImageResource(R.drawable.sw_linear_unpress);
                        radialButton.setImageResource(R.drawable.sw_radial_press);
                        findViewById(R.id.ll_flip).setVisibility(View.GONE);
                    }
                    // Each type or direction button updates the field, the button images and the
                    // adapter previews, then reapplies the gradient at gradientIndex to the
                    // background so the canvas follows at once.
                    linearButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            gradientType = "Linear";
                            linearButton.setImageResource(R.drawable.sw_linear_press);
                            radialButton.setImageResource(R.drawable.sw_radial_unpress);
                            findViewById(R.id.ll_flip).setVisibility(View.VISIBLE);
                            if (gradientAdapter != null) {
                                gradientAdapter.setGradientType(gradientType);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });
                    radialButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            gradientType = "Radial";
                            linearButton.setImageResource(R.drawable.sw_linear_unpress);
                            radialButton.setImageResource(R.drawable.sw_radial_press);
                            findViewById(R.id.ll_flip).setVisibility(View.GONE);
                            if (gradientAdapter != null) {
                                gradientAdapter.setGradientType(gradientType);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });
                    final ImageButton hflipButton = (ImageButton) findViewById(R.id.ivbtn_hflip);
                    final ImageButton vflipButton = (ImageButton) findViewById(R.id.ivbtn_vflip);
                    if (gradientDirection.equals("Horizontal")) {
                        hflipButton.setImageResource(R.drawable.sw_horizontal_press);
                        vflipButton.setImageResource(R.drawable.sw_vertical_unpress);
                    } else {
                        hflipButton.setImageResource(R.drawable.sw_horizontal_unpress);
                        vflipButton.setImageResource(R.drawable.sw_vertical_press);
                    }
                    hflipButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            gradientDirection = "Horizontal";
                            hflipButton.setImageResource(R.drawable.sw_horizontal_press);
                            vflipButton.setImageResource(R.drawable.sw_vertical_unpress);
                            if (gradientAdapter != null) {
                                gradientAdapter.setGradientDirection(gradientDirection);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });
                    vflipButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            gradientDirection = "Vertical";
                            hflipButton.setImageResource(R.drawable.sw_horizontal_unpress);
                            vflipButton.setImageResource(R.drawable.sw_vertical_press);
                            if (gradientAdapter != null) {
                                gradientAdapter.setGradientDirection(gradientDirection);
                            }
                            applyGradient(gradientType, gradientDirection, gradients[gradientIndex], gradientIndex);
                        }
                    });
                } else if (tab.getText().toString().equals("Colors")) {
                    findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ll_colors).setVisibility(View.VISIBLE);
                    findViewById(R.id.recyclerview).setVisibility(View.GONE);
                    findViewById(R.id.ll_gallery).setVisibility(View.GONE);
                    findViewById(R.id.rl_gradient).setVisibility(View.GONE);
                    ((ColorPickerSeekBar) findViewById(R.id.colorpicker)).setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // A flat colour replaces the bitmap; the image is cleared so the
                        // background colour underneath can show.
                        public void onColorChanged(SeekBar seekBar, int i, boolean z) {
                            backgroundView.setImageBitmap(null);
                            backgroundView.setBackgroundColor(i);
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                } else {
                    // Any other label is loaded as the folder Backgrounds/<label>.
                    loadBackgroundGallery(tab.getText().toString());
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds the watercolour tabs from WaterColor_sub_tabmenu; every tab label is a folder under
     * WaterColor/, and the first one is loaded at once.
     */
    private void setupWaterColorTabs() {
        findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFFFFF"));
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Clears the tabs left by the background panel, which shares this TabLayout.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        String[] tabs = getResources().getStringArray(R.array.WaterColor_sub_tabmenu);
        if (tabs.length > 0) {
            for (String tab : tabs) {
                tabLayout.addTab(tabLayout.newTab().setText(tab.toString()));
            }
        }
        loadWaterColorGallery(tabs[0]);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                loadWaterColorGallery(tab.getText().toString());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Wires the magic-paint toolbar: image picker, brush size and opacity sliders, undo, redo and
     * clear. It is called each time the magic-paint panel opens, which rebinds the same listeners.
     */
    private void setupMagicPaintControls() {
        findViewById(R.id.ic_mpImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SENAPhotoEditorActivity.this.findViewById(R.id.rv_mpImage).setVisibility(View.VISIBLE);
                SENAPhotoEditorActivity.this.findViewById(R.id.ll_mpSeekBars).setVisibility(View.GONE);
                // Looks up the current file in magicPaintFiles to scroll the gallery to it. If the
                // file is not in the list, the handler returns before the gallery is rebuilt.
                for (int i = 0; ; i++) {
                    if (i >= SENAPhotoEditorActivity.this.magicPaintFiles.size()) {
                        return;
                    }
                    if (SENAPhotoEditorActivity.this.magicPaintFiles.get(i).equals(SENAPhotoEditorActivity.this.magicPaintFile)) {
                        SENAPhotoEditorActivity.this.magicPaintPosition = i;
                        SENAPhotoEditorActivity.this.setupMagicPaintGallery();
                        break;
                    }
                }
            }
        });
        // Shows the sliders instead of the image list. The slider values go straight to the
        // drawing surface as raw progress.
        findViewById(R.id.ic_mpBrush).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                findViewById(R.id.rv_mpImage).setVisibility(View.GONE);
                findViewById(R.id.ll_mpSeekBars).setVisibility(View.VISIBLE);
                ((SeekBar) findViewById(R.id.sb_mpBrushSize)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        stickerView.setBrushSize(progress);
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                ((SeekBar) findViewById(R.id.sb_mpBrushOpacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                        stickerView.setBrushOpacity(i);
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        });
        // Undo and redo are delegated to the drawing surface's own history.
        findViewById(R.id.ic_mpUUndo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.undo();
            }
        });
        findViewById(R.id.ic_mpRedo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.redo();
            }
        });
        // Clearing goes through the confirmation dialog with the "Magic Paint" caller, the one
        // case that erases.
        findViewById(R.id.ic_mpClear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showEraseDialog("Magic Paint");
            }
        });
    }

    /**
     * Rebuilds the magic-paint image list with the current file marked, then scrolls so the
     * selected item sits near the middle of the screen.
     */
    private void setupMagicPaintGallery() {
        findViewById(R.id.rv_mpImage).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_mpSeekBars).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_mpImage);
        MagicPaintAdapter magicPaintAdapter = new MagicPaintAdapter(this, magicPaintFile, "Magic Paint");
        recyclerView.setAdapter(magicPaintAdapter);
        magicPaintAdapter.setItems(magicPaintFiles);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Offset example: a 1080 px wide screen at density 3 gives 540 - 63 = 477 px from the left
        // edge for the selected item.
        int screenWidth = DisplayHelper.getDisplaySize(this).get(0);
        // keep the selected item centred
        linearLayoutManager.scrollToPositionWithOffset(magicPaintPosition, screenWidth / 2 - AppUtils.dpToPx(21.0f));
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Shape gallery: asset names from Shapes are listed first, then downloaded .png files from
     * storagePath/Shapes as full paths. The tabs row is shown while the tab strip and stroke
     * options are hidden.
     */
    private void loadShapesGallery() {
        findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs).setVisibility(View.GONE);
        findViewById(R.id.ll_stroke_options).setVisibility(View.GONE);
        if (shapePath != null) {
            findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        }
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, "Shapes");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(galleryAdapter);
        ArrayList<String> listAssetFiles = listAssetFiles("Shapes");
        String downloadFolder = AppUtils.storagePath + "Shapes";
        File file = new File(downloadFolder);
        // Downloaded entries carry full file paths while asset entries are bare names.
        // applyGalleryImage later tells them apart by testing contains(storagePath).
        if (file.exists()) {
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].endsWith(".png")) {
                        // The asset list is null when the folder is empty, so it is created on the
                        // first downloaded file.
                        if (listAssetFiles == null) {
                            listAssetFiles = new ArrayList<String>();
                        }
                        listAssetFiles.add(downloadFolder + "/" + list[i]);
                    }
                }
            }
        }
        // With no assets and no downloads the adapter is never given items.
        if (listAssetFiles != null) {
            galleryAdapter.setItems(listAssetFiles);
        }
    }

    /**
     * Frame gallery, built like the shape gallery from assets and downloaded .png files. It also
     * swaps the main row for the submenu row and makes the submenu buttons INVISIBLE, which keeps
     * their space but shows nothing.
     */
    private void loadFramesGallery() {
        findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_tabs).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs).setVisibility(View.GONE);
        findViewById(R.id.rl_menu).setVisibility(View.GONE);
        findViewById(R.id.rl_submenu).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_sub_menu).setVisibility(View.INVISIBLE);
        findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, "Frames");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(galleryAdapter);
        ArrayList<String> listAssetFiles = listAssetFiles("Frames");
        String downloadFolder = AppUtils.storagePath + "Frames";
        File file = new File(downloadFolder);
        if (file.exists()) {
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].endsWith(".png")) {
                        if (listAssetFiles == null) {
                            listAssetFiles = new ArrayList<String>();
                        }
                        listAssetFiles.add(downloadFolder + "/" + list[i]);
                    }
                }
            }
        }
        if (listAssetFiles != null) {
            galleryAdapter.setItems(listAssetFiles);
        }
    }

    /**
     * Opens a bottom text-entry popup for a tag. On Done with non-empty text it inflates a tag
     * view into photoContainer, so the tag is part of the snapshot, and sets tagAdded, which
     * blocks a second tag.
     */
    private void showAddTextPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        View popupView = layoutInflater.inflate(R.layout.popup_add_text, null);
        ImageView doneButton = (ImageView) popupView.findViewById(R.id.btndone);
        final EditText editText = (EditText) popupView.findViewById(R.id.ed_text);
        // The popup is 100 px high, full width and focusable, so the text field can take the
        // keyboard.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 100, true);
        // The keyboard pushes the popup up instead of covering it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A background drawable is set so that outside touches can dismiss the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        // Gaining focus forces the keyboard open, and losing focus asks for it again with both
        // flags.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                int flags = InputMethodManager.SHOW_IMPLICIT;
                if (hasFocus) {
                    ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    flags = InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED;
                }
                ((InputMethodManager) getSystemService("input_method")).showSoftInput(view, flags);
            }
        });
        editText.requestFocus();
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String text = editText.getText().toString();
                // Empty text adds nothing, but the popup is still dismissed and the menu returns
                // to "back".
                if (!text.equals("")) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final View tagView = layoutInflater.inflate(R.layout.popup_add_tag_text, null);
                    TextView textView = (TextView) tagView.findViewById(R.id.add_text);
                    deleteTagButton = (ImageButton) tagView.findViewById(R.id.btn_del);
                    textView.setText(text);
                    // Dragging moves the tag only vertically: each move adds the touch y, relative
                    // to the view, to the top margin. Every touch also shows the delete button.
                    tagView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            deleteTagButton.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            // The touch offset is added to the top margin, and the left margin
                            // stays at 0.
                            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                layoutParams.topMargin += (int) motionEvent.getY();
                                layoutParams.leftMargin = 0;
                                view.setLayoutParams(layoutParams);
                            }
                            return true;
                        }
                    });
                    // The delete confirmation removes this tag view and clears tagAdded, so a new
                    // tag can be added.
                    deleteTagButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            new android.support.v7.app.AlertDialog.Builder(SENAPhotoEditorActivity.this).setMessage("Delete this TAG?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    photoContainer.removeView(tagView);
                                    tagAdded = false;
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                        }
                    });
                    photoContainer.addView(tagView, layoutParams);
                    tagAdded = true;
                }
                editText.clearFocus();
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                popupWindow.dismiss();
                // Returns to the main-menu state so that the next back press asks to exit.
                currentMenu = "back";
            }
        });
        if (!popupWindow.isShowing()) {
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Opens the settings sliders for the current layer, which is watercolor, bgcolor or shapes. It
     * loads the saved values into the sliders and decodes the layer's image again into mainBitmap
     * as the blur source. A path under storagePath is read as a file, any other as an asset.
     */
    private void showSettingsPanel() {
        findViewById(R.id.ll_sub_menu).setVisibility(View.GONE);
        findViewById(R.id.ivbtn_settings).setVisibility(View.GONE);
        findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
        if (currentMenu.equals("watercolor")) {
            findViewById(R.id.rl_tabs).setVisibility(View.GONE);
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.ll_settings).setVisibility(View.VISIBLE);
            ((IndicatorSeekBar) findViewById(R.id.sb_red)).setProgress(this.watercolorRed);
            ((IndicatorSeekBar) findViewById(R.id.sb_green)).setProgress(this.watercolorGreen);
            ((IndicatorSeekBar) findViewById(R.id.sb_blue)).setProgress(this.watercolorBlue);
            ((IndicatorSeekBar) findViewById(R.id.sb_opacity)).setProgress(this.watercolorOpacity);
            ((IndicatorSeekBar) findViewById(R.id.sb_width)).setProgress(this.watercolorWidth);
            ((IndicatorSeekBar) findViewById(R.id.sb_height)).setProgress(this.watercolorHeight);
            ((IndicatorSeekBar) findViewById(R.id.sb_rotate)).setProgress(this.watercolorRotate);
            ((IndicatorSeekBar) findViewById(R.id.sb_blur)).setProgress(this.watercolorBlur);
            // Blur always starts from this unblurred copy, so raising and lowering blur does not
            // add up.
            try {
                if (this.watercolorPath.contains(AppUtils.storagePath)) {
                    this.mainBitmap = BitmapFactory.decodeFile(this.watercolorPath);
                } else {
                    this.mainBitmap = AppUtils.decodeAsset(this, this.watercolorPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentMenu.equals("bgcolor")) {
            findViewById(R.id.rl_tabs).setVisibility(View.GONE);
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.ll_settings).setVisibility(View.VISIBLE);
            ((IndicatorSeekBar) findViewById(R.id.sb_red)).setProgress(this.bgRed);
            ((IndicatorSeekBar) findViewById(R.id.sb_green)).setProgress(this.bgGreen);
            ((IndicatorSeekBar) findViewById(R.id.sb_blue)).setProgress(this.bgBlue);
            ((IndicatorSeekBar) findViewById(R.id.sb_opacity)).setProgress(this.bgOpacity);
            ((IndicatorSeekBar) findViewById(R.id.sb_width)).setProgress(this.bgWidth);
            ((IndicatorSeekBar) findViewById(R.id.sb_height)).setProgress(this.bgHeight);
            ((IndicatorSeekBar) findViewById(R.id.sb_rotate)).setProgress(this.bgRotate);
            ((IndicatorSeekBar) findViewById(R.id.sb_blur)).setProgress(this.bgBlur);
            try {
                if (this.backgroundPath.contains(AppUtils.storagePath)) {
                    this.mainBitmap = BitmapFactory.decodeFile(this.backgroundPath);
                } else {
                    this.mainBitmap = AppUtils.decodeAsset(this, this.backgroundPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (currentMenu.equals("shapes")) {
            findViewById(R.id.rl_tabs).setVisibility(View.GONE);
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.ll_settings).setVisibility(View.VISIBLE);
            ((IndicatorSeekBar) findViewById(R.id.sb_red)).setProgress(this.shapeRed);
            ((IndicatorSeekBar) findViewById(R.id.sb_green)).setProgress(this.shapeGreen);
            ((IndicatorSeekBar) findViewById(R.id.sb_blue)).setProgress(this.shapeBlue);
            ((IndicatorSeekBar) findViewById(R.id.sb_opacity)).setProgress(this.shapeOpacity);
            ((IndicatorSeekBar) findViewById(R.id.sb_width)).setProgress(this.shapeWidth);
            ((IndicatorSeekBar) findViewById(R.id.sb_height)).setProgress(this.shapeHeight);
            ((IndicatorSeekBar) findViewById(R.id.sb_rotate)).setProgress(this.shapeRotate);
            ((IndicatorSeekBar) findViewById(R.id.sb_blur)).setProgress(this.shapeBlur);
            try {
                if (this.shapePath.contains(AppUtils.storagePath)) {
                    this.mainBitmap = BitmapFactory.decodeFile(this.shapePath);
                } else {
                    this.mainBitmap = AppUtils.decodeAsset(this, this.shapePath);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ((IndicatorSeekBar) findViewById(R.id.sb_width)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorWidth = i;
                        // Width 50 gives scale 50/100 + 1 = 1.5; the slider can only enlarge,
                        // never shrink below 1.
                        watercolorView.setScaleX((((float) i) / 100.0f) + 1.0f);
                        frameOverlayView.setScaleX((((float) i) / 100.0f) + 1.0f);
                    } else if (currentMenu.equals("bgcolor")) {
                        bgWidth = i;
                        backgroundView.setScaleX((((float) i) / 100.0f) + 1.0f);
                    } else if (currentMenu.equals("shapes")) {
                        shapeWidth = i;
                        backShapeView.setScaleX((((float) i) / 100.0f) + 1.0f);
                        frontShapeView.setScaleX((((float) i) / 100.0f) + 1.0f);
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_height)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorHeight = i;
                        watercolorView.setScaleY((((float) i) / 100.0f) + 1.0f);
                        frameOverlayView.setScaleY((((float) i) / 100.0f) + 1.0f);
                    } else if (currentMenu.equals("bgcolor")) {
                        bgHeight = i;
                        backgroundView.setScaleY((((float) i) / 100.0f) + 1.0f);
                    } else if (currentMenu.equals("shapes")) {
                        shapeHeight = i;
                        backShapeView.setScaleY((((float) i) / 100.0f) + 1.0f);
                        frontShapeView.setScaleY((((float) i) / 100.0f) + 1.0f);
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_rotate)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        // Rotation uses the float progress f and keeps its integer part for the
                        // saved setting.
                        watercolorRotate = (int) f;
                        watercolorView.setRotation(f);
                        frameOverlayView.setRotation(f);
                    } else if (currentMenu.equals("bgcolor")) {
                        bgRotate = (int) f;
                        backgroundView.setRotation(f);
                    } else if (currentMenu.equals("shapes")) {
                        shapeRotate = (int) f;
                        backShapeView.setRotation(f);
                        frontShapeView.setRotation(f);
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_blur)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorBlur = i;
                        // Blur 0 restores the unblurred bitmaps. Other values blur only when f is
                        // a multiple of 4, which limits the work while dragging. The radius is
                        // i*15/100 + 10, so 40 gives 6 + 10 = 16.
                        if (i == 0) {
                            watercolorView.setImageBitmap(mainBitmap);
                            frameOverlayView.setImageBitmap(overlayBitmap);
                        } else if (f % 4.0f == 0.0f) {
                            ImageLoader.ImageRequestBuilder builder = ImageLoader.create(SENAPhotoEditorActivity.this);
                            int radius = ((i * 15) / 100) + 10;
                            builder.radius(radius).from(mainBitmap).into(watercolorView);
                            // The overlay is blurred only while visible, meaning the current
                            // watercolour is a 3D one.
                            if (frameOverlayView.getVisibility() == View.VISIBLE) {
                                ImageLoader.create(SENAPhotoEditorActivity.this).radius(radius).from(overlayBitmap).into(frameOverlayView);
                            }
                        }
                    } else if (currentMenu.equals("bgcolor")) {
                        bgBlur = i;
                        if (i == 0) {
                            backgroundView.setImageBitmap(mainBitmap);
                        } else if (!(f % 4.0f != 0.0f)) {
                            ImageLoader.create(SENAPhotoEditorActivity.this).radius(((i * 15) / 100) + 10).from(mainBitmap).into(backgroundView);
                        }
                    } else if (currentMenu.equals("shapes")) {
                        shapeBlur = i;
                        if (i == 0) {
                            backShapeView.setImageBitmap(mainBitmap);
                            frontShapeView.setImageBitmap(mainBitmap);
                        } else if (f % 4.0f == 0.0f) {
                            ImageLoader.ImageRequestBuilder builder = ImageLoader.create(SENAPhotoEditorActivity.this);
                            int radius = ((i * 15) / 100) + 10;
                            builder.radius(radius).from(mainBitmap).into(backShapeView);
                            ImageLoader.create(SENAPhotoEditorActivity.this).radius(radius).from(mainBitmap).into(frontShapeView);
                        }
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_red)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorRed = i;
                        // LightingColorFilter multiplies each channel by its value/255 and adds 0.
                        // With red 128 the red channel is halved, and all three at 255 leave the
                        // image unchanged.
                        watercolorView.setColorFilter(new LightingColorFilter(Color.rgb(watercolorRed, watercolorGreen, watercolorBlue), 0));
                        frameOverlayView.setColorFilter(new LightingColorFilter(Color.rgb(watercolorRed, watercolorGreen, watercolorBlue), 0));
                    } else if (currentMenu.equals("bgcolor")) {
                        bgRed = i;
                        backgroundView.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));
                    } else if (currentMenu.equals("shapes")) {
                        shapeRed = i;
                        // Shape colour tints only the front view; the back view keeps its stroke
                        // colour.
                        frontShapeView.setColorFilter(new LightingColorFilter(Color.rgb(shapeRed, shapeGreen, shapeBlue), 0));
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_green)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorGreen = i;
                        watercolorView.setColorFilter(new LightingColorFilter(Color.rgb(watercolorRed, watercolorGreen, watercolorBlue), 0));
                        frameOverlayView.setColorFilter(new LightingColorFilter(Color.rgb(watercolorRed, watercolorGreen, watercolorBlue), 0));
                    } else if (currentMenu.equals("bgcolor")) {
                        bgGreen = i;
                        backgroundView.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));
                    } else if (currentMenu.equals("shapes")) {
                        shapeGreen = i;
                        frontShapeView.setColorFilter(new LightingColorFilter(Color.rgb(shapeRed, shapeGreen, shapeBlue), 0));
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_blue)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorBlue = i;
                        watercolorView.setColorFilter(new LightingColorFilter(Color.rgb(watercolorRed, watercolorGreen, watercolorBlue), 0));
                        frameOverlayView.setColorFilter(new LightingColorFilter(Color.rgb(watercolorRed, watercolorGreen, watercolorBlue), 0));
                    } else if (currentMenu.equals("bgcolor")) {
                        bgBlue = i;
                        backgroundView.setColorFilter(new LightingColorFilter(Color.rgb(bgRed, bgGreen, bgBlue), 0));
                    } else if (currentMenu.equals("shapes")) {
                        shapeBlue = i;
                        frontShapeView.setColorFilter(new LightingColorFilter(Color.rgb(shapeRed, shapeGreen, shapeBlue), 0));
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_opacity)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                if (z) {
                    if (currentMenu.equals("watercolor")) {
                        watercolorOpacity = i;
                        // Opacity 100 gives alpha 255 and opacity 0 gives 55, so a layer never
                        // becomes fully invisible.
                        watercolorView.setAlpha((i * 2) + 55);
                        frameOverlayView.setAlpha((i * 2) + 55);
                    } else if (currentMenu.equals("bgcolor")) {
                        bgOpacity = i;
                        backgroundView.setAlpha((i * 2) + 55);
                    } else if (currentMenu.equals("shapes")) {
                        shapeOpacity = i;
                        backShapeView.setAlpha((i * 2) + 55);
                        frontShapeView.setAlpha((i * 2) + 55);
                    }
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }
        });
    }

    /**
     * Adds a text sticker built from the shared TextStyle text and typeface at the top of the text
     * layer, then puts it in edit mode. onStart calls it when the text screen has left text in
     * TextStyle.
     */
    private void addTextSticker() {
        this.textSticker = new TextStickerView(this, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.textSticker.setLayoutParams(layoutParams);
        this.textSticker.setText(TextStyle.getInstance().getText());
        this.textSticker.setType(TextStyle.getInstance().getTypeface());
        // Delete removes the active sticker. Edit switches edit mode from the active sticker to
        // the one touched, keeping a single sticker in edit.
        this.textSticker.setOperationListener(new TextStickerView.TextStickerListener() {
            @Override
            public void onDelete() {
                textContainer.removeView(activeSticker);
            }

            @Override
            public void onEdit(TextStickerView textStickerView) {
                activeSticker.setInEdit(false);
                activeSticker = textStickerView;
                activeSticker.setInEdit(true);
            }
        });
        this.textContainer.addView(this.textSticker);
        this.textSticker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        activateSticker(this.textSticker);
    }

    /**
     * Sets up the drawing surface with the brush at brushIndex, its colour and a white background,
     * then wires the size and opacity sliders, their popups and the brush-picker button. The
     * starting scale is read from the surface and the starting alpha is 0.5.
     */
    public void setupStickerView() {
        firstBrushImage = (ImageView) findViewById(R.id.firstBrushButton);
        Brush brush = BrushCatalog.getBrushes(getApplicationContext())[brushIndex];
        firstBrushImage.setImageResource(Brushes.brushIcons[brushIndex]);
        stickerView.setDrawingCacheEnabled(true);
        stickerView.setBrush(brush);
        setDrawingColor(brush.color);
        stickerView.setDrawingBgColor(Color.WHITE);
        this.sizeSeekBar = (PopupSeekBar) findViewById(R.id.sizePopupSeekbar);
        // Size is applied only on release, reading the final progress; a scale of progress/100 is
        // sent to the surface.
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                applyDrawingScale(((float) seekBar.getProgress()) / 100.0f);
            }
        });
        this.opacitySeekBar = (PopupSeekBar) findViewById(R.id.opacityPopupSeekbar);
        // Opacity is applied live while dragging, only for user changes, so applyDrawingAlpha's
        // own setProgress does not come back here.
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                if (z) {
                    applyDrawingAlpha(((float) i) / 100.0f);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The size popup shows the real stroke width for the slider position through
        // BrushSizePopup; the opacity popup shows the raw value.
        this.sizeSeekBar.setValuePopupWindow(new BrushSizePopup(this));
        this.opacitySeekBar.setValuePopupWindow(new ValuePopupWindow(this));
        applyDrawingScale(stickerView.getDrawingScaledSize());
        applyDrawingAlpha(0.5f);
        // This empty listener is replaced in onCreate, after this method returns, by one that
        // opens the colour dialog.
        findViewById(R.id.currentColorButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        // Opens the brush picker with request code 3; the chosen "brushId" comes back through
        // onActivityResult to selectBrush.
        findViewById(R.id.firstBrushButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(SENAPhotoEditorActivity.this, SENABrushSelectActivity.class);
                intent.putExtra("brushId", brushIndex);
                intent.putExtra("brushType", 0);
                startActivityForResult(intent, 3);
            }
        });
    }

    /**
     * Switches to brush index when it is within the catalog and the drawing surface exists: brush,
     * icon, colour and stored index change together. Out-of-range indexes are ignored.
     */
    void selectBrush(int index) {
        Brush[] brushes = BrushCatalog.getBrushes(this);
        if (index >= 0 && index < brushes.length && stickerView != null) {
            stickerView.setBrush(brushes[index]);
            firstBrushImage.setImageResource(Brushes.brushIcons[index]);
            setDrawingColor(brushes[index].color);
            brushIndex = index;
        }
    }

    /**
     * Animates the bottom menu's height from one pixel value to another over 300 ms, setting the
     * height and requesting layout on every frame.
     */
    void animateBottomMenuHeight(int fromHeight, int toHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{fromHeight, toHeight}).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer num = (Integer) valueAnimator.getAnimatedValue();
                findViewById(R.id.bottom_menu).getLayoutParams().height = num.intValue();
                findViewById(R.id.bottom_menu).requestLayout();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Applies a picked gallery item. The path decides the layer by substring, tested in the order
     * WaterColor, Backgrounds, Shapes, Frames. Index 0 clears that layer. Any other index decodes
     * the image from a file under storagePath or from assets, resets the layer's settings and
     * shows it.
     */
    @SuppressLint("NewApi")
    public void applyGalleryImage(int i, String str) {
        ImageView imageView;
        Bitmap imageBitmap;
        int inset;
        if (str.contains("WaterColor")) {
            // The overlay view is shown only for paths containing "3D", and this is decided before
            // the clear case so it also applies on index 0.
            if (str.contains("3D")) {
                this.frameOverlayView.setVisibility(View.VISIBLE);
            } else {
                this.frameOverlayView.setVisibility(View.GONE);
            }
            // Position 0 clears the watercolour and overlay without touching watercolorPath.
            if (i == 0) {
                watercolorView.setImageBitmap(null);
                this.frameOverlayView.setImageBitmap(null);
                return;
            }
            this.watercolorPath = str;
            findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
            try {
                Bitmap overlayImage = null;
                // The overlay is the same path with "_overlay.png" in place of the extension:
                // "WaterColor/3D/w5.png" becomes "WaterColor/3D/w5_overlay.png".
                String overlayPath = str.substring(0, str.lastIndexOf("."));
                overlayPath = overlayPath + "_overlay.png";
                if (str.contains(AppUtils.storagePath)) {
                    imageBitmap = BitmapFactory.decodeFile(str);
                    if (str.contains("3D")) {
                        overlayImage = BitmapFactory.decodeFile(overlayPath);
                    }
                } else {
                    imageBitmap = AppUtils.decodeAsset(this, str);
                    if (str.contains("3D")) {
                        overlayImage = AppUtils.decodeAsset(this, overlayPath);
                    }
                }
                // Picking a new image resets every watercolour setting to its neutral value: alpha
                // 255, scale 1, no rotation, white tint and no blur. The settings panel then opens
                // at those defaults.
                watercolorView.setAlpha(255);
                this.frameOverlayView.setAlpha(255);
                watercolorView.setScaleX(1.0f);
                this.frameOverlayView.setScaleX(1.0f);
                watercolorView.setScaleY(1.0f);
                this.frameOverlayView.setScaleY(1.0f);
                watercolorView.setRotation(0.0f);
                this.frameOverlayView.setRotation(0.0f);
                this.watercolorRed = 255;
                this.watercolorBlue = 255;
                this.watercolorGreen = 255;
                this.watercolorOpacity = 100;
                this.watercolorWidth = 0;
                this.watercolorHeight = 0;
                this.watercolorRotate = 0;
                this.watercolorBlur = 0;
                watercolorView.setColorFilter(new LightingColorFilter(Color.rgb(this.watercolorRed, this.watercolorGreen, this.watercolorBlue), 0));
                this.frameOverlayView.setColorFilter(new LightingColorFilter(Color.rgb(this.watercolorRed, this.watercolorGreen, this.watercolorBlue), 0));
                // The image and overlay are shown together only when the overlay decoded;
                // otherwise just the image is set.
                if (str.contains("3D") && overlayImage != null) {
                    watercolorView.setImageBitmap(imageBitmap);
                    this.overlayBitmap = overlayImage;
                    this.frameOverlayView.setImageBitmap(overlayImage);
                    return;
                }
                watercolorView.setImageBitmap(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (str.contains("Backgrounds")) {
            // Position 0 removes both a gradient or colour background and the image.
            if (i == 0) {
                backgroundView.setBackground(null);
                backgroundView.setImageBitmap(null);
                return;
            }
            try {
                this.backgroundPath = str;
                findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
                if (str.contains(AppUtils.storagePath)) {
                    imageBitmap = BitmapFactory.decodeFile(str);
                } else {
                    imageBitmap = AppUtils.decodeAsset(this, str);
                }
                backgroundView.setAlpha(255);
                backgroundView.setScaleX(1.0f);
                backgroundView.setScaleY(1.0f);
                backgroundView.setRotation(0.0f);
                this.bgRed = 255;
                this.bgGreen = 255;
                this.bgBlue = 255;
                this.bgOpacity = 100;
                this.bgWidth = 0;
                this.bgHeight = 0;
                this.bgRotate = 0;
                this.bgBlur = 0;
                backgroundView.setColorFilter(new LightingColorFilter(Color.rgb(this.bgRed, this.bgGreen, this.bgBlue), 0));
                // Any gradient drawable from applyGradient is removed so the new picture is not
                // layered on it.
                backgroundView.setBackground(null);
                backgroundView.setImageBitmap(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (str.contains("Shapes")) {
            // Position 0 clears both shape views but keeps shapePath.
            if (i == 0) {
                this.frontShapeView.setImageBitmap(null);
                this.backShapeView.setImageBitmap(null);
                return;
            }
            try {
                this.shapePath = str;
                findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
                if (str.contains(AppUtils.storagePath)) {
                    imageView = frontShapeView;
                    imageBitmap = BitmapFactory.decodeFile(str);
                } else {
                    imageBitmap = AppUtils.decodeAsset(this, str);
                    imageView = frontShapeView;
                }
                this.strokeRed = 0;
                this.strokeGreen = 0;
                this.strokeBlue = 0;
                // Base padding from the canvas: landscape gives 20% of height minus 20, square
                // gives 20% of width plus 40, and portrait gives 20% of width minus 20. A
                // 1080x1080 canvas gives 216 + 40 = 256.
                if (this.canvasHeight < this.canvasWidth) {
                    this.strokeBasePadding = (this.canvasHeight * 20 / 100) - 20;
                } else if (this.canvasHeight <= this.canvasWidth) {
                    this.strokeBasePadding = (this.canvasWidth * 20 / 100) + 40;
                } else {
                    this.strokeBasePadding = (this.canvasWidth * 20 / 100) - 20;
                }
                this.strokeWidth = 20;
                // With the default width 20 the inset is 256*20/100 = 51 px on each side for that
                // square canvas.
                inset = ((this.strokeBasePadding * this.strokeWidth) / 100) + 0;
                this.backShapeView.setColorFilter(new LightingColorFilter(Color.rgb(this.strokeRed, this.shapeGreen, this.shapeBlue), 0));
                this.backShapeView.setAlpha((this.strokeOpacity * 2) + 55);
                this.backShapeView.setScaleX(1.0f);
                this.backShapeView.setScaleY(1.0f);
                this.backShapeView.setRotation(0.0f);
                this.backShapeView.setColorFilter(new LightingColorFilter(Color.rgb(this.strokeRed, this.strokeGreen, this.strokeBlue), 0));
                // The back view shows the same shape, unpadded and tinted with the stroke colour,
                // so it shows as an outline around the padded front view.
                this.backShapeView.setImageBitmap(imageBitmap);
                this.shapeRed = 255;
                this.shapeGreen = 255;
                this.shapeBlue = 255;
                this.shapeOpacity = 100;
                this.shapeWidth = 0;
                this.shapeHeight = 0;
                this.shapeRotate = 0;
                this.shapeBlur = 0;
                this.frontShapeView.setColorFilter(new LightingColorFilter(Color.rgb(this.shapeRed, this.shapeGreen, this.shapeBlue), 0));
                // shapeAlpha 100 makes the new front shape fully opaque (255).
                this.frontShapeView.setAlpha((this.shapeAlpha * 2) + 55);
                this.frontShapeView.setScaleX(1.0f);
                this.frontShapeView.setScaleY(1.0f);
                this.frontShapeView.setRotation(0.0f);
                imageView.setImageBitmap(imageBitmap);
                // Padding shrinks the front shape inside its view; this inset is what makes the
                // back view visible as a stroke.
                this.frontShapeView.setPadding(inset, inset, inset, inset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (str.contains("Frames")) {
            // Frames keep no settings: position 0 clears the frame, and any other position shows
            // the decoded image.
            if (i == 0) {
                this.framesView.setImageBitmap(null);
            } else {
                try {
                    if (str.contains(AppUtils.storagePath)) {
                        imageView = framesView;
                        imageBitmap = BitmapFactory.decodeFile(str);
                    } else {
                        imageBitmap = AppUtils.decodeAsset(this, str);
                        imageView = framesView;
                    }
                    imageView.setImageBitmap(imageBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Slides a view up into place: it starts 300 dp below, becomes visible, then after 300 ms
     * moves to 0 over 400 ms with a slight overshoot.
     */
    void slideInView(final View view) {
        view.setTranslationY((float) (AppUtils.dpToPx(150.0f) * 2));
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0.0f).setInterpolator(new OvershootInterpolator(1.0f)).setStartDelay(300).setDuration(400).setListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        }).start();
    }

    /**
     * Handles a main-menu icon. Frames, text, watermark, tag and sticker act at once and return.
     * Any other icon sets currentMenu and opens its submenu, with the settings button hidden only
     * for "drawicon".
     */
    public void onMenuIconSelected(String str) {
        if (str.equals("frameicon")) {
            this.currentMenu = str;
            slideInView(findViewById(R.id.bottom_menu));
            loadFramesGallery();
            return;
        } else if (str.equals("texticon")) {
            // The text screen places new text at the centre of the frame view, read through
            // TextStyle.
            int x = (int) (framesView.getX() + ((float) (framesView.getWidth() / 2)));
            int y = (int) (framesView.getY() + ((float) (framesView.getHeight() / 2)));
            textContainer.setClickable(true);
            TextStyle.getInstance().setCenterX(x);
            TextStyle.getInstance().setCenterY(y);
            if (socialPosition != 2 && socialPosition != 3 && socialPosition != 8) {
                TextStyle.getInstance().setLineSpacing(1.0f);
            } else {
                TextStyle.getInstance().setLineSpacing(0.7f);
            }
            TextStyle.getInstance().setLetterSpacing(0.0f);
            startActivity(new Intent(this, SENAAddTextActivityy.class));
            return;
        } else if (str.equals("watermarkicon")) {
            // An active watermark offers remove or edit; otherwise the watermark editor opens with
            // request code 14.
            if (prefs.getInt("watermark", 0) == 1) {
                showWatermarkOptions();
            } else {
                startActivityForResult(new Intent(this, SENAWatermarkActivity.class), 14);
            }
            return;
        } else if (str.equals("tagtipicon")) {
            this.currentMenu = "back";
            // Only one tag at a time; a second request only shows a message.
            if (!tagAdded) {
                showAddTextPopup();
            } else {
                tagAdded = true;
                Toast.makeText(getApplicationContext(), "Snap Already Added.", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (str.equals("stickericon")) {
            // The sticker picker returns its bitmap through Brushes.previewBitmap with request
            // code 15.
            startActivityForResult(new Intent(this, SENAStickerActivity.class), 15);
            this.currentMenu = str;
            return;
        } else if (str.equals("drawicon")) {
            findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
        }
        this.currentMenu = str;
        setupSubMenu(str);
    }

    /**
     * Called with a gallery type and file name. It acts only for "Magic Paint" names found in
     * magicPaintFiles: it stores the choice, rebuilds the gallery scrolled to it and loads
     * MagicPaint/<name> into the drawing surface. A name not in the list changes only
     * magicPaintFile.
     */
    public void selectMagicPaintImage(String type, String fileName) {
        if (!type.equals("Magic Paint")) {
            return;
        }
        this.magicPaintFile = fileName;
        for (int index = 0; index < this.magicPaintFiles.size(); index++) {
            if (magicPaintFiles.get(index).equals(magicPaintFile)) {
                magicPaintPosition = index;
                setupMagicPaintGallery();
                try {
                    stickerView.setMagicImage(AppUtils.decodeAsset(this, "MagicPaint/" + fileName));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Fills the background with a gradient drawable built from a space-separated colour list and
     * records the index for the type and flip buttons. The image is cleared so the drawable shows.
     */
    @SuppressLint("NewApi")
    public void applyGradient(final String type, final String direction, final String subtype, int index) {
        this.gradientIndex = index;
        // "#FF0000 #0000FF" splits into two colour strings; Color.parseColor throws on a string it
        // cannot parse.
        final String[] colorArray = subtype.split(" ");
        if (colorArray.length > 0) {
            PaintDrawable paintDrawable = new PaintDrawable();
            paintDrawable.setShape(new RectShape());
            // The shader is built when the drawable is sized, reading backgroundView's current
            // size. Linear runs across the full width (Horizontal) or height (Vertical). Radial is
            // centred with a radius equal to the width. Both use MIRROR tiling, and an unknown
            // type or direction gives no shader.
            paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    int[] colors = new int[colorArray.length];
                    for (int i = 0; ; i++) {
                        if (i >= colorArray.length) {
                            if (type == "Linear") {
                                if (direction == "Horizontal") {
                                    return new LinearGradient(0.0F, 0.0F, SENAPhotoEditorActivity.this.backgroundView.getWidth(), 0.0F, colors, null, Shader.TileMode.MIRROR);
                                }
                                if (direction == "Vertical") {
                                    return new LinearGradient(0.0F, 0.0F, 0.0F, SENAPhotoEditorActivity.this.backgroundView.getHeight(), colors, null, Shader.TileMode.MIRROR);
                                }
                                return null;
                            }
                            if (type == "Radial") {
                                return new RadialGradient((SENAPhotoEditorActivity.this.backgroundView.getWidth() / 2), (SENAPhotoEditorActivity.this.backgroundView.getHeight() / 2), SENAPhotoEditorActivity.this.backgroundView.getWidth(), colors, null, Shader.TileMode.MIRROR);
                            }
                            return null;
                        }
                        colors[i] = Color.parseColor(colorArray[i]);
                    }
                }
            });
            backgroundView.setBackground(paintDrawable);
            backgroundView.setImageBitmap(null);
        }
    }

    /**
     * Colour dialog for the brush: moving the picker stores the colour in brushColor, and Apply
     * sends it to the drawing surface and closes the dialog.
     */
    public void showColorPickerDialog() {
        View dialogView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.dialog_color, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        ((ColorPickerSeekBar) dialogView.findViewById(R.id.colorpicker)).setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onColorChanged(SeekBar seekBar, int i, boolean z) {
                brushColor = i;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialogView.findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stickerView.setDrawingColor(brushColor);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Places the watermark 12 dp in from a corner. Positions 0, 1, 2 and 3 are top-left,
     * top-right, bottom-left and bottom-right; any other position leaves the gravity unset.
     */
    void setWatermarkPosition(int position) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(12.0f), AppUtils.dpToPx(12.0f), AppUtils.dpToPx(12.0f), AppUtils.dpToPx(12.0f));
        switch (position) {
            case 0:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 2:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 3:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        this.watermarkView.setLayoutParams(layoutParams);
    }

    /**
     * Slides a view 300 dp down after a 300 ms delay. When the animation ends the view is hidden
     * and restoreMenuAfterSlide moves currentMenu back a level.
     */
    void slideOutView(final View view) {
        view.animate().translationY((float) (AppUtils.dpToPx(150.0f) * 2)).setInterpolator(new OvershootInterpolator(1.0f)).setStartDelay(300).setDuration(400).setListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                restoreMenuAfterSlide();
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }
        }).start();
    }

    /**
     * Opens the bottom panel for a submenu button and records it in currentMenu. Brush paint and
     * magic paint switch the drawing surface's mode and stop the text layer from taking clicks
     * while painting.
     */
    public void onMainMenuSelected(String str) {
        if (str.equals("bgcolor")) {
            this.currentMenu = str;
            setupBackgroundTabs();
        } else if (str.equals("watercolor")) {
            this.currentMenu = str;
            setupWaterColorTabs();
        } else if (str.equals("shapes")) {
            this.currentMenu = str;
            loadShapesGallery();
        } else if (str.equals("brushpaint")) {
            this.currentMenu = str;
            findViewById(R.id.brushmenu).setVisibility(View.VISIBLE);
            // Brush mode and magic mode exclude each other; each branch sets both.
            stickerView.brushMode = true;
            stickerView.setMagicMode(false);
            textContainer.setClickable(false);
            findViewById(R.id.ll_mp_widget).setVisibility(View.GONE);
        } else if (str.equals("magicpaint")) {
            this.currentMenu = str;
            stickerView.setMagicMode(true);
            textContainer.setClickable(false);
            stickerView.brushMode = false;
            setupMagicPaintControls();
            setupMagicPaintGallery();
            findViewById(R.id.brushmenu).setVisibility(View.GONE);
            findViewById(R.id.ll_mp_widget).setVisibility(View.VISIBLE);
        } else if (str.equals("stroke")) {
            this.currentMenu = str;
            setupStrokeControls();
        }
    }

    /**
     * After an ad closes, the pack screen for the open panel is launched with codes 21 to 24. If
     * currentMenu was parked at "none" after a crop, the saved menu is restored instead.
     */
    @Override
    public void onAdClosed() {
        Intent intent = null;
        if (this.currentMenu.equals("bgcolor")) {
            startActivityForResult(new Intent(this, SENABGPackActivity.class), 22);
        } else if (this.currentMenu.equals("watercolor")) {
            startActivityForResult(new Intent(this, SENAWaterPackActivity.class), 23);
        } else if (this.currentMenu.equals("frameicon")) {
            startActivityForResult(new Intent(this, SENAFramePackActivity.class), 21);
        } else if (this.currentMenu.equals("shapes")) {
            intent = new Intent(this, SENAShapePackActivity.class);
            startActivityForResult(intent, 24);
        } else if (this.currentMenu.equals("none") && savedMenu != null) {
            this.currentMenu = savedMenu;
        }
    }

    /**
     * Background gallery for one category. Asset names from Backgrounds/<category> are listed
     * first, then downloaded .jpg files from the same folder under storagePath as full paths. The
     * settings button shows only once a background has been picked.
     */
    protected void loadBackgroundGallery(String str) {
        findViewById(R.id.ll_colors).setVisibility(View.GONE);
        findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_gallery).setVisibility(View.GONE);
        findViewById(R.id.rl_gradient).setVisibility(View.GONE);
        if (this.backgroundPath != null) {
            findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        }
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, "Backgrounds/" + str);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(galleryAdapter);
        ArrayList<String> listAssetFiles = listAssetFiles("Backgrounds/" + str);
        String downloadFolder = AppUtils.storagePath + "Backgrounds/" + str;
        File file = new File(downloadFolder);
        if (file.exists()) {
            String[] list = file.list();
            if (list != null) {
                for (String fileName : list) {
                    if (fileName.endsWith(".jpg")) {
                        if (listAssetFiles == null) {
                            listAssetFiles = new ArrayList<String>();
                        }
                        listAssetFiles.add(downloadFolder + "/" + fileName);
                    }
                }
            }
        }
        if (listAssetFiles != null) {
            galleryAdapter.setItems(listAssetFiles);
        }
    }

    /**
     * Watermark options. Remove writes the default watermark keys with "watermark" 0 and hides the
     * label. Edit opens the watermark editor with request code 14.
     */
    public void showWatermarkOptions() {
        CharSequence[] options = {"Remove Watermark", "Edit Watermatk"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose your option !");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("watermark", 0);
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("shadow", 0);
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("shadowcolor", Color.BLACK);
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("dx", 5);
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("dy", 5);
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("wmstringcolor", Color.BLACK);
                    SENAPhotoEditorActivity.this.prefsEditor.putString("wmstringfont", "Fonts/All/all1.otf");
                    SENAPhotoEditorActivity.this.prefsEditor.putString("wmstring", "Water Mark");
                    SENAPhotoEditorActivity.this.prefsEditor.putInt("watermarkpos", 3);
                    SENAPhotoEditorActivity.this.prefsEditor.commit();
                    SENAPhotoEditorActivity.this.watermarkView.setVisibility(View.GONE);
                    return;
                }
                Intent intent = new Intent(SENAPhotoEditorActivity.this, SENAWatermarkActivity.class);
                SENAPhotoEditorActivity.this.startActivityForResult(intent, 14);
            }
        });
        this.dialog = builder.create();
        this.dialog.show();
    }

    /**
     * Watercolour gallery for one category: assets without overlays, then downloaded .png files
     * that are not overlays, as full paths.
     */
    protected void loadWaterColorGallery(String str) {
        findViewById(R.id.ll_colors).setVisibility(View.GONE);
        findViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_gallery).setVisibility(View.GONE);
        findViewById(R.id.rl_gradient).setVisibility(View.GONE);
        if (this.watercolorPath != null) {
            findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        }
        GalleryAdapter galleryAdapter = new GalleryAdapter(this, "WaterColor/" + str);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(galleryAdapter);
        ArrayList<String> listAssetFilesNoOverlay = listAssetFilesNoOverlay("WaterColor/" + str);
        String downloadFolder = AppUtils.storagePath + "WaterColor/" + str;
        File file = new File(downloadFolder);
        if (file.exists()) {
            String[] list = file.list();
            if (list != null) {
                for (String fileName : list) {
                    // Downloaded overlays are filtered the same way as asset ones, so only base
                    // images become thumbnails.
                    if (fileName.endsWith(".png") && !fileName.contains("_overlay")) {
                        if (listAssetFilesNoOverlay == null) {
                            listAssetFilesNoOverlay = new ArrayList<String>();
                        }
                        listAssetFilesNoOverlay.add(downloadFolder + "/" + fileName);
                    }
                }
            }
        }
        if (listAssetFilesNoOverlay != null) {
            galleryAdapter.setItems(listAssetFilesNoOverlay);
        }
    }

    /**
     * Opens the stroke panel and loads the stroke settings into its sliders. Colour and opacity
     * change the back shape view, and width changes the front view's padding.
     */
    void setupStrokeControls() {
        findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_tabs).setVisibility(View.GONE);
        findViewById(R.id.recyclerview).setVisibility(View.GONE);
        findViewById(R.id.ll_stroke_options).setVisibility(View.VISIBLE);
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_red)).setProgress(this.strokeRed);
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_green)).setProgress(this.strokeGreen);
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_blue)).setProgress(this.strokeBlue);
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_width)).setProgress(this.strokeWidth);
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_opacity)).setProgress(this.strokeOpacity);
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_red)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                strokeRed = i;
                // The stroke colour tints the back view; at the default black, the outline is
                // black.
                backShapeView.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_green)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                strokeGreen = i;
                backShapeView.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_blue)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                strokeBlue = i;
                backShapeView.setColorFilter(new LightingColorFilter(Color.rgb(strokeRed, strokeGreen, strokeBlue), 0));
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_width)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            // The inset is strokeBasePadding*width/100: with padding 256 and width 40 it is 102
            // px. Width 0 removes the padding, so the back view is fully covered and no outline
            // shows.
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                strokeWidth = i;
                int inset = ((strokeBasePadding * strokeWidth) / 100) + 0;
                if (i == 0) {
                    frontShapeView.setPadding(0, 0, 0, 0);
                } else {
                    frontShapeView.setPadding(inset, inset, inset, inset);
                }
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }
        });
        ((IndicatorSeekBar) findViewById(R.id.sb_stroke_opacity)).setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float f, boolean z) {
                strokeOpacity = i;
                // Same 55 to 255 alpha mapping as the layer opacity sliders.
                backShapeView.setAlpha((i * 2) + 55);
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String str, boolean z) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int i) {

            }
        });
    }

    /**
     * Runs after the bottom menu slides out and sets currentMenu to its parent level. Watercolour
     * and background go to "bgicon", brush and magic paint to "drawicon", and shapes and stroke to
     * "back" with the main row shown. The next back press then continues from there.
     */
    void restoreMenuAfterSlide() {
        if (this.currentMenu.equals("watercolor") || this.currentMenu.equals("bgcolor")) {
            findViewById(R.id.rl_tabs).setVisibility(View.GONE);
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.ll_gallery).setVisibility(View.GONE);
            findViewById(R.id.rl_gradient).setVisibility(View.GONE);
            findViewById(R.id.ll_colors).setVisibility(View.GONE);
            this.currentMenu = "bgicon";
        } else if (this.currentMenu.equals("brushpaint")) {
            // Painting ends, so the text layer takes clicks again.
            textContainer.setClickable(true);
            stickerView.brushMode = false;
            findViewById(R.id.brushmenu).setVisibility(View.GONE);
            this.currentMenu = "drawicon";
        } else if (this.currentMenu.equals("magicpaint")) {
            textContainer.setClickable(true);
            stickerView.brushMode = false;
            findViewById(R.id.ll_mp_widget).setVisibility(View.GONE);
            this.currentMenu = "drawicon";
        } else if (this.currentMenu.equals("shapes")) {
            findViewById(R.id.recyclerview).setVisibility(View.GONE);
            findViewById(R.id.rl_tabs).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            this.currentMenu = "back";
            findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_submenu).setVisibility(View.GONE);
        } else if (this.currentMenu.equals("stroke")) {
            findViewById(R.id.ll_stroke_options).setVisibility(View.GONE);
            this.currentMenu = "back";
            findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_submenu).setVisibility(View.GONE);
            if (this.shapePath != null) {
                findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ivbtn_settings).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes all edit decorations (sticker borders, tag delete button, text edit mode) so they
     * are not captured. It then copies the canvas through its drawing cache into
     * Brushes.previewBitmap, records the size in AppUtils and opens the next screen. The watermark
     * label is then updated from the preferences.
     */
    public void saveAndContinue() {
        clearStickerBorders();
        if (tagAdded) {
            deleteTagButton.setVisibility(View.INVISIBLE);
        }
        deactivateSticker(this.textSticker);
        this.photoContainer.setDrawingCacheEnabled(true);
        this.photoContainer.buildDrawingCache();
        // The capture is scaled to the container's own size and stored in a static field, which is
        // how the next screen receives it.
        Brushes.previewBitmap = Bitmap.createScaledBitmap(this.photoContainer.getDrawingCache(), this.photoContainer.getWidth(), this.photoContainer.getHeight(), false);
        if (Brushes.previewBitmap.equals(null)) {
            Toast.makeText(this, "image is empty", Toast.LENGTH_SHORT).show();
            return;
        }
        AppUtils.photoWidth = this.photoContainer.getWidth();
        AppUtils.photoHeight = this.photoContainer.getHeight();
        startActivity(new Intent(this, SENAVignetteActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // With the watermark on, its corner, text, colour, font and optional shadow are read from
        // the preferences; with it off, the label is hidden.
        if (prefs.getInt("watermark", 0) == 1) {
            setWatermarkPosition(prefs.getInt("watermarkpos", 3));
            watermarkView.setVisibility(View.VISIBLE);
            watermarkView.setText(prefs.getString("wmstring", "Water Mark"));
            watermarkView.setTextColor(prefs.getInt("wmstringcolor", Color.BLACK));
            String font = prefs.getString("wmstringfont", "Fonts/All/all1.otf");
            // A font path under storagePath is a downloaded file; any other is an asset.
            watermarkView.setTypeface(font.contains(AppUtils.storagePath) ? Typeface.createFromFile(font) : Typeface.createFromAsset(getAssets(), font));
            if (prefs.getInt("shadow", 0) == 1) {
                watermarkView.setShadowLayer(1.5f, (float) prefs.getInt("dx", 5), (float) prefs.getInt("dy", 5), prefs.getInt("shadowcolor", Color.BLACK));
                return;
            }
            return;
        }
        watermarkView.setVisibility(View.GONE);
    }

    /**
     * Asks before leaving the editor; Yes finishes the activity and loses the work.
     */
    void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage(R.string.cancel_msg).setTitle("Exit Work");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sorts results by request code. The brush pick and the crop result are handled first, then
     * the gallery pick starts a crop. Watermark and sticker results return to the main-menu state,
     * and pack screens rebuild their gallery to include new downloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used here: 3 is the brush picker, 111 the gallery pick, 69 the UCrop
        // result, 14 the watermark editor, 15 the sticker picker, and 21–24 the pack screens.
        if (requestCode != 3) {
            if (requestCode == UCrop.REQUEST_CROP) {
                if (resultCode == RESULT_OK) {
                    Uri outputUri = UCrop.getOutput(data);
                    // The crop always writes to the same file, so the image is cleared first;
                    // setting an equal URI again would not reload the new picture.
                    this.backgroundView.setImageURI(null);
                    this.backgroundView.setImageURI(outputUri);
                }
                // currentMenu is parked as "none" so that onAdClosed restores the saved menu
                // instead of opening a pack screen. With no ad shown it is restored at once.
                this.savedMenu = this.currentMenu;
                this.currentMenu = "none";
                if (!this.adHelper.showAd()) {
                    this.currentMenu = this.savedMenu;
                }
                return;
            }
            if (requestCode != 111) {
                switch (requestCode) {
                    case 14:
                        if (resultCode == RESULT_OK && this.prefs.getInt("watermark", 0) == 1) {
                            SharedPreferences sharedPreferences = getSharedPreferences(Brushes.prefKey, MODE_PRIVATE);
                            setWatermarkPosition(sharedPreferences.getInt("watermarkpos", 3));
                            this.watermarkView.setVisibility(View.VISIBLE);
                            this.watermarkView.setText(sharedPreferences.getString("wmstring", "Water Mark"));
                            this.watermarkView.setTextColor(sharedPreferences.getInt("wmstringcolor", 0xff000000));
                            // A downloaded font is a file under storagePath; any other path is an asset.
                            String font = sharedPreferences.getString("wmstringfont", "Fonts/All/all1.otf");
                            this.watermarkView.setTypeface(font.contains(AppUtils.storagePath) ? Typeface.createFromFile(font) : Typeface.createFromAsset(getAssets(), font));
                            if (sharedPreferences.getInt("shadow", 0) == 1) {
                                this.watermarkView.setShadowLayer(1.5F, sharedPreferences.getInt("dx", 5), sharedPreferences.getInt("dy", 5), sharedPreferences.getInt("shadowcolor", 0xff000000));
                            } else {
                                this.watermarkView.setShadowLayer(0, 0, 0, 0);
                            }
                        }
                        // After the watermark or sticker result, control falls through to the
                        // reset of currentMenu to "back".
                        break;
                    case 15:
                        // The sticker screen hands its bitmap over through the static
                        // Brushes.previewBitmap; backing out of it adds nothing.
                        if (resultCode == RESULT_OK && Brushes.previewBitmap != null) {
                            setStickerImage(Brushes.previewBitmap);
                        }
                        break;
                    default:
                        // Pack screens may have downloaded new items, so the matching gallery is
                        // rebuilt. These cases return without changing currentMenu.
                        switch (requestCode) {
                            case 21:
                                loadFramesGallery();
                                return;
                            case 22:
                                setupBackgroundTabs();
                                return;
                            case 23:
                                setupWaterColorTabs();
                                return;
                            case 24:
                                loadShapesGallery();
                                return;
                            default:
                                return;
                        }
                }
                this.currentMenu = "back";
            } else if (resultCode == RESULT_OK) {
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                options.setActiveWidgetColor(Color.parseColor("#252525"));
                options.setToolbarWidgetColor(ContextCompat.getColor(this, android.R.color.white));
                UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "tempCropImage"))).withAspectRatio(this.ratioWidth, this.ratioHeight).withOptions(options).start(this);
            }
        } else if (resultCode == RESULT_OK) {
            selectBrush(data.getIntExtra("brushId", 0));
        }
    }

    /**
     * Back steps out one level at a time. An expanded bottom menu collapses to 150 dp, an open
     * settings panel closes, the main menu asks to exit, and a submenu returns to the main row. An
     * open bottom panel slides out, and restoreMenuAfterSlide sets the parent level.
     */
    @Override
    public void onBackPressed() {
        // The expanded height is 280 dp; anything above 150 dp counts as expanded.
        if ((findViewById(R.id.bottom_menu).getVisibility() == View.VISIBLE) && (findViewById(R.id.bottom_menu).getHeight() > AppUtils.dpToPx(150.0f))) {
            animateBottomMenuHeight(findViewById(R.id.bottom_menu).getHeight(), AppUtils.dpToPx(150.0f));
            ((ImageView) findViewById(R.id.iv_option)).setImageResource(R.drawable.bottom_anchor_up);
            return;
        }
        // Closing settings brings back the submenu and the settings button but leaves currentMenu
        // unchanged.
        if (findViewById(R.id.ll_settings).getVisibility() == View.VISIBLE) {
            findViewById(R.id.ll_sub_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_settings).setVisibility(View.GONE);
            findViewById(R.id.bottom_menu).setVisibility(View.GONE);
            return;
        } else if (currentMenu.equals("back")) {
            confirmExit();
            return;
        } else {
            if (!currentMenu.equals("bgicon")) {
                // Leaving frames restores the main row and the tab strip, then slides the menu
                // out; currentMenu becomes "back" below.
                if (currentMenu.equals("frameicon")) {
                    findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_submenu).setVisibility(View.GONE);
                    findViewById(R.id.recyclerview).setVisibility(View.GONE);
                    findViewById(R.id.ll_sub_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.ivbtn_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_tabs).setVisibility(View.GONE);
                    findViewById(R.id.tabs).setVisibility(View.VISIBLE);
                    slideOutView(findViewById(R.id.bottom_menu));
                } else {
                    if (!currentMenu.equals("shapeicon")) {
                        // Any icon other than bgicon, frameicon, shapeicon and drawicon is an open
                        // panel, so the menu slides out and currentMenu is left for
                        // restoreMenuAfterSlide.
                        if (!currentMenu.equals("drawicon")) {
                            slideOutView(findViewById(R.id.bottom_menu));
                            return;
                        } else {
                            // Leaving the draw submenu ends brush mode and lets the text layer
                            // take clicks again.
                            this.textContainer.setClickable(true);
                            stickerView.brushMode = false;
                        }
                    }
                    findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_submenu).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.rl_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_submenu).setVisibility(View.GONE);
            }
            currentMenu = "back";
        }
    }

    /**
     * Builds the editor. The layer views are found, the canvas is sized and the main menu filled.
     * The watermark preferences are reset, the drawing surface and magic-paint image set up, and
     * the toolbar, ad, menu-size and gallery buttons wired. Order matters: photoContainer must
     * exist before setupCanvasSize, and stickerView before setupStickerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag flag is static, so it is cleared here or a tag from an earlier editor would
        // block new ones.
        tagAdded = false;
        setContentView(R.layout.activity_photo_editor);
        this.photoContainer = (RelativeLayout) findViewById(R.id.rlcontainer);
        this.textContainer = (RelativeLayout) findViewById(R.id.rl_text_container);
        this.textContainer.setClickable(true);
        // Tapping empty canvas removes all sticker borders and text edit mode.
        this.textContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SENAPhotoEditorActivity.clearStickerBorders();
                deactivateSticker(textSticker);
            }
        });
        this.backgroundView = (ImageView) findViewById(R.id.iv_background);
        this.watercolorView = (ImageView) findViewById(R.id.iv_watercolor);
        this.framesView = (ImageView) findViewById(R.id.iv_frames);
        this.backShapeView = (ImageView) findViewById(R.id.iv_back_shape);
        this.frontShapeView = (ImageView) findViewById(R.id.iv_front_shape);
        this.frameOverlayView = (ImageView) findViewById(R.id.ivframe);
        setupCanvasSize();
        setupMainMenu();
        stickerContainer = (RelativeLayout) findViewById(R.id.rl_sticker_container);
        this.watermarkView = (TextView) findViewById(R.id.tv_watermark);
        this.prefs = getSharedPreferences(Brushes.prefKey, MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        // An active watermark from earlier use is switched off with all keys reset to their
        // defaults, so each editor starts without one.
        if (this.prefs.getInt("watermark", 0) == 1) {
            this.prefsEditor.putInt("watermark", 0);
            this.prefsEditor.putInt("shadow", 0);
            this.prefsEditor.putInt("shadowcolor", Color.BLACK);
            this.prefsEditor.putInt("dx", 5);
            this.prefsEditor.putInt("dy", 5);
            this.prefsEditor.putInt("wmstringcolor", Color.BLACK);
            this.prefsEditor.putString("wmstringfont", "Fonts/All/all1.otf");
            this.prefsEditor.putString("wmstring", "Water Mark");
            this.prefsEditor.putInt("watermarkpos", 3);
            this.prefsEditor.commit();
            this.watermarkView.setVisibility(View.GONE);
        }
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setLocked(false);
        setupStickerView();
        // Replaces the empty listener set in setupStickerView; this one opens the colour dialog.
        findViewById(R.id.currentColorButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPickerDialog();
            }
        });
        // The list can be null when the MagicPaint folder is empty, and the first image is then
        // still loaded from magicPaintFile.
        this.magicPaintFiles = listAssetFiles("MagicPaint");
        try {
            stickerView.setMagicImage(AppUtils.decodeAsset(this, "MagicPaint/" + this.magicPaintFile));
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAPhotoEditorActivity.this.confirmExit();
            }
        });
        findViewById(R.id.ivbtn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndContinue();
            }
        });
        findViewById(R.id.ivbtn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAPhotoEditorActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.ivbtn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAPhotoEditorActivity.this.showSettingsPanel();
            }
        });
        // The ad is loaded early so it may be ready when the pack button is tapped.
        this.adHelper = new InterstitialManager();
        this.adHelper.setListener((InterstitialManager.AdClosedListener) this);
        this.adHelper.initialize((Context) this);
        this.adHelper.loadAd();
        // Pack button: a shown ad defers the pack screen to onAdClosed. Otherwise the ad is
        // reloaded on about one tap in three and the pack screen for the open panel opens at once.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SENAPhotoEditorActivity.this.adHelper.showAd()) {
                    if (new Random().nextInt(3) == 0) {
                        SENAPhotoEditorActivity.this.adHelper.loadAd();
                    }
                    if (SENAPhotoEditorActivity.this.currentMenu.equals("bgcolor")) {
                        SENAPhotoEditorActivity.this.startActivityForResult(new Intent(SENAPhotoEditorActivity.this, SENABGPackActivity.class), 22);
                    } else if (SENAPhotoEditorActivity.this.currentMenu.equals("watercolor")) {
                        SENAPhotoEditorActivity.this.startActivityForResult(new Intent(SENAPhotoEditorActivity.this, SENAWaterPackActivity.class), 23);
                    } else if (SENAPhotoEditorActivity.this.currentMenu.equals("frameicon")) {
                        SENAPhotoEditorActivity.this.startActivityForResult(new Intent(SENAPhotoEditorActivity.this, SENAFramePackActivity.class), 21);
                    } else if (SENAPhotoEditorActivity.this.currentMenu.equals("shapes")) {
                        SENAPhotoEditorActivity.this.startActivityForResult(new Intent(SENAPhotoEditorActivity.this, SENAShapePackActivity.class), 24);
                    }
                }
            }
        });
        // Toggles the bottom menu between 150 dp and 280 dp and flips the arrow icon to match.
        findViewById(R.id.iv_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SENAPhotoEditorActivity.this.findViewById(R.id.bottom_menu).getHeight() <= AppUtils.dpToPx(150.0f)) {
                    SENAPhotoEditorActivity.this.animateBottomMenuHeight(SENAPhotoEditorActivity.this.findViewById(R.id.bottom_menu).getHeight(), AppUtils.dpToPx(280.0f));
                    ((ImageView) SENAPhotoEditorActivity.this.findViewById(R.id.iv_option)).setImageResource(R.drawable.bottom_anchor_down);
                    return;
                }
                SENAPhotoEditorActivity.this.animateBottomMenuHeight(SENAPhotoEditorActivity.this.findViewById(R.id.bottom_menu).getHeight(), AppUtils.dpToPx(150.0f));
                ((ImageView) SENAPhotoEditorActivity.this.findViewById(R.id.iv_option)).setImageResource(R.drawable.bottom_anchor_up);
            }
        });
        // Picks an image for the background; the result arrives with code 111 and goes on to
        // cropping.
        findViewById(R.id.ivbtn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                SENAPhotoEditorActivity.this.startActivityForResult(intent, 111);
            }
        });
    }

    /**
     * The text screen leaves its text in the shared TextStyle. It is turned into a sticker when
     * this screen returns, then the text is cleared and shadow switched off, so the sticker is not
     * added again on a later start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (TextStyle.getInstance().getText() != null) {
            addTextSticker();
            TextStyle.getInstance().setText(null);
            TextStyle.getInstance().setShadowEnabled(false);
        }
    }

    /**
     * Size popup that shows, for a slider position in percent, the stroke width of the current
     * brush.
     */
    private class BrushSizePopup extends SizePopupWindow {
        BrushSizePopup(Context context) {
            super(context);
        }

        @Override
        public float toValue(float factor) {
            // Progress 35 asks the brush for its stroke width at factor 0.35.
            return stickerView.getBrush().strokeWidth(factor / 100.0f);
        }
    }
}
