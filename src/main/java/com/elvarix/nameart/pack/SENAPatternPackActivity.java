/*
 * Lists downloadable patterns in a four-column grid and saves a chosen pattern into the Patterns
 * folder under AppUtils.storagePath. onCreate wires the recycler and its PatternPackAdapter, then
 * calls loadPatterns, which posts type=patterns to AppUtils.serverUrl and parses the reply into
 * the static AppUtils.categoryEntity. It also seeds the adapter's downloaded list from files
 * already on disk. A refresh button reloads the list, since swipe is disabled. downloadPattern
 * starts DownloadService with a PatternDownloadReceiver, which drives a progress dialog and, on
 * completion, records the file name and passes the list back to the adapter.
 */
package com.elvarix.nameart.pack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.elvarix.nameart.pack.adapter.PatternPackAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SENAPatternPackActivity extends AppCompatActivity {

    /**
     * Created in setupRecycler; both the network callback and the download receiver feed it.
     */
    PatternPackAdapter patternAdapter;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;
    /**
     * Holds file names found in the Patterns folder at startup, plus one name for each download
     * that completes while the screen is open.
     */
    ArrayList<String> downloadedPatterns = new ArrayList<>();
    String downloadPath = null;
    /**
     * Holds the latest requested pattern; each receiver keeps its own copy.
     */
    String patternName = null;

    private void setupRecycler() {
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerview.setLayoutManager(layoutManager);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Example: with packname "p1" stored in the app-named preferences, pattern images load
        // from serverUrl + "p1/Patterns/".
        String baseUrl = AppUtils.serverUrl + sharedPreferences.getString("packname", "") + "/Patterns/";
        patternAdapter = new PatternPackAdapter(this, baseUrl);
        recyclerview.setAdapter(patternAdapter);


    }

    private void loadPatterns() {

        if (AppUtils.isNetworkAvailable()) {
            findViewById(R.id.ivmsg_nointernet).setVisibility(View.GONE);

            try {

                // refreshLayout must be assigned before this runs; onCreate assigns it before the
                // first call.
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();

                RequestParams params = new RequestParams();
                params.add("type", "patterns");
                client.post(AppUtils.serverUrl, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                        // Stops the spinner only; the adapter and AppUtils.categoryEntity keep
                        // what they had.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                        refreshLayout.setRefreshing(false);

                        try {
                            String responsestr = new String(responseBody);
                            // This writes the same static field the frame screen uses, so
                            // whichever screen loaded last decides its content.
                            AppUtils.categoryEntity = new Gson().fromJson(responsestr, CategoryEntity.class);
                        } catch (Exception error) {
                            // A parse failure leaves the entity null, so the check below skips the
                            // adapter update.
                            AppUtils.categoryEntity = null;
                        }

                        // A list with no result leaves the adapter unchanged.
                        if (AppUtils.categoryEntity != null && !AppUtils.categoryEntity.getResult().isEmpty()) {
                            if (patternAdapter != null) {
                                // Only the first result's items are used.
                                patternAdapter.setItems(AppUtils.categoryEntity.getResult().get(0).getDataResult());
                            }
                        }
                    }

                });


            } catch (Exception er) {

            }
        } else {
            refreshLayout.setRefreshing(false);
            findViewById(R.id.ivmsg_nointernet).setVisibility(View.VISIBLE);
        }

    }

    //to download pattern
    public void downloadPattern(int position, String fileurl, String filename) {

        patternName = filename;
        // Example: the file name "p.png" gives storagePath + "Patterns/p.png".
        downloadPath = AppUtils.storagePath + "Patterns/" + patternName;

        // The download is refused when AppUtils.isInsideFolder does not accept the path for the
        // Patterns folder; a failure toast shows and nothing starts.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "Patterns", downloadPath)) {
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a network nothing is shown, but patternName and downloadPath already hold the
        // new values.
        if (AppUtils.isNetworkAvailable()) {


            // Assigned before the receiver is created, because the receiver copies this field and
            // patternName during construction.
            progressDialog = new ProgressDialog(SENAPatternPackActivity.this);
            progressDialog.setMessage("Downloading Pattern...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();


            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", fileurl);
            intent.putExtra("outputurl", downloadPath);
            // new Handler() binds to the calling thread's looper, so the receiver's callbacks run
            // on that thread.
            intent.putExtra("receiver", new PatternDownloadReceiver(new Handler()));
            startService(intent);


        }

    }

    //download receiver for receive download progress
    private class PatternDownloadReceiver extends ResultReceiver {
        // The dialog and name of the download this receiver was made for, not those of a later one.
        final ProgressDialog progressDialog = SENAPatternPackActivity.this.progressDialog;
        final String patternName = SENAPatternPackActivity.this.patternName;
        public PatternDownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 8344 carries progress, with -1 meaning failure; 8345 with progress 100 means
            // completion; any other code is ignored.
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                if (progress == -1) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();

                } else {
                    // Example: progress 75 sets the bar to 75 of 100.
                    progressDialog.setProgress(progress);
                }
            } else if (resultCode == 8345) {
                if (resultData.getInt("progress") == 100) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Records the receiver's own copy of the name, so a later downloadPattern call
                    // does not change which file is added.
                    downloadedPatterns.add(patternName);
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();

                    if (patternAdapter != null) {
                        // Passes the updated list so the adapter can mark the new pattern as
                        // downloaded.
                        patternAdapter.setDownloaded(downloadedPatterns);
                    }
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared static entity on leaving so stale data does not carry over to the next
        // screen that reads it.
        AppUtils.categoryEntity = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the frame screen's layout, which supplies the recycler, refresh view, header,
        // buttons and ad container used here.
        setContentView(R.layout.activity_frame_pack);
        // Runs first so patternAdapter exists for the load callback and for the directory scan
        // further down.
        setupRecycler();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Swipe is off; the refresh button below is the way to reload.
        refreshLayout.setEnabled(false);

        ((TextView) findViewById(R.id.tv_header)).setText("Pattern");


        // Called after refreshLayout is assigned, which loadPatterns needs.
        loadPatterns();

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAPatternPackActivity.this.onBackPressed();
            }
        });


        findViewById(R.id.ivbtn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadPatterns();

            }
        });

        downloadedPatterns.clear();
        // Example: a Patterns folder holding x.png seeds the list with "x.png"; a missing folder
        // is created, and the list stays empty.
        File f = new File(AppUtils.storagePath + "Patterns");
        if (f.exists()) {
            String[] fileArray = f.list();
            // File.list returns null when the path cannot be listed, which leaves the cleared list
            // in place.
            if (fileArray != null) {
                downloadedPatterns = new java.util.ArrayList<String>(Arrays.asList(fileArray));
            }
            if (patternAdapter != null) {
                patternAdapter.setDownloaded(downloadedPatterns);
            }
        } else {
            f.mkdirs();
        }

        RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
        // The banner gets the application context from ApplicationLoader rather than this
        // activity.
        BannerAds.showBanner(ApplicationLoader.context, rl_ads, 0);


    }


}
