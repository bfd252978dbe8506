/*
 * Robolectric tests drive the add-text screen through its own views: they tap the icon strip, grid
 * cells, tabs and seek bars, then check the preview TextView and the shared TextStyle singleton.
 * Each test starts from a reset style and an emptied storage folder. Downloaded fonts and patterns
 * are faked by copying bundled assets into AppUtils.storagePath. The main looper is idled after
 * taps because panels open and lists refresh through posted work and animations, which must finish
 * before the asserts.
 */
package com.elvarix.nameart;

import android.content.Intent;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvarix.nameart.adapters.FontAdapter;
import com.elvarix.nameart.adapters.GradientAdapter;
import com.elvarix.nameart.adapters.PatternAdapter;
import com.elvarix.nameart.pack.SENAFontPackActivity;
import com.elvarix.nameart.pack.SENAPatternPackActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.TextStyle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add-text screen, opened as the editor's text icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class AddTextTest {
    /**
     * A fresh activity for each test, built after storage and style are reset so it lists only
     * what that test puts in place.
     */
    private SENAAddTextActivityy act;

    @Before
    public void open() {
        // TextStyle is a singleton for the whole process, so without this reset the values one
        // test leaves would leak into the next.
        TextStyle style = style();
        style.setText(null);
        style.setTypeface(null);
        style.setShader(null);
        style.setMaskFilter(null);
        // What the editor's text icon stores before it starts the screen.
        style.setCenterX(160);
        style.setCenterY(200);
        style.setLineSpacing(1.0f);
        style.setLetterSpacing(0.0f);
        // Removing the whole storage root makes only the files a test copies count as downloads;
        // the grid counts below depend on it.
        deleteAll(new File(AppUtils.storagePath));
        // setup() takes the activity through create, start and resume to a visible state.
        act = Robolectric.buildActivity(SENAAddTextActivityy.class,
                new Intent(RuntimeEnvironment.getApplication(), SENAAddTextActivityy.class)).setup().get();
        idle(0);
    }

    private static void deleteAll(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // children are deleted first because File.delete fails on a folder that is not empty.
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteAll(k);
        f.delete();
    }

    private void idle(long ms) {
        // Runs the main-looper work due within ms while advancing the test clock.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    private TextView preview() {
        return v(R.id.tv_input);
    }

    /** Taps the icon at index i of the strip: 0 font, 1 colour, 2 gradient, 3 pattern, 4 shadow. */
    private void tapIcon(int i) {
        // getChildAt counts laid-out children, so this relies on all five icons being on screen.
        RecyclerView strip = v(R.id.recyclerview_menu);
        strip.getChildAt(i).performClick();
        // One second lets the panel's opening animation end.
        idle(1000);
    }

    private RecyclerView grid() {
        // Idling first lets an adapter swap posted by a tab or a tap take effect.
        idle(0);
        return v(R.id.recyclerview);
    }

    private static String font(Typeface typeface) {
        // The shadow records the font description, and the tests match its family name against
        // font file paths by prefix or suffix.
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    private static TextStyle style() {
        return TextStyle.getInstance();
    }

    private void type(String text) {
        ((EditText) v(R.id.et_input)).setText(text);
    }

    private static void copyAsset(String asset, File to) throws Exception {
        // Creates the parent folders and overwrites an existing copy, so a test can reuse the same
        // target.
        to.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void typingShowsTextInPreview() {
        type("Rahul");
        assertEquals("Rahul", preview().getText().toString());
    }

    @Test
    public void iconStripOpensEachPanel() {
        // Gradient and pattern share one panel, so rl_gradient appears twice; after the loop the
        // shadow panel is open, with the colour bar and the grid hidden.
        int[] panels = {R.id.tabs, R.id.colorpickerfont, R.id.rl_gradient, R.id.rl_gradient, R.id.ll_shadow};
        for (int i = 0; i < panels.length; i++) {
            assertNotNull(((RecyclerView) v(R.id.recyclerview_menu)).getChildAt(i).findViewById(R.id.ivview).getBackground());
            tapIcon(i);
            assertEquals(View.VISIBLE, v(R.id.bottom_menu).getVisibility());
            assertEquals(View.VISIBLE, v(panels[i]).getVisibility());
        }
        assertEquals(View.GONE, v(R.id.colorpickerfont).getVisibility());
        assertEquals(View.GONE, v(R.id.recyclerview).getVisibility());
    }

    @Test
    public void fontTabsListBundledAndDownloadedFontsAndTapAppliesTypeface() throws Exception {
        // One downloaded font sits in the 3D folder: tab 0 keeps 2 items, while tab 1 lists 3,
        // with the bundled fonts first and the download last at index 2.
        copyAsset("Fonts/All/all1.otf", new File(AppUtils.storagePath + "Fonts/3D/mine.ttf"));
        tapIcon(0);
        TabLayout tabs = v(R.id.tabs);
        assertEquals(act.getResources().getStringArray(R.array.Fonts_tabmenu).length, tabs.getTabCount());
        assertEquals(2, grid().getAdapter().getItemCount());
        tabs.getTabAt(1).select();
        RecyclerView grid = grid();
        assertTrue(grid.getAdapter() instanceof FontAdapter);
        assertEquals(3, grid.getAdapter().getItemCount());
        TextView bundled = (TextView) grid.getChildAt(0);
        TextView downloaded = (TextView) grid.getChildAt(2);
        assertTrue(font(bundled.getTypeface()).startsWith("Fonts/3D/3d"));
        assertTrue(font(downloaded.getTypeface()).endsWith("mine.ttf"));
        downloaded.performClick();
        // A tap stores the typeface in TextStyle and gives the preview that same object.
        assertNotNull(style().getTypeface());
        assertSame(style().getTypeface(), preview().getTypeface());
        assertEquals(font(downloaded.getTypeface()), font(preview().getTypeface()));
        // a category with downloads but no bundled folder lists the downloads
        copyAsset("Fonts/All/all1.otf", new File(AppUtils.storagePath + "Fonts/Nature/mine.ttf"));
        // Only the download is listed, as 1 item, with no bundled fonts ahead of it.
        act.setupFontMenu("Nature");
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void colourBarSetsSolidTextColour() {
        tapIcon(1);
        SeekBar bar = v(R.id.colorpickerfont);
        // Full progress on the colour bar gives red, and a solid colour leaves the preview without
        // a shader.
        bar.setProgress(255);
        assertEquals(Color.RED, preview().getCurrentTextColor());
        assertNull(preview().getPaint().getShader());
    }

    @Test
    public void gradientSwatchFillsTextLinearRadialVerticalEmboss() {
        type("Rahul");
        tapIcon(2);
        RecyclerView grid = grid();
        assertTrue(grid.getAdapter() instanceof GradientAdapter);
        // Cell 1 is a gradient. Flipping to vertical builds a new LinearGradient, radial swaps the
        // shader type and hides the flip row, and emboss and normal add and remove the mask
        // filter.
        grid.getChildAt(1).performClick();
        assertTrue(preview().getPaint().getShader() instanceof LinearGradient);
        Shader horizontal = preview().getPaint().getShader();
        v(R.id.ivbtn_vflip).performClick();
        assertTrue(preview().getPaint().getShader() instanceof LinearGradient);
        assertNotSame(horizontal, preview().getPaint().getShader());
        v(R.id.ivbtn_radial).performClick();
        assertTrue(preview().getPaint().getShader() instanceof RadialGradient);
        assertEquals(View.GONE, v(R.id.ll_flip).getVisibility());
        v(R.id.ivbtn_emboss).performClick();
        assertTrue(preview().getPaint().getMaskFilter() instanceof EmbossMaskFilter);
        v(R.id.ivbtn_normal).performClick();
        assertNull(preview().getPaint().getMaskFilter());
    }

    @Test
    public void patternButtonsBeforeAPatternIsPickedDoNothing() {
        tapIcon(3);
        // With no pattern chosen these buttons have nothing to redraw, so the preview keeps no
        // shader.
        v(R.id.ivbtn_linear).performClick();
        v(R.id.ivbtn_emboss).performClick();
        assertNull(preview().getPaint().getShader());
    }

    @Test
    public void patternGridFillsTextMirrorRepeatEmboss() throws Exception {
        // The one download makes 3 cells: the two bundled patterns, then the download at index 2,
        // which is picked first.
        copyAsset("Patterns/pattern1.png", new File(AppUtils.storagePath + "Patterns/mine.jpg"));
        type("Rahul");
        tapIcon(3);
        RecyclerView grid = grid();
        assertTrue(grid.getAdapter() instanceof PatternAdapter);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(2).performClick();
        Shader repeat = preview().getPaint().getShader();
        assertTrue(repeat instanceof BitmapShader);
        // Linear replaces the repeat BitmapShader with a new BitmapShader object rather than
        // changing it.
        v(R.id.ivbtn_linear).performClick();
        assertTrue(preview().getPaint().getShader() instanceof BitmapShader);
        assertNotSame(repeat, preview().getPaint().getShader());
        v(R.id.ivbtn_emboss).performClick();
        assertTrue(preview().getPaint().getMaskFilter() instanceof EmbossMaskFilter);
        // Picking another cell after emboss still fills the text with a BitmapShader.
        grid.getChildAt(0).performClick();
        assertTrue(preview().getPaint().getShader() instanceof BitmapShader);
    }

    @Test
    public void shadowBarsSetPreviewShadow() {
        tapIcon(4);
        ((SeekBar) v(R.id.colorpicker)).setProgress(255);
        ((SeekBar) v(R.id.seekbar_x)).setProgress(15);
        ((SeekBar) v(R.id.seekbar_y)).setProgress(0);
        // dx and dy are expected to be equal although the two bars differ; TextStickerView
        // likewise applies one offset to both axes.
        assertEquals(20f, preview().getShadowRadius(), 0f);
        assertEquals(-5f, preview().getShadowDx(), 0f);
        assertEquals(-5f, preview().getShadowDy(), 0f);
        assertEquals(Color.RED, preview().getShadowColor());
    }

    @Test
    public void optionArrowExpandsAndCollapsesPanel() {
        tapIcon(1);
        View panel = v(R.id.bottom_menu);
        v(R.id.iv_option).performClick();
        // 500 ms lets the height animation end; the panel is 250 dp collapsed and 320 dp expanded.
        idle(500);
        assertEquals(AppUtils.dpToPx(320f), panel.getHeight());
        v(R.id.iv_option).performClick();
        idle(500);
        assertEquals(AppUtils.dpToPx(250f), panel.getHeight());
    }

    @Test
    public void backCollapsesThenHidesThenLeavesWithoutText() {
        type("Rahul");
        tapIcon(1);
        v(R.id.iv_option).performClick();
        idle(500);
        // Each back press steps down one level: the first collapses the panel, the second hides it
        // and keeps the screen open, and only the back button then finishes the screen.
        act.onBackPressed();
        idle(500);
        assertEquals(AppUtils.dpToPx(250f), v(R.id.bottom_menu).getHeight());
        act.onBackPressed();
        idle(1000);
        assertEquals(View.GONE, v(R.id.bottom_menu).getVisibility());
        assertFalse(act.isFinishing());
        v(R.id.ivbtn_back).performClick();
        assertTrue(act.isFinishing());
        // Leaving this way hands no text to the editor.
        assertNull(style().getText());
    }

    @Test
    public void getMoreOpensPacksAndReturnRebuildsLists() throws Exception {
        ShadowActivity shadow = shadowOf(act);
        tapIcon(0);
        v(R.id.iv_close).performClick();
        // iv_close opens the pack screen for a result, with code 28 for fonts and 27 for patterns.
        ShadowActivity.IntentForResult fonts = shadow.getNextStartedActivityForResult();
        assertEquals(SENAFontPackActivity.class.getName(), fonts.intent.getComponent().getClassName());
        assertEquals(28, fonts.requestCode);
        copyAsset("Fonts/All/all1.otf", new File(AppUtils.storagePath + "Fonts/All/mine.otf"));
        // A result code of 0 is Activity.RESULT_CANCELED, so the lists are rebuilt on return
        // whatever the pack screen reports; the 3 items are the 2 bundled fonts plus the new one.
        shadow.receiveResult(fonts.intent, 0, null);
        assertEquals(3, grid().getAdapter().getItemCount());

        tapIcon(3);
        v(R.id.iv_close).performClick();
        ShadowActivity.IntentForResult patterns = shadow.getNextStartedActivityForResult();
        assertEquals(SENAPatternPackActivity.class.getName(), patterns.intent.getComponent().getClassName());
        assertEquals(27, patterns.requestCode);
        copyAsset("Patterns/pattern2.png", new File(AppUtils.storagePath + "Patterns/mine.jpg"));
        shadow.receiveResult(patterns.intent, 0, null);
        assertEquals(3, grid().getAdapter().getItemCount());
    }

    @Test
    public void doneWithEmptyTextWarnsAndStays() {
        v(R.id.ivbtn_done).performClick();
        // Empty text raises a toast and leaves TextStyle untouched.
        assertEquals("Fill the Text !", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertNull(style().getText());
    }

    @Test
    public void doneHandsStyledTextToEditor() {
        // The surrounding spaces are trimmed before the text reaches TextStyle.
        type(" Rahul ");
        tapIcon(4);
        ((SeekBar) v(R.id.seekbar_x)).setProgress(15);
        tapIcon(2);
        grid().getChildAt(0).performClick();
        // Until done, a gradient choice lives only in the preview, and TextStyle still holds no
        // shader.
        assertTrue(style().getShader() == null && preview().getPaint().getShader() instanceof LinearGradient);
        v(R.id.ivbtn_done).performClick();
        TextStyle style = style();
        assertTrue(act.isFinishing());
        assertEquals("Rahul", style.getText());
        // Done copies the preview's own shader object into TextStyle.
        assertSame(preview().getPaint().getShader(), style.getShader());
        assertEquals(20, style.getShadowRadius());
        assertEquals(8, style.getShadowOffset());
        // The colour bar was never moved, so the shadow colour stays black.
        assertEquals(Color.BLACK, style.getShadowColor());
    }
}
