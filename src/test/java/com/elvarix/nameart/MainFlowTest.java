/*
 * Robolectric tests that drive the app's screens with clicks and popup-menu taps, then check the
 * intents each screen starts, the toasts it shows and the files and media rows it removes. setUp
 * points external storage at the parent of the public Pictures folder and clears FileProvider's
 * cached roots. It also creates the NameArt creations folder and resets the shared TextStyle
 * singleton, so every test starts from the same storage and style. AsyncTask work runs inline
 * until tearDown restores the default executor. The preview screen reads its image from TextStyle,
 * so a file must be placed there before that activity starts.
 */
package com.elvarix.nameart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarix.nameart.utility.TextStyle;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
    /**
     * Store page address that share captions must end with; the tell-a-friend and share-button
     * tests build their expected text from it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.elvarix.nameart";
    /**
     * Creations folder under Pictures, recreated in every setUp; savePicture writes into it and
     * the creations screen lists it.
     */
    private File folder;

    @Before
    public void setUp() {
        // With AsyncTask bodies run synchronously, background loading and saving finish inside the
        // triggering call, so a single idle() is enough before asserting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As on a device, Pictures lies inside external storage (where the FileProvider's paths point).
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider keeps its roots in a static cache, which outlives each test's storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        folder = new File(pictures, "NameArt");
        folder.mkdirs();
        // TextStyle is a singleton that outlives each test, so its outline flag is reset here; a
        // value left on by one test would otherwise change later screens.
        TextStyle.getInstance().setOutlined(false);
    }

    @After
    public void tearDown() {
        // The executor override is static, so it is cleared here; without this the inline executor
        // would carry into tests of other classes.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private static void idle() {
        // Runs every main-looper task that is due, so posted click handlers, popups and adapter
        // updates complete before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() drives create, start, postCreate, resume and visible, so views are laid out and
        // their listeners wired before any click.
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Returns the next intent the activity started, or null if the click started none; reading it
     * consumes it, so the following call returns a later one.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the item of the popup menu shown last, as a user taps its row. */
    private static void tapPopupItem(int itemId) {
        // The popup window is attached by a posted task, so the looper is idled before its root
        // view is looked up.
        idle();
        // WindowManagerGlobal keeps every window's root view in the order added, so the last entry
        // is the popup just opened.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = findList(roots.get(roots.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // Position and id are both passed as i; every row whose menu item id matches is
                // tapped, and a missing id taps nothing.
                list.performItemClick(null, i, i);
            }
        }
        // Idling again lets the menu's click handler run and start its activity before the caller
        // reads it.
        idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * An 8x8 blank ARGB bitmap is saved as PNG; try-with-resources closes the stream so the file
     * is complete before a screen decodes it.
     */
    private File savePicture(String name) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The preview takes its image from TextStyle rather than from an intent extra, so the file is
     * set before the activity is built.
     */
    private SENAPreviewActivity openPreview(File file) {
        TextStyle.getInstance().setImageFile(file);
        return start(SENAPreviewActivity.class);
    }

    // The main screen's buttons and overflow menu.
    @Test
    public void mainButtonsAndMenuOpenTheirScreens() {
        // Each click returns the intent that button started, so the two screens are checked in
        // order without extra bookkeeping.
        SENAMainActivity main = start(SENAMainActivity.class);
        assertEquals(SENASizeOptionsActivity.class.getName(), click(main, R.id.ivbtn_editor).getComponent().getClassName());
        assertEquals(SENAMyCreationaActivity.class.getName(), click(main, R.id.ivbtn_creation).getComponent().getClassName());

        // Tapping a menu row dismisses the popup, so the menu button is clicked again before each
        // of the three items.
        click(main, R.id.ivbtn_priavcy);
        tapPopupItem(R.id.menu_privacyurl);
        assertEquals(SENAPrivacyPolicyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.ivbtn_priavcy);
        tapPopupItem(R.id.menu_rateus);
        // No activity checking is enabled here, so the market intent starts as-is and its data
        // string is what the screen built.
        assertEquals("market://details?id=com.elvarix.nameart", shadowOf(main).getNextStartedActivity().getDataString());

        click(main, R.id.ivbtn_priavcy);
        tapPopupItem(R.id.menu_tellafriend);
        // Tell-a-friend wraps an ACTION_SEND in a chooser; the inner send intent is read back from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + STORE));
    }

    @Test
    public void rateUsWithoutStoreOpensWebPage() {
        SENAMainActivity main = start(SENAMainActivity.class);
        // With activity checking on, startActivity fails for intents no activity resolves, so the
        // market intent is refused and the screen has to fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.elvarix.nameart"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the http intent gets a resolver, so the fallback page is the one intent that can
        // start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);

        click(main, R.id.ivbtn_priavcy);
        tapPopupItem(R.id.menu_rateus);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    // The privacy policy, online and offline.
    @Test
    public void privacyPolicyOnlineLoadsPolicyUrlAndBackCloses() {
        // A connected Wi-Fi NetworkInfo makes the policy screen see a network and load the remote
        // page.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SENAPrivacyPolicyActivity policy = start(SENAPrivacyPolicyActivity.class);
        assertEquals("http://policy.example/privacy-policy.html",
                shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The back button finishes the policy screen instead of starting another one.
        click(policy, R.id.ivbtn_back);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void privacyPolicyOfflineLoadsBundledPageWithToast() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Both network types are cleared, so the screen sees no connection, loads the bundled
        // asset page and shows the toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        SENAPrivacyPolicyActivity policy = start(SENAPrivacyPolicyActivity.class);
        assertEquals("file:///android_asset/Privacypolicy.html",
                shadowOf((WebView) policy.findViewById(R.id.webView1)).getLastLoadedUrl());
        // The toast text, trailing space included, must match exactly.
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
    }

    // The size screen.
    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void sizeListShowsPresetsAndTapOpensEditor() {
        SENASizeOptionsActivity sizes = start(SENASizeOptionsActivity.class);
        RecyclerView list = sizes.findViewById(R.id.rv_size_options);
        String[] labels = {"Instagram square", "Instagram landscape", "Instagram portrait", "Instagram story",
                "Facebook cover", "Facebook post", "Twitter cover", "Twitter post", "Snapchat post"};
        // getChildCount counts only rows that are laid out, so the tall w360dp-h900dp screen lets
        // all nine presets appear at once.
        assertEquals(9, list.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(labels[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_size_name)).getText().toString());
        }

        // Row 3 is the story preset: 1080x1920 divided by their gcd of 120 gives the 9:16 ratio,
        // and socialPos carries the row index 3.
        list.getChildAt(3).performClick();
        Intent editor = shadowOf(sizes).getNextStartedActivity();
        assertEquals(SENAPhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1080, editor.getIntExtra("width", 0));
        assertEquals(1920, editor.getIntExtra("height", 0));
        assertEquals(9, editor.getIntExtra("ratioW", 0));
        assertEquals(16, editor.getIntExtra("ratioH", 0));
        assertEquals(3, editor.getIntExtra("socialPos", -1));
        // Picking a size replaces this screen with the editor instead of stacking on top of it.
        assertTrue(sizes.isFinishing());
    }

    /**
     * The plus button opens an AlertDialog; the fields are filled but the dialog is not confirmed,
     * so callers can press or touch its controls.
     */
    private AlertDialog openCustomSize(SENASizeOptionsActivity sizes, String width, String height) {
        click(sizes, R.id.ivbtn_plus);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_width)).setText(width);
        ((EditText) dialog.findViewById(R.id.et_height)).setText(height);
        return dialog;
    }

    private static void press(AlertDialog dialog) {
        // The positive button runs the dialog's validation; idle() then lets any started activity
        // or toast settle.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customSizeOpensEditorAtTypedSize() {
        SENASizeOptionsActivity sizes = start(SENASizeOptionsActivity.class);
        // 1080x960 divided by their gcd of 120 gives ratio 9:8; a typed size reports socialPos 0.
        press(openCustomSize(sizes, "1080", "960"));
        Intent editor = shadowOf(sizes).getNextStartedActivity();
        assertEquals(1080, editor.getIntExtra("width", 0));
        assertEquals(960, editor.getIntExtra("height", 0));
        assertEquals(9, editor.getIntExtra("ratioW", 0));
        assertEquals(8, editor.getIntExtra("ratioH", 0));
        assertEquals(0, editor.getIntExtra("socialPos", -1));

        // The first screen finished after starting the editor, so a fresh one is started for the
        // clamp case.
        sizes = start(SENASizeOptionsActivity.class);
        // Width 0 is raised to the minimum 50 with a toast and height 99999 lowered to 5000;
        // 50:5000 divided by 50 gives ratio 1:100.
        press(openCustomSize(sizes, "0", "99999"));
        assertTrue(ShadowToast.showedToast("Minimum Width 50"));
        editor = shadowOf(sizes).getNextStartedActivity();
        assertEquals(50, editor.getIntExtra("width", 0));
        assertEquals(5000, editor.getIntExtra("height", 0));
        assertEquals(1, editor.getIntExtra("ratioW", 0));
        assertEquals(100, editor.getIntExtra("ratioH", 0));
    }

    @Test
    public void customSizeEmptyFieldGivesRequiredToast() {
        SENASizeOptionsActivity sizes = start(SENASizeOptionsActivity.class);
        // An empty width stops the dialog with a toast before any size is parsed; the height check
        // below works the same way.
        press(openCustomSize(sizes, "", "960"));
        assertEquals("Width Required", ShadowToast.getTextOfLatestToast());
        press(openCustomSize(sizes, "1080", ""));
        assertEquals("Height Required", ShadowToast.getTextOfLatestToast());
        // Neither empty-field attempt started the editor.
        assertNull(shadowOf(sizes).getNextStartedActivity());
    }

    @Test
    public void customSizeButtonsClampWithToasts() {
        SENASizeOptionsActivity sizes = start(SENASizeOptionsActivity.class);
        AlertDialog dialog = openCustomSize(sizes, "20", "99999");
        // The arrow reacts to a touch-down rather than a click, and that handler clamps both
        // fields at once: width 20 rises to 50 and height 99999 falls to 5000, each with its own
        // toast.
        dialog.findViewById(R.id.iv_increase_width).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(ShadowToast.showedToast("Minimum Width 50"));
        assertTrue(ShadowToast.showedToast("Maximum Height 5000"));
        assertEquals("50", ((EditText) dialog.findViewById(R.id.et_width)).getText().toString());
        assertEquals("5000", ((EditText) dialog.findViewById(R.id.et_height)).getText().toString());
    }

    // My creations, a tap into the preview, a delete there and back.
    @Test
    public void creationsGridOpensPreviewAndReloadsAfterDelete() throws Exception {
        File first = savePicture("IMG_1.png");
        savePicture("IMG_2.png");
        SENAMyCreationaActivity creations = start(SENAMyCreationaActivity.class);
        // The grid fills from a background load whose result is posted, so the looper is idled
        // before counting.
        idle();
        RecyclerView grid = creations.findViewById(R.id.recyclerview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());

        int tapped = 0;
        while (!first.getAbsolutePath().equals(creations.creations.get(tapped))) tapped++;
        grid.getChildAt(tapped).performClick();
        ShadowActivity.IntentForResult toPreview = shadowOf(creations).getNextStartedActivityForResult();
        // The preview is opened for result with request code 100, which lets the creations screen
        // reload when it returns.
        assertEquals(100, toPreview.requestCode);
        // Tapping a cell hands the chosen file to the preview through the TextStyle singleton.
        assertEquals(first, TextStyle.getInstance().getImageFile());

        // The preview is built from the exact intent the creations screen sent, so it knows it
        // came from there.
        SENAPreviewActivity preview = Robolectric.buildActivity(SENAPreviewActivity.class, toPreview.intent).setup().get();
        click(preview, R.id.ivbtn_done);
        tapPopupItem(R.id.menu_delete);
        assertFalse(first.exists());
        // Deleting also removes the MediaStore row: the delete targets the external Files URI with
        // the file's canonical path as the first selection argument.
        ShadowContentResolver.DeleteStatement row = shadowOf(preview.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Files.getContentUri("external"), row.getUri());
        assertEquals(first.getCanonicalPath(), row.getSelectionArgs()[0]);
        assertTrue(preview.isFinishing());
        // The preview finishes with RESULT_OK so its caller can tell that something changed.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // Feeding RESULT_OK back to the creations screen makes it reload the folder, which now
        // holds one picture.
        shadowOf(creations).receiveResult(toPreview.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void emptyCreationsFolderGivesEmptyGrid() {
        // setUp created the folder, so listFiles returns an array; emptying it checks that the
        // grid copes with zero pictures.
        for (File file : folder.listFiles()) file.delete();
        SENAMyCreationaActivity creations = start(SENAMyCreationaActivity.class);
        idle();
        assertEquals(0, ((RecyclerView) creations.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    // The preview.
    @Test
    public void previewShowsImageAndSetAsSendsProviderUri() throws Exception {
        File file = savePicture("IMG_3.png");
        // The shadow MimeTypeMap starts without mappings, so png is registered for the set-as
        // intent to carry image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        SENAPreviewActivity preview = openPreview(file);
        // A non-null bitmap shows the preview decoded the saved file into its ImageView.
        assertNotNull(((BitmapDrawable) ((ImageView) preview.findViewById(R.id.image)).getDrawable()).getBitmap());

        click(preview, R.id.ivbtn_done);
        tapPopupItem(R.id.menu_setaswallpaper);
        ShadowActivity.IntentForResult chooser = shadowOf(preview).getNextStartedActivityForResult();
        Intent setAs = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Set-as goes through a chooser started for result with code 200; the inner
        // ACTION_ATTACH_DATA intent holds a FileProvider URI and the MIME type.
        assertEquals(200, chooser.requestCode);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("com.elvarix.nameart.provider", setAs.getData().getAuthority());
        assertEquals("image/png", setAs.getType());
    }

    @Test
    public void shareButtonsSendImageWithCaption() throws Exception {
        SENAPreviewActivity preview = openPreview(savePicture("IMG_4.png"));
        String caption = "Create by Name Art " + STORE;
        int[] buttons = {R.id.ivbtn_facebook, R.id.ivbtn_whatsapp, R.id.ivbtn_instagram, R.id.ivbtn_more};
        // A null target means the last button names no package and wraps its send intent in a
        // chooser instead.
        String[] targets = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            // Each click consumes the intent it started, so the four buttons are read back in
            // order.
            Intent sent = click(preview, buttons[i]);
            if (targets[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(targets[i], sent.getPackage());
            assertEquals(caption, sent.getStringExtra(Intent.EXTRA_TEXT));
            // The shared image is passed as a FileProvider content URI under the app's provider
            // authority.
            assertEquals("com.elvarix.nameart.provider", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        }
    }

    @Test
    public void previewBackNotFromCreationsGoesToMainScreen() throws Exception {
        SENAPreviewActivity preview = openPreview(savePicture("IMG_5.png"));
        // A preview not started from the creations screen returns to the main screen with
        // CLEAR_TOP on back, instead of simply closing.
        Intent main = click(preview, R.id.ivbtn_back);
        assertEquals(SENAMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(preview.isFinishing());
    }

    // Banners add only the empty stand-in view.
    @Test
    public void bannersAddOnlyAnEmptyAdView() throws Exception {
        // The size, creations and preview screens are each checked for their banner container.
        Activity[] screens = {start(SENASizeOptionsActivity.class), start(SENAMyCreationaActivity.class),
                openPreview(savePicture("IMG_6.png"))};
        for (Activity screen : screens) {
            RelativeLayout ads = screen.findViewById(R.id.rl_ads);
            assertEquals(1, ads.getChildCount());
            assertTrue(ads.getChildAt(0) instanceof AdView);
            // The container holds one AdView and lays out at zero height, so the banner takes no
            // space.
            assertEquals(0, ads.getHeight());
        }
    }
}
