/*
 * Robolectric tests of the editor's overlays: name text, tag bar, image stickers and watermark,
 * and the Done step that flattens them into one picture. Each test opens the editor from a
 * 1000×800, 5:4 intent. Instead of running the add-text, sticker and watermark screens, the tests
 * write the static TextStyle and Brushes fields or the preferences those screens hand back, then
 * resume the editor or deliver an activity result. Results are checked by drawing views into
 * bitmaps and finding the box of pixels near a given colour, including the delete and scale handle
 * colours. Because the static state outlives each test, tearDown resets it.
 */
package com.elvarix.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.utility.TextStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Name text, tag bar, image sticker, watermark and save, run through the real editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickersTest {
    /**
     * These are the colours bounds() searches for to find an edited item's delete and scale
     * handles; when the colour is absent, no edit decoration was drawn.
     */
    private static final int DELETE_HANDLE = 0xFFE53935;
    private static final int SCALE_HANDLE = 0xFF1E88E5;
    /**
     * The controller is kept so that addName can send the editor through a stop and restart, and
     * so a test can destroy the editor and open a new one.
     */
    private ActivityController<SENAPhotoEditorActivity> controller;
    private SENAPhotoEditorActivity editor;

    @Before
    public void setUp() {
        // AppUtils takes the density once per process; another test class may have loaded it at another one.
        AppUtils.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        open();
    }

    /** The shared state these tests write outlives the test class. */
    @After
    public void tearDown() {
        Brushes.previewBitmap = null;
        AppUtils.backgroundColor = Color.BLACK;
        // Each TextStyle field is reset so the next test's text starts with a solid fill, no
        // emboss, the default typeface and no shadow.
        TextStyle.getInstance().setShader(null);
        TextStyle.getInstance().setMaskFilter(null);
        TextStyle.getInstance().setTypeface(null);
        TextStyle.getInstance().setShadowRadius(0);
        TextStyle.getInstance().setShadowOffset(0);
        TextStyle.getInstance().setShadowColor(0);
    }

    private void open() {
        // A 5:4 size, unlike the square used for the drawing tests, makes the canvas wider than it
        // is tall.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SENAPhotoEditorActivity.class)
                .putExtra("width", 1000).putExtra("height", 800).putExtra("ratioW", 5)
                .putExtra("ratioH", 4).putExtra("socialPos", 0);
        controller = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup();
        editor = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 50 ms so posted layout and UI tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Bounds of the opaque pixels near this colour, or null if there are none. */
    private static Rect bounds(Bitmap b, int color) {
        Rect r = null;
        int w = b.getWidth();
        int[] pixels = new int[w * b.getHeight()];
        // One getPixels call fills a row-major array, so pixel (x, y) is at y * w + x.
        b.getPixels(pixels, 0, w, 0, 0, w, b.getHeight());
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                // Only fully opaque pixels count, and each channel must be within 23; against RED,
                // a pixel of ffe80000 matches but ffe70000 does not. Antialiased edges and
                // translucent shadows therefore fall outside the box.
                if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color)) < 24
                        && Math.abs(Color.green(p) - Color.green(color)) < 24 && Math.abs(Color.blue(p) - Color.blue(color)) < 24) {
                    // The first match starts a 1×1 box, and later matches grow it with union.
                    if (r == null) r = new Rect(x, y, x + 1, y + 1);
                    else r.union(x, y);
                }
            }
        }
        return r;
    }

    private static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The events are down, a move to the midpoint, a move to the end and up, 10 ms apart; when
        // start and end are the same point, this is a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** The add-text screen's Done leaves the text and its styling in TextStyle; back in the editor. */
    private void addName(String text, int color) {
        // The text icon starts the add-text screen, which is not run. The test writes the text,
        // its colour (through AppUtils.backgroundColor) and a bold typeface into the static state
        // that screen leaves behind.
        editor.onMenuIconSelected("texticon");
        assertEquals(SENAAddTextActivityy.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        AppUtils.backgroundColor = color;
        TextStyle.getInstance().setText(text);
        TextStyle.getInstance().setTypeface(Typeface.DEFAULT_BOLD);
        // Going to the background and coming back is what makes the editor add the text left in
        // TextStyle.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    private void addSticker(int color, int result) {
        editor.onMenuIconSelected("stickericon");
        // The sticker icon starts the sticker screen, which is not run here.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(SENAStickerActivity.class.getName(), started.getComponent().getClassName());
        // The picked sticker is a 40×40 bitmap of one colour, placed in Brushes.previewBitmap. The
        // result carries no data, so the editor reads the image from that field, and only when the
        // result is RESULT_OK.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Brushes.previewBitmap = bitmap;
        shadowOf(editor).receiveResult(started, result, null);
        idle();
    }

    @Test
    public void nameTextIsDrawnStyledAtTheStoredCentre() {
        // Shadow offset 4, radius 3, blue: stored as opacity/strokeWidth/textAlign by add-text.
        TextStyle.getInstance().setShadowOffset(4);
        TextStyle.getInstance().setShadowRadius(3);
        TextStyle.getInstance().setShadowColor(Color.BLUE);
        addName("Ann", Color.RED);
        ViewGroup texts = view(R.id.rl_text_container);
        assertEquals(1, texts.getChildCount());
        // After adding the text, the editor clears it from TextStyle.
        assertNull(TextStyle.getInstance().getText());
        Bitmap b = draw(texts);
        Rect red = bounds(b, Color.RED);
        View frames = view(R.id.iv_frames);
        // The text is centred on the frames view, within 3 px horizontally and 6 px vertically.
        assertEquals(frames.getX() + frames.getWidth() / 2f, red.exactCenterX(), 3);
        assertEquals(frames.getY() + frames.getHeight() / 2f, red.exactCenterY(), 6);
        assertTrue(red.width() > red.height());
        // A newly added text is in edit mode, so its scale handle is drawn.
        assertNotNull("edit handles shown", bounds(b, SCALE_HANDLE));
        // Tapping the bottom-left corner, away from the text, leaves edit mode. This matters
        // because the blue scale handle (red 0x1e, blue 0xe5) would otherwise be counted as shadow
        // below.
        touch(texts, 2, texts.getHeight() - 2, 2, texts.getHeight() - 2);
        b = draw(texts);
        int bluish = 0;
        // Only the area below and to the right of the text's top-left corner is scanned for
        // blue-dominant pixels.
        for (int y = red.top; y < b.getHeight(); y++)
            for (int x = red.left; x < b.getWidth(); x++)
                if (Color.blue(b.getPixel(x, y)) > 60 && Color.red(b.getPixel(x, y)) < 60) bluish++;
        assertTrue("shadow drawn", bluish > 20);
        // Emboss: the mask filter shades the letters, so darker opaque reds appear beside the pure red.
        TextStyle.getInstance().setMaskFilter(new EmbossMaskFilter(new float[]{1, 5, 1}, 0.8f, 8, 7));
        // The second "Ann" becomes child 1 of the container.
        addName("Ann", Color.RED);
        touch(texts, 2, texts.getHeight() - 2, 2, texts.getHeight() - 2);
        // 0xFFCC0000 with the tolerance of 23 matches reds from 181 to 227, which are darker than
        // the pure red fill.
        Rect shaded = bounds(draw(texts.getChildAt(1)), 0xFFCC0000);
        assertTrue("emboss drawn", shaded != null && shaded.width() > 20);
    }

    @Test
    public void nameTextMovesScalesSwitchesAndDeletes() {
        addName("Bo", Color.RED);
        // A gradient fill takes the place of the solid colour.
        TextStyle.getInstance().setShader(new LinearGradient(0, 0, 90, 0, Color.GREEN, Color.GREEN, Shader.TileMode.CLAMP));
        addName("Cy", Color.BLUE);
        ViewGroup texts = view(R.id.rl_text_container);
        View first = texts.getChildAt(0), second = texts.getChildAt(1);
        // Adding a second text takes the first one out of edit mode.
        assertNull("only the new text is edited", bounds(draw(first), SCALE_HANDLE));
        Rect green = bounds(draw(second), Color.GREEN);
        // The drag starts on the green text and moves it by (+70, +50); the box should shift by
        // the same amount.
        touch(texts, green.centerX(), green.centerY(), green.centerX() + 70, green.centerY() + 50);
        Rect moved = bounds(draw(second), Color.GREEN);
        assertEquals(green.left + 70, moved.left, 1);
        assertEquals(green.top + 50, moved.top, 1);
        Rect handle = bounds(draw(second), SCALE_HANDLE);
        // The handle's offset from the text's centre is measured. Dragging the handle to half that
        // offset halves the size; for example, a handle at (+100, +40) dragged to (+50, +20)
        // halves the width.
        float dx = handle.exactCenterX() - moved.exactCenterX(), dy = handle.exactCenterY() - moved.exactCenterY();
        touch(texts, handle.exactCenterX(), handle.exactCenterY(), moved.exactCenterX() + dx / 2, moved.exactCenterY() + dy / 2);
        Rect scaled = bounds(draw(second), Color.GREEN);
        assertEquals(moved.width() / 2f, scaled.width(), 3);
        // Touching the other text makes it the edited one; empty canvas leaves edit mode.
        Rect red = bounds(draw(first), Color.RED);
        // Tapping the red text makes it the edited one and takes the handles from the other text.
        touch(texts, red.centerX(), red.centerY(), red.centerX(), red.centerY());
        assertNotNull(bounds(draw(first), SCALE_HANDLE));
        assertNull(bounds(draw(second), SCALE_HANDLE));
        touch(texts, 2, texts.getHeight() - 2, 2, texts.getHeight() - 2);
        assertNull(bounds(draw(first), SCALE_HANDLE));
        red = bounds(draw(first), Color.RED);
        touch(texts, red.centerX(), red.centerY(), red.centerX(), red.centerY());
        Rect delete = bounds(draw(first), DELETE_HANDLE);
        // Tapping the delete handle removes the first text, so the remaining text moves to index
        // 0.
        touch(texts, delete.exactCenterX(), delete.exactCenterY(), delete.exactCenterX(), delete.exactCenterY());
        assertEquals(1, texts.getChildCount());
        assertEquals(second, texts.getChildAt(0));
    }

    private PopupWindow tagPopup(String text) {
        // The tag icon shows a popup with a text field and a done button; the popup is returned so
        // callers can check that it closed.
        editor.onMenuIconSelected("tagtipicon");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.ed_text)).setText(text);
        popup.getContentView().findViewById(R.id.btndone).performClick();
        idle();
        return popup;
    }

    @Test
    public void tagBarAddsDragsAndDeletes() {
        ViewGroup canvas = view(R.id.rlcontainer);
        int before = canvas.getChildCount();
        // With empty text, Done still closes the popup but adds no view.
        assertFalse(tagPopup("").isShowing());
        assertEquals("empty text adds nothing", before, canvas.getChildCount());
        InputMethodManager imm = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(tagPopup("my snap").isShowing());
        assertFalse("keyboard hidden", shadowOf(imm).isSoftInputVisible());
        // The tag bar is added as the last child of the canvas and stretches across its full
        // width.
        View tag = canvas.getChildAt(canvas.getChildCount() - 1);
        assertEquals("my snap", ((TextView) tag.findViewById(R.id.add_text)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tag.getLayoutParams().width);
        long t = SystemClock.uptimeMillis();
        // The drag from (50, 5) to (80, 40) changes the layout params during the MOVE itself. The
        // top margin becomes 40 while the left margin stays 0, so the bar moves only vertically.
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tag.getLayoutParams();
        assertEquals(40, params.topMargin);
        assertEquals(0, params.leftMargin);
        View delete = tag.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Delete first asks for confirmation; the positive button removes the tag, and the child
        // count goes back to its earlier value.
        delete.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete this TAG?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before, canvas.getChildCount());
    }

    @Test
    public void secondTagIsRefusedUntilTheEditorIsLeft() {
        tagPopup("one");
        editor.onMenuIconSelected("tagtipicon");
        // While one tag is on the canvas, the tag icon only shows a toast.
        assertEquals("Snap Already Added.", ShadowToast.getTextOfLatestToast());
        // A fresh editor accepts a tag again.
        controller.pause().stop().destroy();
        open();
        ViewGroup canvas = view(R.id.rlcontainer);
        int before = canvas.getChildCount();
        tagPopup("two");
        assertEquals(before + 1, canvas.getChildCount());
        // Done stores the picture in Brushes.previewBitmap, which tearDown clears after each test.
        view(R.id.ivbtn_done).performClick();
        assertNotNull(Brushes.previewBitmap);
    }

    @Test
    public void stickerPickAddsA140dpStickerAndCancelAddsNone() {
        ViewGroup stickers = view(R.id.rl_sticker_container);
        // A cancelled result adds no sticker.
        addSticker(Color.GREEN, Activity.RESULT_CANCELED);
        assertEquals("backing out adds nothing", 0, stickers.getChildCount());
        addSticker(Color.GREEN, Activity.RESULT_OK);
        assertEquals(1, stickers.getChildCount());
        View sticker = stickers.getChildAt(0);
        // The sticker view is 140 dp wide, converted to px with the density set in setUp.
        assertEquals(AppUtils.dpToPx(140), sticker.getWidth());
        Rect green = bounds(draw(stickers), Color.GREEN);
        assertEquals(stickers.getWidth() / 2f, green.exactCenterX(), 2);
        assertEquals(stickers.getHeight() / 2f, green.exactCenterY(), 2);
        // Dragging from the sticker's centre by (−20, +10) moves its box by the same amount.
        touch(stickers, green.centerX(), green.centerY(), green.centerX() - 20, green.centerY() + 10);
        Rect moved = bounds(draw(stickers), Color.GREEN);
        assertEquals(green.left - 20, moved.left, 1);
        assertEquals(green.top + 10, moved.top, 1);
        Rect handle = bounds(draw(stickers), SCALE_HANDLE);
        // Dragging the scale handle 20 px right and down widens the image by 40 px, twice the
        // drag.
        touch(stickers, handle.exactCenterX(), handle.exactCenterY(), handle.exactCenterX() + 20, handle.exactCenterY() + 20);
        assertEquals(moved.width() + 40, bounds(draw(stickers), Color.GREEN).width(), 2);
    }

    private void watermarkDone(String font) {
        editor.onMenuIconSelected("watermarkicon");
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(SENAWatermarkActivity.class.getName(), started.getComponent().getClassName());
        // These are the preferences the watermark screen would save: the watermark on, its text,
        // colour and font path, position 2 and shadow on. The result carries no data, so the
        // editor reads everything from these preferences.
        editor.getSharedPreferences(Brushes.prefKey, 0).edit().putInt("watermark", 1)
                .putString("wmstring", "by Ann").putInt("wmstringcolor", Color.MAGENTA)
                .putString("wmstringfont", font).putInt("watermarkpos", 2).putInt("shadow", 1).commit();
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void watermarkFromADownloadedFontShowsInItsCorner() throws Exception {
        // A font file from the host is copied into the app's downloaded-fonts folder under
        // AppUtils.storagePath, so the watermark loads it by absolute path; the test needs that
        // host file to exist.
        File font = new File(AppUtils.storagePath + "Fonts/All/dl1.ttf");
        font.getParentFile().mkdirs();
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), font.toPath());
        watermarkDone(font.getPath());
        TextView mark = view(R.id.tv_watermark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals("by Ann", mark.getText().toString());
        assertEquals(Color.MAGENTA, mark.getCurrentTextColor());
        // Position 2 places the watermark at the bottom-left corner.
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, ((FrameLayout.LayoutParams) mark.getLayoutParams()).gravity);
        assertTrue(mark.getShadowRadius() > 0);
        assertNotNull(mark.getTypeface());
        view(R.id.ivbtn_done).performClick(); // Done sets the downloaded font again
    }

    @Test
    public void watermarkDialogRemovesOrEdits() {
        watermarkDone("Fonts/All/all1.otf");
        // With a watermark already shown, the icon opens a list dialog instead of the watermark
        // screen.
        editor.onMenuIconSelected("watermarkicon");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) view(R.id.tv_watermark)).getShadowRadius() > 0);
        // Item 1 (edit) starts the watermark screen again. Preferences written before its result
        // arrives take effect, so shadow 0 removes the text shadow.
        shadowOf(dialog).clickOnItem(1);
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(SENAWatermarkActivity.class.getName(), edit.getComponent().getClassName());
        editor.getSharedPreferences(Brushes.prefKey, 0).edit().putInt("shadow", 0).commit();
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(0, ((TextView) view(R.id.tv_watermark)).getShadowRadius(), 0);
        editor.onMenuIconSelected("watermarkicon");
        // Item 0 (remove) hides the watermark and stores 0 under "watermark".
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(View.GONE, view(R.id.tv_watermark).getVisibility());
        assertEquals(0, editor.getSharedPreferences(Brushes.prefKey, 0).getInt("watermark", -1));
    }

    @Test
    public void doneTakesTheWholeCanvasAndOpensTheVignetteScreen() {
        addName("Dee Dee Dee", Color.RED);
        addSticker(Color.GREEN, Activity.RESULT_OK);
        tagPopup("snap");
        View del = view(R.id.btn_del);
        touch((View) del.getParent(), 5, 5, 5, 5); // touching the tag shows its delete button
        assertEquals(View.VISIBLE, del.getVisibility());
        watermarkDone("Fonts/All/all1.otf");
        // Done draws the whole canvas into Brushes.previewBitmap and records its size in
        // AppUtils.photoWidth and photoHeight. The text, sticker and watermark appear in the
        // picture, but the handles do not, and afterwards the tag's delete button is invisible.
        view(R.id.ivbtn_done).performClick();
        View canvas = view(R.id.rlcontainer);
        Bitmap shot = Brushes.previewBitmap;
        assertEquals(canvas.getWidth(), shot.getWidth());
        assertEquals(canvas.getHeight(), shot.getHeight());
        assertEquals(canvas.getWidth(), AppUtils.photoWidth);
        assertEquals(canvas.getHeight(), AppUtils.photoHeight);
        assertNotNull("text", bounds(shot, Color.RED));
        assertNotNull("sticker", bounds(shot, Color.GREEN));
        assertNotNull("watermark", bounds(shot, Color.MAGENTA));
        assertNull("no handles", bounds(shot, SCALE_HANDLE));
        assertNull("no sticker border", bounds(shot, DELETE_HANDLE));
        assertEquals(View.INVISIBLE, del.getVisibility());
        // After Done, the editor opens the vignette screen.
        assertEquals(SENAVignetteActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }
}
