/*
 * Exercises the pack screens end to end against a local HTTP pack server. Each screen fetches its
 * listing and fills its grids, and a tap on a badge starts DownloadService, which these tests run
 * by hand. The tests then check the saved bytes, toasts, progress dialog and badge. setUp gives
 * every test a fresh server, points AppUtils at it and at that test's files directory, and
 * tearDown stops it. waitFor polls while draining the main looper because listings and images
 * arrive from other threads, and row() lays a grid out at a fixed size so its view holders exist.
 */
package com.elvarix.nameart.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elvarix.nameart.R;
import com.elvarix.nameart.SENAPhotoEditorActivity;
import com.elvarix.nameart.pack.fonts.CursiveFontFragment;
import com.elvarix.nameart.pack.fonts.DecorativeFontFragment;
import com.elvarix.nameart.pack.fonts.GrungeFragment;
import com.elvarix.nameart.pack.fonts.LoveFragment;
import com.elvarix.nameart.pack.fonts.SprayFragment;
import com.elvarix.nameart.pack.fonts.WaterColor3DFragment;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.DownloadService;
import com.elvarix.nameart.utility.Unzipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import packserver.PackStubServer;

/** The pack screens against the stand-in pack server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    /**
     * One server per test with its own root folder; tests change its files, its reply and its
     * chunked mode to shape what the screens receive.
     */
    private PackStubServer server;

    @Before
    public void setUp() throws Exception {
        Context app = ApplicationLoader.context;
        server = new PackStubServer(app.getSharedPreferences(app.getString(R.string.app_name), 0).getString("packname", ""));
        // Port 0 lets the system pick a free port; every screen fetches from the URL returned
        // here.
        AppUtils.serverUrl = server.start(0);
        // Robolectric gives every test a new data dir; AppUtils computed its path once.
        AppUtils.storagePath = app.getFilesDir() + "SmokeNameart/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabbedPacksFillEachTabByNameAndDownloadIntoItsFolder() throws Exception {
        // Tabs count from 0: Grunge is tab 5 of the font screen, Love is tab 3 of the backgrounds
        // and 3D is tab 0 of the watercolours.
        downloadFromTab(SENAFontPackActivity.class, 5, GrungeFragment.class, "Fonts/Grunge/grunge_dl1.ttf", "Downloading font...");
        downloadFromTab(SENABGPackActivity.class, 3, LoveFragment.class, "Backgrounds/Love/bg_dl1.jpg", "Downloading background...");
        downloadFromTab(SENAWaterPackActivity.class, 0, WaterColor3DFragment.class, "WaterColor/3D/wc_dl1.png", "Downloading watercolor...");
        // A watercolour download also saves its overlay beside it, with the same bytes as on the
        // server.
        assertSaved("WaterColor/3D/wc_dl1_overlay.png");
    }

    @Test
    public void tabbedPacksRestoredInANewProcessStillFillTheirTabs() throws Exception {
        restoreInNewProcess(SENAFontPackActivity.class, 4, CursiveFontFragment.class);
        restoreInNewProcess(SENABGPackActivity.class, 3, LoveFragment.class);
        restoreInNewProcess(SENAWaterPackActivity.class, 3, SprayFragment.class);
    }

    @Test
    public void aTabWhoseCategoryTheListingLacksStaysEmpty() throws Exception {
        ActivityController<SENAFontPackActivity> screen = Robolectric.buildActivity(SENAFontPackActivity.class).setup();
        SENAFontPackActivity a = screen.get();
        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(4).select();
        // Selecting the tab creates its page; items() stays at -1 until that page has a view, so
        // the wait cannot pass early.
        waitFor(() -> items(a, CursiveFontFragment.class) == 1);
        // The next listing holds Grunge alone: shorter than the index Cursive was found at.
        Files.move(new File(server.root, "Fonts").toPath(), new File(server.root, "Fonts_old").toPath());
        // With Grunge written back, the new listing holds one category, so the refresh must empty
        // Cursive rather than keep its old item.
        server.write("Fonts/Grunge/grunge_dl1.ttf", new byte[]{1});
        a.findViewById(R.id.ivbtn_refresh).performClick();
        waitFor(() -> items(a, CursiveFontFragment.class) == 0);
        // Grunge keeps its item and Decorative stays empty, so the refresh refills only the
        // categories the listing names.
        assertEquals(1, items(a, GrungeFragment.class));
        assertEquals(0, items(a, DecorativeFontFragment.class));
        tabs.getTabAt(3).select(); // an empty page shown again looks for its category once more
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, items(a, DecorativeFontFragment.class));
        // The screen is taken down fully so its pages stop listening for broadcasts sent in later
        // tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void gridPacksListAndDownload() throws Exception {
        downloadFromGrid(SENAFramePackActivity.class, "Frames/fr_dl1.png", "Downloading Frame...");
        downloadFromGrid(SENAPatternPackActivity.class, "Patterns/pt_dl1.jpg", "Downloading Pattern...");
        downloadFromGrid(SENAShapePackActivity.class, "Shapes/sh_dl1.png", "Downloading Shape...");
    }

    @Test
    public void stickerPackDownloadsUnzipsAndDropsTheZip() throws Exception {
        Activity a = open(SENAStickerPackActivity.class);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        downloadOk(a, grid, "Downloading Sticker...");
        final File pack = new File(AppUtils.storagePath + "Stickers/hearts");
        // The zip is deleted after unpacking, so its absence marks the end of the whole
        // download-and-unzip step.
        waitFor(() -> !new File(AppUtils.storagePath + "Stickers/hearts.zip").exists());
        // The folder must hold exactly these three names, and h1.png must match byte for byte the
        // image the server generated.
        assertEquals("[h1.png, h2.png, thumb_hearts.png]", sorted(pack.list()));
        assertArrayEquals(PackStubServer.image("png", 0xee3377), Files.readAllBytes(new File(pack, "h1.png").toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ivselection).getVisibility());
        // A second tap, this time on the row frame, is answered with a toast rather than a new
        // download.
        row(grid, 0).findViewById(R.id.fl_row).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipEntryOutsideTheFolderIsRefused() throws Exception {
        server.write("Stickers/evil.png", PackStubServer.image("png", 0x111111));
        // The zip holds an entry that climbs out of its target folder, then a folder entry and a
        // normal file inside it.
        server.write("Stickers/evil.zip", PackStubServer.zip("../evil.png", "evil/", "evil/e1.png"));
        Activity a = open(SENAStickerPackActivity.class);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        downloadOk(a, grid, "Downloading Sticker...");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The screen refuses the whole archive: the zip stays in place and neither the escaping
        // file nor the evil folder is written.
        assertTrue(new File(AppUtils.storagePath + "Stickers/evil.zip").exists());
        assertFalse(new File(AppUtils.storagePath + "evil.png").exists());
        assertFalse(new File(AppUtils.storagePath + "Stickers/evil").exists());

        // Unzipper itself skips such an entry and unpacks the rest.
        File dir = new File(AppUtils.storagePath + "Other/");
        // The destination is given with a trailing slash, as in the other Unzipper call.
        new Unzipper(AppUtils.storagePath + "Stickers/evil.zip", dir + "/").unzip();
        assertEquals("[evil]", sorted(dir.list()));
        assertTrue(new File(dir, "evil/e1.png").length() > 0);
        assertFalse(new File(AppUtils.storagePath + "evil.png").exists());
    }

    @Test
    public void refreshReloadsTheListAndADownloadedItemSaysSo() throws Exception {
        // A file already at the save path makes the row count as downloaded before any tap: badge
        // hidden, tap answered with a toast.
        File have = new File(AppUtils.storagePath + "Frames/fr_dl1.png");
        have.getParentFile().mkdirs();
        Files.write(have.toPath(), new byte[]{1});
        SENAFramePackActivity frames = open(SENAFramePackActivity.class);
        final RecyclerView grid = frames.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ivselection).getVisibility());
        row(grid, 0).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        server.write("Frames/fr_dl2.png", PackStubServer.image("png", 0x00ff00));
        frames.onRefresh(); // what SwipeRefreshLayout calls on a pull
        // The listing is fetched again, so the second file written to the server shows as a second
        // item.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        Activity shapes = open(SENAShapePackActivity.class);
        final RecyclerView shapeGrid = shapes.findViewById(R.id.recyclerview);
        waitFor(() -> shapeGrid.getAdapter().getItemCount() == 1);
        server.write("Shapes/sh_dl2.png", PackStubServer.image("png", 0x00ff00));
        // The shape screen is refreshed from its toolbar button instead of a pull.
        shapes.findViewById(R.id.ivbtn_refresh).performClick();
        waitFor(() -> shapeGrid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void offlineShowsTheNoInternetImageAndToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ApplicationLoader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both network types makes the screen count the device as offline before any
        // request is made.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        ActivityController<SENABGPackActivity> screen = Robolectric.buildActivity(SENABGPackActivity.class).setup();
        Activity a = screen.get();
        assertEquals("Please connect to Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivmsg_nointernet).getVisibility());
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swiperefresh)).isRefreshing());
        screen.pause().stop().destroy(); // its pages stop listening for "filldata"
    }

    @Test
    public void serverErrorOnlyStopsTheSpinner() throws Exception {
        Files.delete(new File(server.root, "Shapes/sh_dl1.png").toPath());
        // Files.delete refuses a folder that is not empty, so the one file inside goes first.
        Files.delete(new File(server.root, "Shapes").toPath()); // the server now answers 404
        Activity a = open(SENAShapePackActivity.class);
        final SwipeRefreshLayout spinner = a.findViewById(R.id.swiperefresh);
        // A failed listing must end the spinner, leave the grid empty and keep the offline image
        // hidden, since that image belongs to a missing connection.
        waitFor(() -> !spinner.isRefreshing());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.ivmsg_nointernet).getVisibility());
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        Activity a = open(SENAPatternPackActivity.class);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        // The listing is already on screen, so deleting the file now makes only the download fail.
        Files.delete(new File(server.root, "Patterns/pt_dl1.jpg").toPath());
        download(a, grid, "Downloading Pattern...");
        assertEquals("File download failed !", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppUtils.storagePath + "Patterns/pt_dl1.jpg").exists());
        // The badge stays visible after a failure, so the item can still be downloaded.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.ivselection).getVisibility());
    }

    @Test
    public void downloadedWatercolourAndFrameShowInTheEditor() throws Exception {
        // The files are copied straight into storage as if already downloaded, so the editor finds
        // them without going through a pack screen.
        for (String path : new String[]{"WaterColor/3D/wc_dl1.png", "WaterColor/3D/wc_dl1_overlay.png", "Frames/fr_dl1.png"}) {
            new File(AppUtils.storagePath + path).getParentFile().mkdirs();
            Files.copy(new File(server.root, path).toPath(), new File(AppUtils.storagePath + path).toPath());
        }
        Intent intent = new Intent(ApplicationLoader.context, SENAPhotoEditorActivity.class).putExtra("width", 1000)
                .putExtra("height", 1000).putExtra("ratioW", 1).putExtra("ratioH", 1).putExtra("socialPos", 0);
        SENAPhotoEditorActivity editor = Robolectric.buildActivity(SENAPhotoEditorActivity.class, intent).setup().get();
        RecyclerView menu = editor.findViewById(R.id.recyclerview_menu);
        RecyclerView gallery = editor.findViewById(R.id.recyclerview);
        tap(row(menu, 3));                                 // frames: the bundled ones, then the downloaded one
        tap(row(gallery, 3));
        // A width of 8 marks the downloaded image, which tells it apart from the bundled frames
        // listed before it.
        assertEquals(8, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_frames)).getDrawable()).getBitmap().getWidth());
        editor.onBackPressed();
        tap(row(menu, 0));
        tap(editor.findViewById(R.id.ivbtn_submenu_first)); // watercolours, 3D tab first
        tap(row(gallery, 3));
        assertEquals(8, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_watercolor)).getDrawable()).getBitmap().getWidth());
        // ivframe must also hold an 8-pixel-wide bitmap once the watercolour has been chosen.
        assertEquals(8, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivframe)).getDrawable()).getBitmap().getWidth());
    }

    /**
     * Moves the paused main looper on 100 ms after the click, so work the click posted with a
     * short delay has run before the next step.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Opens the screen on one tab and waits until its page lists one item whose thumbnail has
     * loaded. It downloads that item, checks the saved copy and the hidden badge, and then leaves
     * through the back button.
     */
    private void downloadFromTab(Class<? extends AppCompatActivity> screen, int tab, Class<? extends Fragment> page,
                                 String saved, String message) throws Exception {
        ActivityController<? extends AppCompatActivity> screenController = Robolectric.buildActivity(screen).setup();
        AppCompatActivity a = screenController.get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        // A one-element array lets the lambda keep the grid it found, since a lambda cannot assign
        // a local variable.
        final RecyclerView[] grid = new RecyclerView[1];
        // page() is looked up on every poll because the page's view may not exist yet when the tab
        // is first selected.
        waitFor(() -> (grid[0] = page(a, page)) != null && grid[0].getAdapter().getItemCount() == 1 && thumb(grid[0]) != null);
        downloadOk(a, grid[0], message);
        assertSaved(saved);
        assertEquals(View.GONE, row(grid[0], 0).findViewById(R.id.ivselection).getVisibility());
        a.findViewById(R.id.ivbtn_back).performClick();
        assertTrue(a.isFinishing());
        screenController.pause().stop().destroy(); // its pages stop listening for "filldata"
    }

    /** Visits a tab, then brings the screen back from its saved state in a new process, as after process death. */
    private void restoreInNewProcess(Class<? extends AppCompatActivity> screen, int tab, Class<? extends Fragment> page) throws Exception {
        ActivityController<? extends AppCompatActivity> before = Robolectric.buildActivity(screen).setup();
        ((TabLayout) before.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        waitFor(() -> items(before.get(), page) == 1);
        Bundle state = new Bundle();
        // State is saved after stop, which is when the system saves it before a process is killed.
        before.pause().stop().saveInstanceState(state).destroy();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null); // none yet in a new process
        // setup(state) passes the bundle to onCreate, so the restored pages must get their data
        // again before they reach one item.
        ActivityController<? extends AppCompatActivity> after = Robolectric.buildActivity(screen).setup(state);
        waitFor(() -> items(after.get(), page) == 1);
        after.pause().stop().destroy();
    }

    private void downloadFromGrid(Class<? extends Activity> screen, String saved, String message) throws Exception {
        Activity a = open(screen);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && thumb(grid) != null);
        downloadOk(a, grid, message);
        assertSaved(saved);
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.ivselection).getVisibility());
    }

    /** Taps the badge of row 0 and runs the DownloadService intents the screen started, as the system would. */
    private ProgressDialog download(Activity a, RecyclerView grid, String message) {
        row(grid, 0).findViewById(R.id.ivselection).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        Intent started;
        // Started services are handled one at a time and in order, each synchronously, so every
        // download has finished before the looper is idled to deliver results to the screen.
        while ((started = shadowOf(a).getNextStartedService()) != null) {
            assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private void downloadOk(Activity a, RecyclerView grid, String message) {
        // A progress of 100 is the dialog's final value for a finished download.
        assertEquals(100, download(a, grid, message).getProgress());
        assertEquals("File download Successfully !", ShadowToast.getTextOfLatestToast());
    }

    private void assertSaved(String path) throws Exception {
        // The path serves as the failure message, so a mismatch names the file.
        assertArrayEquals(path, Files.readAllBytes(new File(server.root, path).toPath()),
                Files.readAllBytes(new File(AppUtils.storagePath + path).toPath()));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Returns the page's root view, which these pages use as their grid, or null while the
     * fragment is absent or has no view.
     */
    private static RecyclerView page(AppCompatActivity a, Class<? extends Fragment> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return (RecyclerView) f.getView();
            }
        }
        return null;
    }

    /** Items in the grid of a page that has its view, or -1 while there is none. */
    private static int items(AppCompatActivity a, Class<? extends Fragment> page) {
        RecyclerView grid = page(a, page);
        return grid == null ? -1 : grid.getAdapter().getItemCount();
    }

    /**
     * Without this measure and layout, RecyclerView binds no rows,
     * findViewHolderForAdapterPosition returns null and the next line throws; 720 by 1200 leaves
     * room for the first rows.
     */
    private static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The thumbnail row 0 shows, once Glide has loaded it from the server. */
    private static Object thumb(RecyclerView grid) {
        // Stays null until the image has arrived, which the waits use as their signal.
        return ((ImageView) row(grid, 0).findViewById(R.id.ivview)).getDrawable();
    }

    private static String sorted(String[] names) {
        // File.list gives no fixed order, so the names are sorted in place; a null array, as from
        // a missing folder, makes this throw.
        java.util.Arrays.sort(names);
        return java.util.Arrays.toString(names);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 10 s, draining the main looper each time so results posted
        // from background threads reach the views. Failing the condition until the deadline ends
        // the test.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("timed out");
    }

    @Test
    public void listedNameWithAParentFolderIsRefused() throws Exception {
        // Both the All and 3D categories list one item whose path climbs to the parent folder.
        server.reply = "{\"result\":[{\"categoryname\":\"All\",\"dataResult\":[{\"path\":\"../x.png\"}]},"
                + "{\"categoryname\":\"3D\",\"dataResult\":[{\"path\":\"../x.png\"}]}]}";
        assertRefused(SENABGPackActivity.class, com.elvarix.nameart.pack.fonts.AllBackgroundsFragment.class);
        assertRefused(SENAWaterPackActivity.class, WaterColor3DFragment.class);
        // A null page means the screen's own grid is used instead of a tab's page.
        assertRefused(SENAShapePackActivity.class, null);
        assertRefused(SENAStickerPackActivity.class, null);
    }

    @Test
    public void anEmptyListLeavesEveryGridEmpty() throws Exception {
        server.reply = "{\"result\":[]}";
        for (Class<? extends Activity> screen : java.util.Arrays.asList(SENAFramePackActivity.class, SENAPatternPackActivity.class,
                SENAShapePackActivity.class, SENAStickerPackActivity.class, SENABGPackActivity.class, SENAFontPackActivity.class,
                SENAWaterPackActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            final SwipeRefreshLayout spinner = controller.get().findViewById(R.id.swiperefresh);
            // An empty result must still end each screen's spinner, and the grid checked must have
            // no items.
            waitFor(() -> !spinner.isRefreshing());
            assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void downloadWithoutALengthReportsOnlyItsEnd() throws Exception {
        // The server now sends files without a length.
        server.chunked = true;
        Activity a = open(SENAFramePackActivity.class);
        final RecyclerView grid = a.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        row(grid, 0).findViewById(R.id.ivselection).performClick();
        final java.util.List<Integer> progress = new java.util.ArrayList<>();
        // A receiver put on the started intent replaces any the screen passed, so every progress
        // report comes into this list.
        Intent started = shadowOf(a).getNextStartedService().putExtra("receiver", new android.os.ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
                progress.add(resultData.getInt("progress"));
            }
        });
        Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
        // Without a length no percentage can be worked out along the way, so exactly one report,
        // 100, is expected.
        assertEquals("[100]", progress.toString());
        assertSaved("Frames/fr_dl1.png");
    }

    @Test
    public void unzipperMakesTheFolderOfAnEntryWithoutAFolderEntry() throws Exception {
        File zip = new File(AppUtils.storagePath + "hearts.zip");
        zip.getParentFile().mkdirs();
        // The zip has no entry for the hearts folder itself, so Unzipper must create the folder
        // before writing the first file.
        Files.write(zip.toPath(), PackStubServer.zip("hearts/h1.png", "hearts/h2.png"));
        new Unzipper(zip.getPath(), AppUtils.storagePath + "Stickers/").unzip();
        assertTrue(new File(AppUtils.storagePath + "Stickers/hearts/h1.png").length() > 0);
        assertTrue(new File(AppUtils.storagePath + "Stickers/hearts/h2.png").length() > 0);
    }

    /** Opens the screen, taps the badge of row 0 (on the given page, if any) and expects a refusal with no download. */
    private static void assertRefused(Class<? extends AppCompatActivity> screen, Class<? extends Fragment> page) throws Exception {
        ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
        AppCompatActivity a = controller.get();
        final RecyclerView[] grid = new RecyclerView[1];
        // The grid is looked up again on each poll; one item means the entry to be refused is
        // listed.
        waitFor(() -> (grid[0] = page == null ? a.findViewById(R.id.recyclerview) : page(a, page)) != null
                && grid[0].getAdapter().getItemCount() == 1);
        row(grid[0], 0).findViewById(R.id.ivselection).performClick();
        assertEquals("File download failed !", ShadowToast.getTextOfLatestToast());
        // A refusal must start no DownloadService.
        assertEquals(null, shadowOf(a).getNextStartedService());
        controller.pause().stop().destroy();
    }
}
