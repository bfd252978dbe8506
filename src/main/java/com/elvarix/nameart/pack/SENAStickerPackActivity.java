/*
 * Lists sticker packs from the server in a three-column grid and downloads a chosen pack as a zip
 * into the Stickers folder under AppUtils.storagePath. It then extracts the zip there and deletes
 * it once extraction succeeds. Control runs from downloadSticker through DownloadService to
 * DownloadReceiver on completion, then extractZipFile, ZipExtractTask on a background thread, and
 * onExtractDone on the main thread. These steps share the activity's zipPath, extractDir,
 * stickerName and progressDialog fields, reading them when they run rather than keeping copies.
 * The server reply is stored in the static AppUtils.selectedCategory, which onBackPressed clears.
 */
package com.elvarix.nameart.pack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gson.classes.CategoryEntity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvarix.nameart.R;
import com.elvarix.nameart.pack.adapter.StickerPackAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;
import com.elvarix.nameart.utility.Unzipper;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SENAStickerPackActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    /**
     * Set by downloadSticker and read later by DownloadReceiver, ZipExtractTask and onExtractDone.
     */
    String zipPath = null, stickerName = null;
    /**
     * Folder the pack is extracted into; downloadSticker sets it to AppUtils.storagePath +
     * "Stickers/".
     */
    String extractDir = "";
    /**
     * Entries of the Stickers folder at start-up, which can include extracted folders and leftover
     * zips. It also gets the name of each completed download with ".zip" removed, so "love.zip"
     * adds "love".
     */
    ArrayList<String> downloadedPacks = new ArrayList<>();
    StickerPackAdapter stickerAdapter;


    /**
     * The adapter's base URL is serverUrl + the saved "packname" + "/Stickers/", for example
     * serverUrl + "p1/Stickers/". It runs first in onCreate, so stickerAdapter is set before the
     * list and the downloaded names reach it.
     */
    private void initRecyclerView() {
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        String path = AppUtils.serverUrl + prefs.getString("packname", "") + "/Stickers/";
        stickerAdapter = new StickerPackAdapter(this, path);
        recyclerview.setAdapter(stickerAdapter);
    }

    /**
     * Posts type=stickers to serverUrl. When offline it shows the no-internet image and sends
     * nothing; otherwise the spinner runs until either callback. A reply that fails to parse sets
     * the shared category to null, and only the first result's data is given to the adapter.
     */
    private void fetchStickerList() {
        if (!AppUtils.isNetworkAvailable()) {
            swipeRefresh.setRefreshing(false);
            findViewById(R.id.ivmsg_nointernet).setVisibility(View.VISIBLE);
            return;
        } else {
            findViewById(R.id.ivmsg_nointernet).setVisibility(View.GONE);
        }

        try {
            swipeRefresh.setRefreshing(true);
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.add("type", "stickers");
            String url = AppUtils.serverUrl;
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    swipeRefresh.setRefreshing(false);
                    try {
                        String formattedString = new String(responseBody);
                        AppUtils.selectedCategory = new Gson().fromJson(formattedString, CategoryEntity.class);
                    } catch (Exception e) {
                        AppUtils.selectedCategory = null;
                    }

                    // A list with no result leaves the grid as it is.
                    if (AppUtils.selectedCategory != null && !AppUtils.selectedCategory.getResult().isEmpty()) {
                        if (stickerAdapter != null) {
                            stickerAdapter.setItems(AppUtils.selectedCategory.getResult().get(0).getDataResult());
                        }
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a spinner the user cannot cancel; onExtractDone dismisses it. The task is given
     * zipPath and extractDir as parameters, while doInBackground reads the same two fields
     * directly.
     */
    public void extractZipFile() {
        progressDialog = new ProgressDialog(SENAStickerPackActivity.this);
        progressDialog.setMessage("Please Wait...Extracting zip file ... ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new ZipExtractTask().execute(this.zipPath, this.extractDir);
    }


    public void downloadSticker(int pos, String fileurl, String filename) {
        this.stickerName = filename;
        // For filename "love.zip" this is AppUtils.storagePath + "Stickers/love.zip". All three
        // fields are set before the checks below, so they keep these values even when offline.
        this.zipPath = AppUtils.storagePath + "Stickers/" + stickerName;
        this.extractDir = AppUtils.storagePath + "Stickers/";
        // A name resolving outside Stickers, such as "../s1.zip", is refused before the service
        // starts.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "Stickers", zipPath)) {
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.isNetworkAvailable()) {
            return;
        }

        // The receiver reads this field when results arrive. A later download, or extractZipFile
        // replacing it, changes which dialog gets the updates.
        progressDialog = new ProgressDialog(SENAStickerPackActivity.this);
        progressDialog.setMessage("Downloading Sticker...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.show();
        Intent it = new Intent(SENAStickerPackActivity.this, DownloadService.class);
        // Every ".png" in the URL becomes ".zip", so ".../love.png" is requested as
        // ".../love.zip". The saved file name comes from filename, not from this URL.
        it.putExtra("inputurl", fileurl.replace(".png", ".zip"));
        it.putExtra("outputurl", zipPath);
        // The Handler binds to the calling thread's looper, so results are posted back to that
        // thread.
        it.putExtra("receiver", new DownloadReceiver(new Handler()));
        startService(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_pack);
        initRecyclerView();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setEnabled(false);
        TextView tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText("Stickers");
        fetchStickerList();
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivbtn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchStickerList();
            }
        });

        // If Stickers exists, its listing replaces the list, which stays empty when listing
        // returns null. Otherwise the folder is created and the adapter gets no downloaded list
        // here.
        downloadedPacks.clear();
        File dir = new File(AppUtils.storagePath + "Stickers");
        if (dir.exists()) {
            String[] fileNames = dir.list();
            if (fileNames != null) {
                downloadedPacks = new ArrayList<>(Arrays.asList(fileNames));
            }
            if (stickerAdapter != null)
                stickerAdapter.setDownloaded(downloadedPacks);
        } else {
            dir.mkdirs();
        }

        RelativeLayout adViewLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, adViewLayout, 0);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.selectedCategory = null;
    }


    /**
     * Makes two passes over the zip. The loop checks each entry's target with entryTarget and
     * creates folders and empty files; then Unzipper extracts, and its result becomes the task
     * result. An entry rejected by entryTarget throws during the first pass, so Unzipper never
     * runs and the result is false.
     */
    private class ZipExtractTask extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(String... params) {
            String zipPath = SENAStickerPackActivity.this.zipPath;
            String extractPath = SENAStickerPackActivity.this.extractDir;
            try {
                ZipFile zipFile = new ZipFile(new File(zipPath));
                Enumeration entries = zipFile.entries();
                // creates the directories and empty files of each entry; Unzipper does the actual extraction
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    File target = entryTarget(extractPath, entry.getName());
                    if (entry.isDirectory()) {
                        ensureDirectory(target);
                    } else {
                        // Parent folders are created first so the FileOutputStream below can
                        // create the empty file.
                        if (!new File(target.getParent()).exists()) {
                            ensureDirectory(target.getParentFile());
                        }
                        BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                        out.flush();
                        out.close();
                        in.close();
                    }
                }
                zipFile.close();
                return Boolean.valueOf(new Unzipper(SENAStickerPackActivity.this.zipPath, SENAStickerPackActivity.this.extractDir).unzip());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.valueOf(false);
        }

        /**
         * Runs on the main thread after doInBackground and hands the result to onExtractDone.
         */
        protected void onPostExecute(Boolean success) {
            SENAStickerPackActivity.this.onExtractDone(success);
        }

        private void ensureDirectory(File f) {
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        /**
         * Resolves name under location and throws unless the canonical target is the base itself
         * or lies inside it. With location ".../Stickers/", "pack/a.png" passes, while "../a.png"
         * resolves to the parent folder and throws. Appending File.separator stops a sibling such
         * as ".../StickersX/a.png" from passing a bare prefix test.
         */
        private File entryTarget(String location, String name) throws IOException {
            File target = new File(location, name);
            String basePath = new File(location).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Zip entry outside of target directory: " + name);
            }
            return target;
        }
    }

    /**
     * On success the zip is deleted. On failure it stays in Stickers, where onCreate's listing
     * picks it up next time.
     */
    private void onExtractDone(Boolean success) {
        progressDialog.dismiss();
        if (success) {
            try {
                File f = new File(this.zipPath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads progressDialog, stickerName and stickerAdapter from the activity when each result
     * arrives, holding no copies of its own.
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // progress update from DownloadService
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                // A failure only closes the dialog and shows a toast; nothing is recorded and no
                // extraction starts.
                if (progress == -1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setProgress(progress);
                }
            }

            // download finished
            if (resultCode == 8345) {
                int progress = resultData.getInt("progress");
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Records the name without ".zip", so "love.zip" is listed as "love".
                    downloadedPacks.add(stickerName.replace(".zip", ""));
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();

                    if (stickerAdapter != null) {
                        stickerAdapter.setDownloaded(downloadedPacks);
                    }

                    // Extraction starts only after progress 100, and it replaces progressDialog
                    // with the spinner dialog.
                    extractZipFile();
                }
            }
        }
    }

}
