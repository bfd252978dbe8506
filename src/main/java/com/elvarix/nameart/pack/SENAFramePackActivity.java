/*
 * Lists downloadable frames in a three-column grid and saves a chosen frame into the Frames folder
 * under AppUtils.storagePath. onCreate wires the recycler and its FramePackAdapter and seeds the
 * adapter's downloaded list from files already on disk. It also queues loadFrames, which posts
 * type=frame to AppUtils.serverUrl and parses the reply into the static AppUtils.categoryEntity,
 * and swipe-to-refresh repeats that load through onRefresh. downloadFrame starts DownloadService
 * with a FrameDownloadReceiver, which updates a progress dialog and, on completion, adds the file
 * name to downloadedFrames and hands the list back to the adapter.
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
import com.elvarix.nameart.pack.adapter.FramePackAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SENAFramePackActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in setupRecycler; both the network callback and the download receiver push data into
     * it.
     */
    FramePackAdapter frameAdapter;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;
    /**
     * Holds file names from the Frames folder: it starts from a directory scan in onCreate and
     * grows by one for each finished download.
     */
    ArrayList<String> downloadedFrames = new ArrayList<>();
    String downloadPath = null;
    /**
     * Holds the latest requested frame; each receiver copies it when constructed.
     */
    String frameName = null;

    private void setupRecycler() {
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerview.setLayoutManager(layoutManager);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // Thumbnail base URL: with packname "p1" stored in the app-named preferences, it becomes
        // serverUrl + "p1/Frames_Thumb/".
        String baseUrl = AppUtils.serverUrl + sharedPreferences.getString("packname", "") + "/Frames_Thumb/";
        frameAdapter = new FramePackAdapter(this, baseUrl);
        recyclerview.setAdapter(frameAdapter);


    }

    private void loadFrames() {

        if (AppUtils.isNetworkAvailable()) {
            findViewById(R.id.ivmsg_nointernet).setVisibility(View.GONE);

            try {

                // refreshLayout is already assigned here, because the first call is posted from
                // onCreate and later calls come from the swipe listener.
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();

                RequestParams params = new RequestParams();
                params.add("type", "frame");
                client.post(AppUtils.serverUrl, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                        // Stops the spinner only; the grid and AppUtils.categoryEntity keep their
                        // previous contents.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                        refreshLayout.setRefreshing(false);

                        try {
                            String responsestr = new String(responseBody);
                            // On a parse failure the shared entity is set to null, and the check
                            // below treats that the same as an empty reply.
                            AppUtils.categoryEntity = new Gson().fromJson(responsestr, CategoryEntity.class);
                        } catch (Exception error) {
                            AppUtils.categoryEntity = null;
                        }

                        // A list with no result leaves the grid as it is.
                        if (AppUtils.categoryEntity != null && !AppUtils.categoryEntity.getResult().isEmpty()) {
                            if (frameAdapter != null) {
                                // Only the first result's items are shown.
                                frameAdapter.setItems(AppUtils.categoryEntity.getResult().get(0).getDataResult());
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

    @Override
    public void onRefresh() {

        loadFrames();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared on leaving; the pattern screen also fills this same static field.
        AppUtils.categoryEntity = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_pack);
        // Runs before the directory scan below, so frameAdapter exists when setDownloaded is
        // called.
        setupRecycler();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // This screen keeps swipe enabled and reloads through onRefresh.
        refreshLayout.setOnRefreshListener(this);

        ((TextView) findViewById(R.id.tv_header)).setText("Frame");

        // Posting defers the first load until after onCreate returns, and refreshLayout is
        // assigned by then.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {

                loadFrames();

            }
        });

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAFramePackActivity.this.onBackPressed();
            }
        });

        downloadedFrames.clear();
        // Example: a Frames folder holding a.png and b.png seeds the list with those two names; a
        // missing folder is created, and the list stays empty.
        File f = new File(AppUtils.storagePath + "Frames");
        if (f.exists()) {
            String[] fileArray = f.list();
            if (fileArray != null) {
                // File.list returns null when the path cannot be listed, which leaves the cleared
                // list in place.
                downloadedFrames = new java.util.ArrayList<String>(Arrays.asList(fileArray));
            }
            if (frameAdapter != null) {
                frameAdapter.setDownloaded(downloadedFrames);
            }
        } else {
            f.mkdirs();
        }


        RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, rl_ads, 0);


    }


    //to download frame
    public void downloadFrame(int position, String fileurl, String framename) {

        frameName = framename;
        // Example: the frame name "f1.png" gives storagePath + "Frames/f1.png".
        downloadPath = AppUtils.storagePath + "Frames/" + frameName;

        // The download is refused when AppUtils.isInsideFolder does not accept the path for the
        // Frames folder; a failure toast shows and nothing starts.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "Frames", downloadPath)) {
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no network there is no dialog, no service and no message.
        if (AppUtils.isNetworkAvailable()) {


            // Assigned before the receiver is built, since the receiver copies this field and
            // frameName when it is constructed.
            progressDialog = new ProgressDialog(SENAFramePackActivity.this);
            progressDialog.setMessage("Downloading Frame...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();


            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", fileurl);
            intent.putExtra("outputurl", downloadPath);
            // new Handler() uses the calling thread's looper, so onReceiveResult runs on that
            // thread.
            intent.putExtra("receiver", new FrameDownloadReceiver(new Handler()));
            startService(intent);


        }

    }

    //download receiver for receive download progress
    private class FrameDownloadReceiver extends ResultReceiver {
        // The dialog and name of the download this receiver was made for, not those of a later one.
        final ProgressDialog progressDialog = SENAFramePackActivity.this.progressDialog;
        final String frameName = SENAFramePackActivity.this.frameName;
        public FrameDownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 8344 carries progress, with -1 meaning failure; 8345 with progress 100 means
            // completion; any other code does nothing.
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                if (progress == -1) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();

                } else {
                    progressDialog.setProgress(progress);
                }
            } else if (resultCode == 8345) {
                if (resultData.getInt("progress") == 100) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Uses the receiver's own copy of the name, so a download started later does
                    // not change which name is recorded.
                    downloadedFrames.add(frameName);
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();

                    if (frameAdapter != null) {
                        // Hands the grown list to the adapter so the grid can show the new file as
                        // downloaded.
                        frameAdapter.setDownloaded(downloadedFrames);
                    }
                }
            }
        }
    }


}
