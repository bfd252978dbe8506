/*
 * Robolectric tests that open the photo editor from a 1000×1000, 1:1 intent, switch it to brush or
 * magic-paint mode, feed synthetic finger strokes to the canvas view, and then check the result by
 * drawing that view into a bitmap and reading pixels. The helpers build the activity, drain the
 * main looper, drag seek bars with touch events, and compare colours with a tolerance of 8 per
 * channel. Every test calls open() first, because it replaces the activity field and resets the
 * static brush choice to brush 0. Native graphics mode is what makes the offscreen drawing produce
 * real pixels to check.
 */
package com.elvarix.nameart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.view.ColorPickerSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The editor's drawing tools, run through the editor opened as the size screen opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDrawingTest {
    /**
     * The editor under test; open() replaces it at the start of each test, so no test sees
     * another's canvas.
     */
    private SENAPhotoEditorActivity a;

    private void open() {
        // These extras are the ones the size screen passes: a 1000×1000 px picture at ratio 1:1,
        // with socialPos 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SENAPhotoEditorActivity.class)
                .putExtra("width", 1000).putExtra("height", 1000).putExtra("ratioW", 1)
                .putExtra("ratioH", 1).putExtra("socialPos", 0);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the looper is drained.
        a = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup().get();
        idle();
        a.selectBrush(0); // the brush is kept across editors (static): start each test from brush 0
    }

    private static void idle() {
        // Robolectric's main looper is paused, so posted layout passes and popup updates run only
        // when the clock is advanced; 500 ms covers both the delayed and the immediate tasks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    /** drawicon, then its first (magic paint) or second (brush) button. */
    private void drawMode(int button) {
        // The draw menu must be laid out before its submenu button is clicked; the button then
        // chooses magic paint or brush.
        a.onMenuIconSelected("drawicon");
        idle();
        v(button).performClick();
        idle();
    }

    private static MotionEvent ev(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and metaState is 0; every event in a
        // stroke is a separate obtain() call.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A finger stroke on the canvas, from (x1,y) to (x2,y) in canvas px. */
    private void stroke(float x1, float x2, float y) {
        View canvas = v(R.id.rlcontainer);
        canvas.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x1, y));
        // The stroke is split into ten equal moves so the path has points between its ends; for
        // 40→260 these fall every 22 px: 62, 84, … 260.
        for (int i = 1; i <= 10; i++) {
            canvas.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10f, y));
        }
        canvas.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x2, y));
        idle();
    }

    /** Drags a bar's thumb to a fraction of its track; returns the popup shown during the drag. */
    private PopupWindow drag(SeekBar bar, float fraction) {
        float left = bar.getPaddingLeft();
        // This maps the fraction onto the track between the paddings, so 0 is the left end, 1 the
        // right end, and 0.5 the middle of the drawable range.
        float x = left + fraction * (bar.getWidth() - left - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // DOWN lands 30 px away from the target (to the right near the left edge, otherwise to the
        // left), so the MOVE really moves the thumb to x instead of acting like a tap.
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x < 40 ? x + 30 : x - 30, y));
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x, y));
        // The popup is read while the finger is still down, before UP; the shadow returns the most
        // recent popup shown anywhere in the app.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bar.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, y));
        idle();
        return popup;
    }

    private PopupWindow dragBar(int id, float fraction) {
        return drag((SeekBar) v(id), fraction);
    }

    /** The canvas as drawn now. */
    private Bitmap canvas() {
        View c = v(R.id.rlcontainer);
        // A new bitmap the size of the container is made on each call, so earlier snapshots do not
        // change when more strokes are drawn.
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(b));
        return b;
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 8 to allow for antialiasing; for example, expected
        // ff00ff00 against fc04fb02 passes, with differences of 3, 4, 4 and 2.
        String msg = String.format("expected %08x got %08x", expected, actual);
        assertTrue(msg, Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= 8
                && Math.abs(Color.red(expected) - Color.red(actual)) <= 8
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    private int brushIcon() {
        // This returns the resource id the first brush button's icon was made from; tests compare
        // it with Brushes.brushIcons to tell which brush is selected.
        return shadowOf(((ImageView) v(R.id.firstBrushButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void brushStrokeDrawsOverLayersWithSizeOpacityAndColourAndIsSaved() {
        open();
        // Two identical green stops give a solid green layer, so both the stroke's edge and the
        // show-through of half opacity can be measured against it.
        a.applyGradient("Linear", "Horizontal", "#00FF00 #00FF00", 0); // a green background layer
        drawMode(R.id.ivbtn_submenu_second);
        assertEquals(View.VISIBLE, v(R.id.brushmenu).getVisibility());
        // size bar to its end: the popup shows the brush's px size (Pen: 40 px)
        PopupWindow sizePopup = dragBar(R.id.sizePopupSeekbar, 1f);
        assertNotNull(sizePopup);
        assertEquals("40 px", ((TextView) sizePopup.getContentView()).getText().toString());
        // At the end of the bar the progress is 100.
        assertEquals(100, ((SeekBar) v(R.id.sizePopupSeekbar)).getProgress());
        // Opacity is set to full so the stroke lays pure black.
        dragBar(R.id.opacityPopupSeekbar, 1f);
        // This is a horizontal stroke on y = 100 from x = 40 to 260; x = 150 is well inside it.
        stroke(40, 260, 100);
        Bitmap full = canvas();
        assertColor(Color.BLACK, full.getPixel(150, 100));
        assertColor(Color.BLACK, full.getPixel(150, 115)); // inside the 40 px width
        // This pixel is 30 px from the stroke's centre line, beyond the 20 px half-width.
        assertColor(Color.GREEN, full.getPixel(150, 130)); // outside: the background shows
        assertColor(Color.GREEN, full.getPixel(150, 200));
        // half opacity: black over green at 50 %
        dragBar(R.id.opacityPopupSeekbar, 0.5f);
        stroke(40, 260, 200);
        int half = canvas().getPixel(150, 200);
        // Black at 50 % over pure green leaves green near 128; the 100–155 window allows for
        // blending, and red must stay near 0.
        assertTrue(String.format("%08x", half), Color.green(half) > 100 && Color.green(half) < 155
                && Color.red(half) < 8);
        // leaving brush mode keeps the strokes; they are in the saved picture
        a.onBackPressed();
        idle();
        assertEquals(View.GONE, v(R.id.brushmenu).getVisibility());
        stroke(40, 260, 250); // no longer painting
        Bitmap after = canvas();
        assertColor(Color.BLACK, after.getPixel(150, 100));
        assertColor(Color.GREEN, after.getPixel(150, 250));
        // Done copies the finished canvas into Brushes.previewBitmap, with the same pixel
        // coordinates as the canvas.
        v(R.id.ivbtn_done).performClick();
        idle();
        assertColor(Color.BLACK, Brushes.previewBitmap.getPixel(150, 100));
        // The half-opacity pixel read before leaving brush mode must survive unchanged into the
        // saved picture.
        assertColor(half, Brushes.previewBitmap.getPixel(150, 200));
    }

    @Test
    public void brushPickerListsBrushesAndSetsTappedOne() {
        open();
        drawMode(R.id.ivbtn_submenu_second);
        // Full opacity lets the Marker's colour be matched exactly.
        dragBar(R.id.opacityPopupSeekbar, 1f);
        // The brush button starts the brush picker for a result, with request code 3.
        v(R.id.firstBrushButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SENABrushSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        // The picker is built from the exact intent the editor started, so it receives the same
        // extras.
        SENABrushSelectActivity picker = Robolectric.buildActivity(SENABrushSelectActivity.class, started.intent)
                .setup().get();
        idle();
        GridView grid = (GridView) picker.findViewById(R.id.brushGridView);
        // The unfiltered picker shows one grid cell for each brush in BrushCatalog.
        assertEquals(com.xiaopo.flying.sticker.brush.BrushCatalog.getBrushes(picker).length, grid.getAdapter().getCount());
        TextView marker = (TextView) grid.getChildAt(1);
        assertEquals("Marker", marker.getText().toString());
        assertNotNull(marker.getCompoundDrawables()[1]);
        grid.performItemClick(marker, 1, grid.getItemIdAtPosition(1));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // With no brushType extra, the returned brushId equals the tapped grid position.
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("brushId", -1));
        // The picker's result is handed back to the editor the way the framework would deliver it.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(Brushes.brushIcons[1], brushIcon());
        stroke(40, 260, 100);
        assertColor(0xffe53935, canvas().getPixel(150, 100)); // the Marker's own colour
        // a picker of one kind (pens: Pen, Fine Pen, ...) returns the tapped brush's id, not its place
        picker = Robolectric.buildActivity(SENABrushSelectActivity.class,
                new Intent(started.intent).putExtra("brushType", 1)).setup().get();
        idle();
        grid = (GridView) picker.findViewById(R.id.brushGridView);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals(5, shadowOf(picker).getResultIntent().getIntExtra("brushId", -1)); // Fine Pen
    }

    @Test
    public void pickerBackOrUnknownBrushIdKeepsBrush() {
        open();
        drawMode(R.id.ivbtn_submenu_second);
        v(R.id.firstBrushButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        SENABrushSelectActivity picker = Robolectric.buildActivity(SENABrushSelectActivity.class, started.intent)
                .setup().get();
        // The picker's back button finishes it with RESULT_CANCELED and no brush id.
        picker.findViewById(R.id.ic_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // A cancelled result leaves brush 0 in place.
        assertEquals(Brushes.brushIcons[0], brushIcon());
        // an id outside the brush list is ignored
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("brushId", 12));
        idle();
        assertEquals(Brushes.brushIcons[0], brushIcon());
        // Full opacity lets the pixel below be checked for pure black, which shows that brush 0
        // still paints.
        dragBar(R.id.opacityPopupSeekbar, 1f);
        stroke(40, 260, 100);
        assertColor(Color.BLACK, canvas().getPixel(150, 100));
    }

    @Test
    public void colourDialogAppliesOnApplyAndKeepsOldOnCancel() {
        open();
        drawMode(R.id.ivbtn_submenu_second);
        dragBar(R.id.opacityPopupSeekbar, 1f);
        // cancel: strokes stay in the brush's black
        v(R.id.currentColorButton).performClick();
        idle();
        // The colour button opens a dialog; the latest dialog shown is that colour dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerSeekBar picker = (ColorPickerSeekBar) dialog.findViewById(R.id.colorpicker);
        // The colour bar is dragged to 30 % of its track.
        drag(picker, 0.3f);
        dialog.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        stroke(40, 260, 100);
        assertColor(Color.BLACK, canvas().getPixel(150, 100));
        // apply: the next stroke takes the picked colour
        v(R.id.currentColorButton).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        picker = (ColorPickerSeekBar) dialog.findViewById(R.id.colorpicker);
        drag(picker, 0.3f);
        // The colour is read from the bar for its current progress, so the stroke can be compared
        // with exactly what was picked.
        int picked = picker.getColor(picker.getProgress());
        // If the drag had landed on black, the apply check below could not be told apart from the
        // cancel case.
        assertTrue(picked != Color.BLACK);
        dialog.findViewById(R.id.tv_apply).performClick();
        idle();
        stroke(40, 260, 200);
        Bitmap b = canvas();
        assertColor(picked, b.getPixel(150, 200));
        // The earlier black stroke stays black: the picked colour applies only to strokes drawn
        // after Apply.
        assertColor(Color.BLACK, b.getPixel(150, 100));
    }

    /** Magic paint: pick an image from the list, set size and opacity, stroke. */
    private void magicStroke(int item, float y) {
        RecyclerView list = (RecyclerView) v(R.id.rv_mpImage);
        // findViewHolderForAdapterPosition gives a holder only for laid-out items, so the position
        // must be on screen.
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
        stroke(40, 260, y);
    }

    @Test
    public void magicPaintLaysChosenImageAlongPathAndClearsAfterConfirm() {
        open();
        drawMode(R.id.ivbtn_submenu_first);
        assertEquals(View.VISIBLE, v(R.id.ll_mp_widget).getVisibility());
        RecyclerView list = (RecyclerView) v(R.id.rv_mpImage);
        // The magic-paint list offers three images.
        assertEquals(3, list.getAdapter().getItemCount());
        // mg2.png is a green square: size 20 dp, opacity full
        v(R.id.ic_mpBrush).performClick();
        idle();
        dragBar(R.id.sb_mpBrushSize, 0.2f);
        dragBar(R.id.sb_mpBrushOpacity, 1f);
        v(R.id.ic_mpImage).performClick();
        idle();
        magicStroke(1, 100);
        Bitmap b = canvas();
        // Sampling every 25 px from 50 to 250 shows the image is laid along the whole path, not
        // only at the touched points.
        for (int x = 50; x <= 250; x += 25) {
            assertColor(0xff43a047, b.getPixel(x, 100)); // the image covers the whole path
        }
        assertColor(0xff43a047, b.getPixel(150, 108)); // 20 px square
        assertColor(Color.WHITE, b.getPixel(150, 115)); // the canvas is white
        // half opacity
        v(R.id.ic_mpBrush).performClick();
        idle();
        dragBar(R.id.sb_mpBrushOpacity, 0.5f);
        stroke(40, 260, 200);
        // Half of 43a047 over white gives (0x43 + 0xff) / 2 = 0xa1, (0xa0 + 0xff) / 2 ≈ 0xcf and
        // (0x47 + 0xff) / 2 = 0xa3.
        assertColor(Color.rgb(0xa1, 0xcf, 0xa3), canvas().getPixel(150, 200)); // green at 50 % over white
        // clear asks first: CANCEL keeps the drawing, yes erases it
        v(R.id.ic_mpClear).performClick();
        idle();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the confirmation and leaves the drawing.
        confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertColor(0xff43a047, canvas().getPixel(150, 100));
        v(R.id.ic_mpClear).performClick();
        idle();
        confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button erases both strokes, so the white canvas shows again.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        b = canvas();
        assertColor(Color.WHITE, b.getPixel(150, 100));
        assertColor(Color.WHITE, b.getPixel(150, 200));
    }

    @Test
    public void undoRedoTakeBackAndRestoreStrokesInOrder() {
        open();
        drawMode(R.id.ivbtn_submenu_first);
        v(R.id.ic_mpBrush).performClick();
        idle();
        dragBar(R.id.sb_mpBrushSize, 0.2f);
        dragBar(R.id.sb_mpBrushOpacity, 1f);
        v(R.id.ic_mpImage).performClick();
        idle();
        magicStroke(1, 100); // green
        magicStroke(2, 200); // blue
        // The first undo removes only the most recent stroke, the blue one at y = 200.
        v(R.id.ic_mpUUndo).performClick();
        assertColor(0xff43a047, canvas().getPixel(150, 100));
        assertColor(Color.WHITE, canvas().getPixel(150, 200));
        v(R.id.ic_mpUUndo).performClick();
        assertColor(Color.WHITE, canvas().getPixel(150, 100));
        // Redo brings strokes back in the reverse order they were undone, so green returns first
        // and blue stays off.
        v(R.id.ic_mpRedo).performClick();
        assertColor(0xff43a047, canvas().getPixel(150, 100));
        assertColor(Color.WHITE, canvas().getPixel(150, 200));
        v(R.id.ic_mpRedo).performClick();
        assertColor(0xff1e88e5, canvas().getPixel(150, 200));
    }
}
