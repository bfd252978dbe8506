/*
 * Robolectric tests of the sticker picker, the vignette and save screen and the watermark editor,
 * driven by clicks and real touch drags so listeners see user-made changes. Screens share state
 * through static fields: Brushes.previewBitmap holds the chosen or snapshot image and is checked
 * after each screen acts on it. AppUtils.photoWidth and photoHeight size the vignette frame, and
 * AppUtils.storagePath is where downloaded sticker packs and fonts are found. Helpers advance the
 * main looper 100 ms at a time, turn a bar progress into a touch position, write solid PNGs, tap a
 * view inside an adapter row and read the preview's centre pixel.
 */
package com.elvarix.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvarix.nameart.pack.SENAFontPackActivity;
import com.elvarix.nameart.pack.SENAStickerPackActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.utility.TextStyle;
import com.elvarix.nameart.view.ColorPickerSeekBar;
import com.elvarix.nameart.view.VignetteImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Sticker, vignette/save and watermark screens, driven as a user does (taps, bar drags). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void idle() {
        // Advancing the clock 100 ms runs tasks posted with short delays as well as those due now,
        // which plain idling would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags a bar (or colour bar) to the given progress with a touch, so listeners see fromUser. */
    private static void drag(SeekBar bar, int progress) {
        // x = left padding + track width × progress / max; for a 200 px track with max 100,
        // progress 50 lands 100 px past the left padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * progress / (float) bar.getMax();
        // The touch goes to the vertical middle so it falls inside the bar's touch area.
        float y = bar.getHeight() / 2f;
        // A touch-down sets progress from x with fromUser true, and the matching up ends tracking
        // so stop-tracking listeners also fire; the bar must already be laid out with a non-zero
        // width.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void writePng(File file, int color) throws Exception {
        // Pack and font folders may not exist yet, so the parent directories are created before
        // writing.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void tapRow(RecyclerView rv, int position, int id) {
        // Scrolling first and then idling lets the row get bound and laid out;
        // findViewHolderForAdapterPosition returns null for a row that is not.
        rv.scrollToPosition(position);
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * The ivview lookup starts from the sticker editor overlay so it reads the editor's preview
     * image, then samples its centre pixel.
     */
    private static int previewPixel(Activity a) {
        ImageView preview = a.findViewById(R.id.rl_sticker_editor).findViewById(R.id.ivview);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * Returns the hue in degrees from 0 to 360, which the tests compare with hue bar progress.
     */
    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    // ---------- sticker screen ----------

    @Test
    public void stickerGalleryListsPacksAndIsRebuiltAfterDownload() throws Exception {
        SENAStickerActivity a = Robolectric.buildActivity(SENAStickerActivity.class).setup().get();
        idle();
        Gallery gallery = a.findViewById(R.id.gallery);
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        assertEquals(2, gallery.getAdapter().getCount());          // StickerIcon/Butterfly.png, Flower.png
        assertEquals(2, grid.getAdapter().getItemCount());         // Stickers/Butterfly
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.rl_ads)).getChildCount());
        // Choosing the second gallery item swaps the grid to that pack's stickers.
        gallery.setSelection(1);
        idle();
        tapRow(grid, 0, R.id.fl_row);                               // Stickers/Flower/flower1.png
        assertEquals(0xFFE91E63, Brushes.previewBitmap.getPixel(32, 32));
        // Back here only closes the sticker editor, leaving the screen open for the download step.
        a.onBackPressed();

        // The download button opens the pack screen for result with code 200.
        a.findViewById(R.id.ivbtn_download).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SENAStickerPackActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(200, started.requestCode);

        // the pack screen unzips Stickers/<pack>/ with a thumb and its stickers
        String pack = AppUtils.storagePath + "Stickers/Roses/";
        writePng(new File(pack + "thumb_Roses.png"), Color.RED);
        writePng(new File(pack + "rose1.png"), Color.RED);
        writePng(new File(pack + "rose2.png"), Color.RED);
        // RESULT_OK from the pack screen makes the gallery rebuild from storage, so the new pack
        // becomes a third entry.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(3, gallery.getAdapter().getCount());

        gallery.setSelection(2);
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());         // thumb left out
        tapRow(grid, 0, R.id.fl_row);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_sticker_editor).getVisibility());
        // Picking a sticker from the downloaded pack opens the editor with that file's red pixels
        // in previewBitmap.
        assertEquals(Color.RED, Brushes.previewBitmap.getPixel(20, 20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // paint alpha is drawn only by native graphics
    public void stickerIsTintedFadedResetAndHandedBack() {
        SENAStickerActivity a = Robolectric.buildActivity(SENAStickerActivity.class).setup().get();
        idle();
        tapRow((RecyclerView) a.findViewById(R.id.recyclerview), 1, R.id.fl_row);   // green square
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_sticker_editor).getVisibility());
        // The untinted pixel is kept so reset and later picks can be compared with it.
        int original = Brushes.previewBitmap.getPixel(32, 32);

        SeekBar hueBar = a.findViewById(R.id.seekbar), opacityBar = a.findViewById(R.id.seekbar_opacity);
        drag(hueBar, 240);
        // Preview hue stays within 2 degrees of the hue bar's progress, so progress maps to hue in
        // degrees; the next line asks that it moved more than 20 from the original.
        assertEquals(hueBar.getProgress(), hue(previewPixel(a)), 2f);
        assertNotEquals(hue(original), hue(previewPixel(a)), 20f);
        drag(opacityBar, 128);
        // The opacity bar sets pixel alpha to about its progress; the check below 200 confirms the
        // drag moved it off full opacity.
        assertEquals(opacityBar.getProgress(), Color.alpha(previewPixel(a)), 2);
        assertTrue(opacityBar.getProgress() < 200);

        // Reset restores the untinted pixel and returns opacity to 255.
        a.findViewById(R.id.tv_reset).performClick();
        assertEquals(original, previewPixel(a));
        assertEquals(255, opacityBar.getProgress());

        drag(hueBar, 60);
        a.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // Done writes the tinted image back into Brushes.previewBitmap at full opacity and returns
        // RESULT_OK.
        assertEquals(hueBar.getProgress(), hue(Brushes.previewBitmap.getPixel(32, 32)), 2f);
        assertEquals(255, Color.alpha(Brushes.previewBitmap.getPixel(32, 32)));
    }

    @Test
    public void newStickerPickStartsUntinted() {
        SENAStickerActivity a = Robolectric.buildActivity(SENAStickerActivity.class).setup().get();
        idle();
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        tapRow(grid, 0, R.id.fl_row);
        drag((SeekBar) a.findViewById(R.id.seekbar), 240);
        // Cancel hides the editor without returning a sticker.
        a.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rl_sticker_editor).getVisibility());

        tapRow(grid, 1, R.id.fl_row);
        int original = Brushes.previewBitmap.getPixel(32, 32);
        a.findViewById(R.id.tv_done).performClick();
        // After a cancelled tint, the next pick shows its untinted pixels, so no tint carries over
        // between picks.
        assertEquals(original, Brushes.previewBitmap.getPixel(32, 32));
    }

    @Test
    public void stickerBackClosesEditorThenLeaves() {
        SENAStickerActivity a = Robolectric.buildActivity(SENAStickerActivity.class).setup().get();
        idle();
        tapRow((RecyclerView) a.findViewById(R.id.recyclerview), 0, R.id.fl_row);
        // The on-screen back button closes only the open editor; the later back press leaves with
        // RESULT_CANCELED.
        a.findViewById(R.id.ivbtn_back).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.rl_sticker_editor).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    // ---------- vignette / save screen ----------

    private SENAVignetteActivity openVignette() {
        // as the editor's Done does: snapshot plus its size
        Bitmap snapshot = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.WHITE);
        // The screen reads the snapshot and its size from static fields, so they are set before
        // the activity is built; a white image means any colour seen comes from the vignette.
        Brushes.previewBitmap = snapshot;
        AppUtils.photoWidth = 120;
        AppUtils.photoHeight = 80;
        SENAVignetteActivity a = Robolectric.buildActivity(SENAVignetteActivity.class).setup().get();
        idle();
        return a;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the vignette is a shader, drawn only by native graphics
    public void vignetteFollowsIntensityFeatherAndColour() {
        SENAVignetteActivity a = openVignette();
        VignetteImageView v = a.findViewById(R.id.iv_vignett);
        // The frame container takes the 120x80 photo size.
        assertEquals(120, a.findViewById(R.id.flcontainer).getWidth());
        assertEquals(80, a.findViewById(R.id.flcontainer).getHeight());
        assertEquals(50, ((SeekBar) a.findViewById(R.id.seekbar_intensity)).getProgress());
        // Although the intensity bar shows 50 at start, the corner is still white, so no vignette
        // is drawn until the bar is moved.
        assertEquals(Color.WHITE, a.captureView(v).getPixel(2, 2));

        // a colour picked before the intensity bar keeps intensity 0 (no vignette)
        ColorPickerSeekBar colors = a.findViewById(R.id.colorpicker);
        // Picking a colour first leaves intensity at 0, so the image stays white.
        drag(colors, colors.getMax() / 3);
        assertEquals(0, v.getVignetteIntensity());
        assertEquals(Color.WHITE, a.captureView(v).getPixel(2, 2));

        drag((SeekBar) a.findViewById(R.id.seekbar_intensity), 100);
        assertEquals(100, v.getVignetteIntensity());
        Bitmap shot = a.captureView(v);
        int corner = shot.getPixel(2, 2);
        // At intensity 100 the corner takes exactly the picked colour while the centre pixel (60,
        // 40) stays white.
        assertEquals(colors.getColor(colors.getProgress()), corner);
        assertEquals(Color.WHITE, shot.getPixel(60, 40));

        drag((SeekBar) a.findViewById(R.id.seekbar_feather), 0);
        // The pixel 42 px right of the centre stays white with feather 0 and gets tinted with
        // feather 100, so feather widens the soft edge inward.
        assertEquals(Color.WHITE, a.captureView(v).getPixel(60 + 42, 40));   // hard edge: inside stays clear
        drag((SeekBar) a.findViewById(R.id.seekbar_feather), 100);
        assertNotEquals(Color.WHITE, a.captureView(v).getPixel(60 + 42, 40)); // soft edge reaches inside
    }

    @Test
    public void vignetteDoneSavesPictureAndOpensPreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the write permission lets Done save directly instead of asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SENAVignetteActivity a = openVignette();

        a.findViewById(R.id.ivbtn_done).performClick();
        // 600 ms is advanced so the save's delayed steps and its posted result all run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();

        File saved = TextStyle.getInstance().getImageFile();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name_folder));
        assertEquals(folder, saved.getParentFile());
        // The file is named IMG_ plus digits and saved as PNG in the app's folder under Pictures.
        assertTrue(saved.getName().matches("IMG_\\d+\\.png"));
        // The save inserts a MediaStore row whose _data column holds the file's absolute path.
        assertEquals(saved.getAbsolutePath(), shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
        Bitmap png = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(120, png.getWidth());
        assertEquals(80, png.getHeight());
        assertEquals(Color.WHITE, png.getPixel(0, 0));             // editing frame left out
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SENAPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The preview is opened for result with request code 100.
        assertEquals(100, preview.requestCode);

        // storage that can't be written: no gallery row, no success, no preview
        TextStyle.getInstance().setImageFile(null);
        // A plain file takes the folder's path after the folder is moved aside, so writing the
        // picture there fails.
        assertTrue(folder.renameTo(new File(folder.getPath() + ".old")) && folder.createNewFile());
        a.findViewById(R.id.ivbtn_done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
        assertEquals("Save failed !", ShadowToast.getTextOfLatestToast());
        // Only the first save's insert is recorded, so the failed save added no gallery row.
        assertEquals(1, shadowOf(a.getContentResolver()).getInsertStatements().size());
        assertNull(TextStyle.getInstance().getImageFile());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void vignetteBackAsksWhereToGo() {
        SENAVignetteActivity a = openVignette();
        // Back shows a chooser dialog instead of leaving at once.
        a.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Choose where to go !", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getListView().performItemClick(null, 0, 0);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(SENAMainActivity.class.getName(), home.getComponent().getClassName());
        // Item 0 starts the main screen with exactly CLEAR_TOP and NEW_TASK and finishes this one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(a.isFinishing());

        SENAVignetteActivity b = openVignette();
        b.findViewById(R.id.ivbtn_back).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertNull(shadowOf(b).getNextStartedActivity());
        assertTrue(b.isFinishing());
    }

    // ---------- watermark screen ----------

    private static SharedPreferences prefs() {
        // Reads the same preferences file the watermark screen writes, named by Brushes.prefKey.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Brushes.prefKey, Context.MODE_PRIVATE);
    }

    @Test
    public void watermarkEditsTextColourCornerAndSaves() {
        SENAWatermarkActivity a = Robolectric.buildActivity(SENAWatermarkActivity.class).setup().get();
        idle();
        TextView preview = a.findViewById(R.id.tv_preview);
        assertEquals("Water Mark", preview.getText().toString());

        ((EditText) a.findViewById(R.id.edittext)).setText("\u00a9 Me");
        // Typing updates the preview text as it changes, with no confirm step.
        assertEquals("\u00a9 Me", preview.getText().toString());
        SeekBar colors = a.findViewById(R.id.colorpickerfont);
        drag(colors, colors.getMax() / 3);
        int color = preview.getCurrentTextColor();
        assertNotEquals(Color.BLACK, color);

        a.findViewById(R.id.tv_wposition).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position dialog closes as soon as an item is picked.
        d.getListView().performItemClick(null, 1, 1);              // Right-Top
        assertFalse(d.isShowing());

        a.findViewById(R.id.ivbtn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        SharedPreferences p = prefs();
        // Done stores the enabled flag, text, colour, corner index and font, with the default
        // asset font path when none was picked and shadow 0 when its switch stayed off.
        assertEquals(1, p.getInt("watermark", 0));
        assertEquals("\u00a9 Me", p.getString("wmstring", null));
        assertEquals(color, p.getInt("wmstringcolor", 0));
        assertEquals(1, p.getInt("watermarkpos", -1));
        assertEquals("Fonts/All/all1.otf", p.getString("wmstringfont", null));
        assertEquals(0, p.getInt("shadow", -1));
    }

    @Test
    public void watermarkFontTabListsAssetAndDownloadedFonts() throws Exception {
        // the font pack saves into Fonts/<category>/
        File downloaded = new File(AppUtils.storagePath + "Fonts/All/dl.ttf");
        downloaded.getParentFile().mkdirs();
        // The font list loads each file as a typeface, so a real TrueType file is copied into
        // storage instead of an empty one.
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), downloaded.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SENAWatermarkActivity a = Robolectric.buildActivity(SENAWatermarkActivity.class).setup().get();
        idle();
        a.findViewById(R.id.btn_font).performClick();
        idle();
        RecyclerView fonts = a.findViewById(R.id.recyclerview);
        int assetCount = a.getAssets().list("Fonts/All").length;
        // The All tab lists its asset fonts plus the one downloaded file.
        assertEquals(assetCount + 1, fonts.getAdapter().getItemCount());

        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        idle();
        String tab = tabs.getTabAt(1).getText().toString();
        // Each tab's name is also its asset folder under Fonts, so a tab shows only that folder's
        // fonts.
        assertEquals(a.getAssets().list("Fonts/" + tab).length,
                ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        tabs.getTabAt(0).select();
        idle();
        // Downloaded fonts come after the asset ones, so the downloaded file sits at index
        // assetCount.
        tapRow((RecyclerView) a.findViewById(R.id.recyclerview), assetCount, R.id.tv_font);
        a.findViewById(R.id.iv_close).performClick();
        ShadowActivity.IntentForResult more = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SENAFontPackActivity.class.getName(), more.intent.getComponent().getClassName());
        // This control opens the font pack screen for result with request code 28.
        assertEquals(28, more.requestCode);

        a.findViewById(R.id.ivbtn_done).performClick();
        // The chosen downloaded font is saved by its file path rather than an asset path.
        assertEquals(downloaded.getPath(), prefs().getString("wmstringfont", null));
    }

    @Test
    public void watermarkShadowControlsIgnoredWhileOff() {
        SENAWatermarkActivity a = Robolectric.buildActivity(SENAWatermarkActivity.class).setup().get();
        idle();
        TextView preview = a.findViewById(R.id.tv_preview);
        a.findViewById(R.id.btn_shadow).performClick();
        idle();
        // The shadow button shows the shadow panel and hides the font list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_shadow).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());

        SeekBar colors = a.findViewById(R.id.colorpicker);
        drag((SeekBar) a.findViewById(R.id.seekbar_x), 0);
        drag(colors, colors.getMax() / 3);
        // While the switch is off, bar and colour drags leave the preview without a shadow.
        assertEquals(0f, preview.getShadowRadius(), 0f);

        ((SwitchCompat) a.findViewById(R.id.switch_shadow)).setChecked(true);
        assertEquals(5f, preview.getShadowDx(), 0f);              // kept from before
        // Turning the switch on applies the stored offset and the default black colour, not the
        // values dragged while it was off.
        assertEquals(Color.BLACK, preview.getShadowColor());

        drag((SeekBar) a.findViewById(R.id.seekbar_x), 2);
        drag((SeekBar) a.findViewById(R.id.seekbar_y), 7);
        drag(colors, colors.getMax() * 2 / 3);
        // The results give dx = progress − 5, so progress 2 gives −3 and progress 7 gives dy 2.
        assertEquals(-3f, preview.getShadowDx(), 0f);
        assertEquals(2f, preview.getShadowDy(), 0f);
        int shadowColor = preview.getShadowColor();
        assertNotEquals(Color.BLACK, shadowColor);

        a.findViewById(R.id.ivbtn_done).performClick();
        SharedPreferences p = prefs();
        // Done stores the shadow flag, both offsets and the colour.
        assertEquals(1, p.getInt("shadow", 0));
        assertEquals(-3, p.getInt("dx", 0));
        assertEquals(2, p.getInt("dy", 0));
        assertEquals(shadowColor, p.getInt("shadowcolor", 0));
    }

    @Test
    public void watermarkLoadsSavedAndBackSavesNothing() {
        // commit() writes synchronously, so the screen reads the saved text when it starts.
        prefs().edit().putString("wmstring", "Saved").commit();
        SENAWatermarkActivity a = Robolectric.buildActivity(SENAWatermarkActivity.class).setup().get();
        assertEquals("Saved", ((TextView) a.findViewById(R.id.tv_preview)).getText().toString());
        ((EditText) a.findViewById(R.id.edittext)).setText("Draft");
        // Back finishes with RESULT_CANCELED and leaves the saved text and the unset watermark
        // flag as they were.
        a.findViewById(R.id.ivbtn_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("Saved", prefs().getString("wmstring", null));
        assertFalse(prefs().contains("watermark"));
    }
}
