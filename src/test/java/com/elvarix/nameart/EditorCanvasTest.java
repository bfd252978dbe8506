/*
 * Robolectric tests run on a 360 × 640 dp xxhdpi screen with native graphics, so drawn pixels can
 * be read back. Each test opens the photo editor with a 2000 × 1000 size at a 2 : 1 ratio. It then
 * drives the editor as a user would, through the menu strip, submenus, tabs, list rows, seek bars
 * and back presses. The checks fall on the ImageView layers for background, watercolour, overlay
 * frame, shapes and frames. Downloads are faked by copying bundled assets under
 * AppUtils.storagePath before or while the editor runs.
 */
package com.elvarix.nameart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elvarix.nameart.pack.SENAShapePackActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The editor's canvas layers, run through the editor opened as the size screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCanvasTest {
    private SENAPhotoEditorActivity a;

    /** AppUtils takes the density once per process; another test class may have loaded it at another one. */
    @Before
    public void density() {
        // The xxhdpi qualifier makes this 3, so dpToPx(150f) comes to 450 px.
        AppUtils.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    private void open() {
        // A size of 2000 × 1000 with a 2 : 1 ratio; the canvas follows the ratio, 1080 px wide on
        // this screen and half that tall.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SENAPhotoEditorActivity.class)
                .putExtra("width", 2000).putExtra("height", 1000).putExtra("ratioW", 2)
                .putExtra("ratioH", 1).putExtra("socialPos", 0);
        a = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup().get();
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private ImageView iv(int id) {
        return (ImageView) a.findViewById(id);
    }

    /** Taps row pos of a list as the user would. */
    private void tap(int listId, int pos) {
        RecyclerView rv = (RecyclerView) v(listId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen.
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle(100);
    }

    private void click(int id) {
        v(id).performClick();
        idle(100);
    }

    private void tab(int index) {
        ((TabLayout) v(R.id.tabs)).getTabAt(index).select();
        idle(100);
    }

    /** A user move of a seek bar to progress p. */
    private void drag(int id, int p) {
        SeekBar bar = (SeekBar) v(id);
        // setProgress alone reports fromUser as false, so the listener is called again with true
        // to take the path a real drag takes.
        bar.setProgress(p);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, p, true);
    }

    private void back() {
        a.onBackPressed();
        // One second lets the panel animations end.
        idle(1000);
    }

    private int count(int listId) {
        return ((RecyclerView) v(listId)).getAdapter().getItemCount();
    }

    /** The bitmap an ImageView shows; setImageBitmap(null) leaves an empty BitmapDrawable. */
    private static Bitmap bmp(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int multiply(ImageView view) {
        // Assumes a LightingColorFilter; its multiply colour is the tint, white keeping every
        // channel and black none.
        return ((LightingColorFilter) view.getColorFilter()).getColorMultiply();
    }

    @Test
    public void canvasTakesRatioAndMenuOpensSubMenus() {
        open();
        // 360 dp at density 3 is 1080 px, and a 2 : 1 ratio gives 540 px.
        assertEquals(1080, v(R.id.rlcontainer).getWidth());
        assertEquals(540, v(R.id.rlcontainer).getHeight());
        // Menu rows 0 to 2 map to these keys; each row opens a submenu, and back brings the main
        // strip back.
        String[] keys = {"bgicon", "drawicon", "shapeicon"};
        for (int i = 0; i < keys.length; i++) {
            tap(R.id.recyclerview_menu, i);
            assertEquals(keys[i], a.currentMenu);
            assertEquals(View.VISIBLE, v(R.id.ivbtn_submenu_first).getVisibility());
            assertEquals(View.GONE, v(R.id.rl_menu).getVisibility());
            back();
            assertEquals(View.VISIBLE, v(R.id.rl_menu).getVisibility());
        }
    }

    @Test
    public void backgroundFolderTabListsDownloadsAndTileZeroClears() throws Exception {
        // A download in the Love category, placed before the editor opens.
        File dir = new File(AppUtils.storagePath + "Backgrounds/Love");
        dir.mkdirs();
        copyAsset("Backgrounds/All/bg1.png", new File(dir, "dl.jpg"));
        open();
        tap(R.id.recyclerview_menu, 0);
        click(R.id.ivbtn_submenu_second);
        assertEquals(10, ((TabLayout) v(R.id.tabs)).getTabCount());
        // The first tab lists 3 tiles, and Love lists 4: its bundled tiles plus the download last,
        // at index 3.
        assertEquals(3, count(R.id.recyclerview));
        tab(3); // Love, one of the pack's categories
        assertEquals(4, count(R.id.recyclerview));
        // The settings button stays hidden until an image is on the layer.
        assertEquals(View.INVISIBLE, v(R.id.ivbtn_settings).getVisibility());
        tap(R.id.recyclerview, 3);
        assertNotNull(iv(R.id.iv_background).getDrawable());
        assertEquals(View.VISIBLE, v(R.id.ivbtn_settings).getVisibility());
        tap(R.id.recyclerview, 0);
        // Tile 0 clears the layer, leaving an empty BitmapDrawable.
        assertNull(bmp(iv(R.id.iv_background)));
    }

    @Test
    public void categoryWithNoBundledFolderListsItsDownloads() throws Exception {
        new File(AppUtils.storagePath + "Backgrounds/Nature").mkdirs(); // a pack category the app ships no folder for
        new File(AppUtils.storagePath + "WaterColor/Nature").mkdirs();
        copyAsset("Backgrounds/All/bg1.png", new File(AppUtils.storagePath + "Backgrounds/Nature/dl.jpg"));
        copyAsset("WaterColor/Smoke/w1.png", new File(AppUtils.storagePath + "WaterColor/Nature/dl.png"));
        open();
        tap(R.id.recyclerview_menu, 0);
        click(R.id.ivbtn_submenu_second);
        // The loaders are called by category name, and with no bundled folder for Nature each one
        // lists only its one download.
        a.loadBackgroundGallery("Nature");
        assertEquals(1, count(R.id.recyclerview));
        back();
        click(R.id.ivbtn_submenu_first);
        a.loadWaterColorGallery("Nature");
        assertEquals(1, count(R.id.recyclerview));
    }

    @Test
    public void gradientAndColourTabsPaintTheBackground() {
        open();
        tap(R.id.recyclerview_menu, 0);
        click(R.id.ivbtn_submenu_second);
        // Tab 7 holds gradients; calling resize on the shader factory builds a shader so its type
        // can be checked.
        tab(7);
        tap(R.id.recyclerview, 1);
        PaintDrawable bg = (PaintDrawable) iv(R.id.iv_background).getBackground();
        assertTrue(bg.getShaderFactory().resize(100, 100) instanceof LinearGradient);
        click(R.id.ivbtn_radial);
        assertEquals(View.GONE, v(R.id.ll_flip).getVisibility());
        bg = (PaintDrawable) iv(R.id.iv_background).getBackground();
        assertTrue(bg.getShaderFactory().resize(100, 100) instanceof RadialGradient);
        click(R.id.ivbtn_linear);
        click(R.id.ivbtn_vflip); // vertical: the colour changes top to bottom, not left to right
        // A bitmap the size of the canvas; samples 5 px in from the edges compare left with right
        // and top with bottom.
        Bitmap g = Bitmap.createBitmap(1080, 540, Bitmap.Config.ARGB_8888);
        iv(R.id.iv_background).draw(new Canvas(g));
        assertEquals(g.getPixel(5, 5), g.getPixel(1075, 5));
        assertTrue(g.getPixel(5, 5) != g.getPixel(5, 535));
        tab(8);
        assertEquals(View.VISIBLE, v(R.id.ll_colors).getVisibility());
        drag(R.id.colorpicker, 255);
        // The colour bar at full gives red and replaces the gradient with a ColorDrawable.
        assertEquals(Color.RED, ((ColorDrawable) iv(R.id.iv_background).getBackground()).getColor());
    }

    @Test
    public void galleryPickIsCroppedAtCanvasRatioAndMenuComesBack() throws Exception {
        open();
        tap(R.id.recyclerview_menu, 0);
        click(R.id.ivbtn_submenu_second);
        // Tab 9 is the gallery row.
        tab(9);
        assertEquals(View.VISIBLE, v(R.id.ll_gallery).getVisibility());
        click(R.id.ivbtn_gallery);
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        copyAsset("Backgrounds/All/bg2.png", picked);
        // The pick result carries a file Uri, and the editor answers it by starting the crop
        // screen.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = sa.getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // A 2 : 1 aspect matches the ratio extras, so the crop fits the canvas.
        assertEquals(2f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The crop result points through EXTRA_OUTPUT_URI to a copy placed in the cache folder.
        File out = new File(a.getCacheDir(), "tempCropImage");
        copyAsset("Backgrounds/All/bg2.png", out);
        sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(out)));
        assertNotNull(iv(R.id.iv_background).getDrawable());
        // With no ad shown the menu state comes back, so back steps up again.
        assertEquals("bgcolor", a.currentMenu);
        back();
        assertEquals("bgicon", a.currentMenu);
    }

    @Test
    public void watercolourThreeDShowsOverlayAndPlainHidesIt() {
        open();
        tap(R.id.recyclerview_menu, 0);
        click(R.id.ivbtn_submenu_first);
        // The first watercolour tab lists 3 tiles.
        assertEquals(3, count(R.id.recyclerview));
        tap(R.id.recyclerview, 1);
        assertNotNull(iv(R.id.iv_watercolor).getDrawable());
        // Tile 1 here shows the overlay frame over the watercolour, and tile 0 then clears both
        // layers.
        assertEquals(View.VISIBLE, v(R.id.ivframe).getVisibility());
        assertNotNull(iv(R.id.ivframe).getDrawable());
        tap(R.id.recyclerview, 0);
        assertNull(bmp(iv(R.id.iv_watercolor)));
        assertNull(bmp(iv(R.id.ivframe)));
        tab(1);
        tap(R.id.recyclerview, 2);
        assertNotNull(iv(R.id.iv_watercolor).getDrawable());
        // A tile on tab 1 shows the watercolour with the overlay hidden.
        assertEquals(View.GONE, v(R.id.ivframe).getVisibility());
    }

    @Test
    public void shapeHasRimAndStrokeBarsChangeIt() {
        open();
        tap(R.id.recyclerview_menu, 2);
        click(R.id.ivbtn_submenu_first);
        tap(R.id.recyclerview, 1);
        ImageView back = iv(R.id.iv_back_shape);
        ImageView front = iv(R.id.iv_front_shape);
        assertNotNull(front.getDrawable());
        // Before any stroke change the back shape is tinted black and the front shape white.
        assertEquals(Color.BLACK, multiply(back));
        assertEquals(Color.WHITE, multiply(front));
        // Traced: (1000 × 20 / 100 − 20) × 20 / 100 = 180 × 20 / 100 = 36 px. The stroke width
        // checks below scale the same 180 by the bar value, so 50 gives 90 and 0 gives 0.
        assertEquals((1000 * 20 / 100 - 20) * 20 / 100, front.getPaddingLeft());
        back();
        tap(R.id.recyclerview_menu, 2);
        click(R.id.ivbtn_submenu_second);
        assertEquals(View.VISIBLE, v(R.id.ll_stroke_options).getVisibility());
        // Red at full, starting from black, gives pure red.
        drag(R.id.sb_stroke_red, 255);
        assertEquals(Color.RED, multiply(back));
        drag(R.id.sb_stroke_width, 50);
        assertEquals(180 * 50 / 100, front.getPaddingLeft());
        drag(R.id.sb_stroke_width, 0);
        assertEquals(0, front.getPaddingLeft());
        drag(R.id.sb_stroke_opacity, 0);
        // Opacity 0 still leaves an alpha of 55; with 50 giving 155 in the settings test, the two
        // points fit 55 + 2 × progress.
        assertEquals(55, back.getImageAlpha());
    }

    @Test
    public void frameTileSetsAndTileZeroRemoves() {
        open();
        // The frames row opens the bottom panel directly, with no submenu.
        tap(R.id.recyclerview_menu, 3);
        assertEquals(View.VISIBLE, v(R.id.bottom_menu).getVisibility());
        tap(R.id.recyclerview, 2);
        assertNotNull(iv(R.id.iv_frames).getDrawable());
        tap(R.id.recyclerview, 0);
        assertNull(bmp(iv(R.id.iv_frames)));
    }

    @Test
    public void settingsActOnLayerAndRestorePerLayer() {
        open();
        tap(R.id.recyclerview_menu, 0);
        click(R.id.ivbtn_submenu_first);
        tap(R.id.recyclerview, 1);
        click(R.id.ivbtn_settings);
        assertEquals(View.VISIBLE, v(R.id.ll_settings).getVisibility());
        ImageView wc = iv(R.id.iv_watercolor);
        Bitmap sharp = ((BitmapDrawable) wc.getDrawable()).getBitmap();
        // Opacity 50 gives 155, and width 50 gives a scale of 1.5 on both the watercolour and the
        // overlay frame. Rotate 90 gives 90°, and red 0 strips red from white, leaving cyan.
        drag(R.id.sb_opacity, 50);
        drag(R.id.sb_width, 50);
        drag(R.id.sb_rotate, 90);
        drag(R.id.sb_red, 0);
        // Blur produces a new bitmap, and its transparent corner picks up colour spread from
        // inside.
        drag(R.id.sb_blur, 20);
        assertEquals(155, wc.getImageAlpha());
        assertEquals(1.5f, wc.getScaleX(), 0.001);
        assertEquals(1.5f, iv(R.id.ivframe).getScaleX(), 0.001);
        assertEquals(90f, wc.getRotation(), 0);
        assertEquals(Color.CYAN, multiply(wc));
        Bitmap blurred = ((BitmapDrawable) wc.getDrawable()).getBitmap();
        assertNotSame(sharp, blurred);
        assertEquals(0, Color.alpha(sharp.getPixel(0, 0)));
        assertTrue(Color.alpha(blurred.getPixel(0, 0)) > 0);
        back();
        assertEquals(View.GONE, v(R.id.ll_settings).getVisibility());
        // The background layer opens at its own values.
        back();
        click(R.id.ivbtn_submenu_second);
        tap(R.id.recyclerview, 1);
        click(R.id.ivbtn_settings);
        // The background layer opens at 100 while the watercolour keeps 50 and 90, so each layer's
        // settings are stored separately.
        assertEquals(100, ((SeekBar) v(R.id.sb_opacity)).getProgress());
        back();
        back();
        click(R.id.ivbtn_submenu_first);
        click(R.id.ivbtn_settings);
        assertEquals(50, ((SeekBar) v(R.id.sb_opacity)).getProgress());
        assertEquals(90, ((SeekBar) v(R.id.sb_rotate)).getProgress());
        // A new image starts unrotated.
        back();
        click(R.id.ivbtn_submenu_first);
        tap(R.id.recyclerview, 2);
        assertEquals(0f, wc.getRotation(), 0);
    }

    @Test
    public void getMoreOpensPackAndDownloadShowsAtEnd() throws Exception {
        open();
        tap(R.id.recyclerview_menu, 2);
        click(R.id.ivbtn_submenu_first);
        assertEquals(3, count(R.id.recyclerview));
        click(R.id.iv_close);
        // Three bundled shapes are listed, and the pack screen starts for a result with code 24.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SENAShapePackActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(24, started.requestCode);
        File dir = new File(AppUtils.storagePath + "Shapes");
        dir.mkdirs();
        copyAsset("Shapes/s2.png", new File(dir, "dl.png"));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle(100);
        // The download appears last, at index 3, and tapping it fills the front shape.
        assertEquals(4, count(R.id.recyclerview));
        tap(R.id.recyclerview, 3);
        assertNotNull(iv(R.id.iv_front_shape).getDrawable());
    }

    @Test
    public void panelExpandsAndBackStepsUpThenExits() {
        open();
        tap(R.id.recyclerview_menu, 3);
        idle(1000);
        click(R.id.iv_option);
        idle(500);
        // 280 dp expanded and 150 dp collapsed are 840 px and 450 px at density 3.
        assertEquals(AppUtils.dpToPx(280f), v(R.id.bottom_menu).getHeight());
        back();
        assertEquals(AppUtils.dpToPx(150f), v(R.id.bottom_menu).getHeight());
        assertEquals("frameicon", a.currentMenu);
        back();
        // Back from a submenu returns currentMenu to back and hides the panel; one more press asks
        // to exit, and the positive button finishes the editor.
        assertEquals("back", a.currentMenu);
        assertEquals(View.GONE, v(R.id.bottom_menu).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.rl_menu).getVisibility());
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Work", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(a.isFinishing());
    }

    /**
     * No mkdirs here: every caller either creates the folder first or writes into the cache
     * folder.
     */
    private void copyAsset(String asset, File to) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
