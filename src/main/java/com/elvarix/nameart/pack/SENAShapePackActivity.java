/*
 * Shows the server's shape list in a three-column grid and downloads a chosen shape into the
 * Shapes folder under AppUtils.storagePath. onCreate builds the grid adapter first, then starts
 * fetchShapeList and gives the adapter the names already in that folder so it can mark them as
 * downloaded. fetchShapeList stores the parsed reply in the static AppUtils.selectedCategory,
 * which onBackPressed clears again. downloadShape starts DownloadService with a DownloadReceiver;
 * on completion the receiver adds the shape name to downloadedShapes and passes the list to the
 * adapter again.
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
import com.elvarix.nameart.pack.adapter.ShapePackAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SENAShapePackActivity extends AppCompatActivity {

    /**
     * Used only as a busy spinner. onCreate disables the pull gesture, and fetchShapeList turns
     * refreshing on before the request and off in both callbacks.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by each downloadShape call; a DownloadReceiver keeps the dialog that was current
     * when it was built.
     */
    ProgressDialog progressDialog;
    /**
     * Hold the values of the most recent downloadShape call; each receiver copies shapeName when
     * it is built.
     */
    String downloadPath = null, shapeName = null;
    /**
     * Names of the files found in Shapes at start-up plus each completed download. The adapter
     * receives this list to mark downloaded items, and a repeated download adds its name again.
     */
    ArrayList<String> downloadedShapes = new ArrayList<>();
    ShapePackAdapter adapter;


    /**
     * The adapter's base URL is serverUrl, then the saved "packname", then "/Shapes/". For
     * packname "p1" the base is serverUrl + "p1/Shapes/", and with nothing saved the "" default
     * gives serverUrl + "/Shapes/". onCreate runs this first, so the adapter exists before the
     * list and the downloaded names reach it.
     */
    private void initRecyclerView() {
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        String path = AppUtils.serverUrl + prefs.getString("packname", "") + "/Shapes/";
        adapter = new ShapePackAdapter(this, path);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Asks the server for the shape list with type=shapes. With no network it shows the
     * no-internet image and returns without a request. If the response cannot be parsed,
     * selectedCategory becomes null and the grid stays as it was, as it does for a list with no
     * result. Otherwise only the first result's data is shown.
     */
    private void fetchShapeList() {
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
            params.add("type", "shapes");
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
                        // The parsed reply goes into a static field in AppUtils rather than a
                        // field of this activity. Any code reading AppUtils.selectedCategory sees
                        // it until onBackPressed resets it to null.
                        AppUtils.selectedCategory = new Gson().fromJson(formattedString, CategoryEntity.class);
                    } catch (Exception e) {
                        AppUtils.selectedCategory = null;
                    }

                    if (AppUtils.selectedCategory != null && !AppUtils.selectedCategory.getResult().isEmpty()) {
                        if (adapter != null)
                            adapter.setItems(AppUtils.selectedCategory.getResult().get(0).getDataResult());
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Starts DownloadService to fetch one shape to Shapes/<filename>. shapeName and downloadPath
     * are set even when offline. Each receiver keeps the shapeName of the call that made it.
     */
    public void downloadShape(int pos, String fileurl, String filename) {
        this.shapeName = filename;
        // For filename "s1.png" this is AppUtils.storagePath + "Shapes/s1.png", which is also the
        // outputurl given to the service.
        downloadPath = AppUtils.storagePath + "Shapes/" + shapeName;
        // A name resolving outside Shapes, such as "../s1.png", is refused before the service
        // starts.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "Shapes", downloadPath)) {
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        // A new dialog is made for each download. It must be assigned to the field before the
        // receiver is built at the end of this method, because the receiver copies the field at
        // construction.
        progressDialog = new ProgressDialog(SENAShapePackActivity.this);
        progressDialog.setMessage("Downloading Shape...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        progressDialog.show();
        Intent it = new Intent(SENAShapePackActivity.this, DownloadService.class);
        it.putExtra("inputurl", fileurl);
        it.putExtra("outputurl", downloadPath);
        // The Handler binds to the calling thread's looper, so onReceiveResult is posted to that
        // thread, where the dialog and adapter are updated.
        it.putExtra("receiver", new DownloadReceiver(new Handler()));
        startService(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_pack);
        initRecyclerView();
        // Must be assigned before fetchShapeList below, which calls setRefreshing on it.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // With the pull gesture off, the refresh button is the only way to repeat the fetch.
        swipeRefresh.setEnabled(false);
        TextView tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText("Shape");
        fetchShapeList();
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivbtn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchShapeList();
            }
        });

        // If Shapes exists, its listing replaces the list; when listing returns null, the cleared
        // list stays empty. If Shapes is missing, it is created and the adapter gets no downloaded
        // list here.
        downloadedShapes.clear();
        File dir = new File(AppUtils.storagePath + "Shapes");
        if (dir.exists()) {
            String[] shapeArrays = dir.list();
            if (shapeArrays != null) {
                downloadedShapes = new ArrayList<>(Arrays.asList(shapeArrays));
            }
            if (adapter != null) {
                adapter.setDownloaded(downloadedShapes);
            }
        } else {
            dir.mkdirs();
        }

        RelativeLayout adViewLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, adViewLayout, 0);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after the back handling, so the shape reply fetched here is dropped when leaving
        // this screen.
        AppUtils.selectedCategory = null;
    }


    private class DownloadReceiver extends ResultReceiver {
        // The dialog and name of the download this receiver was made for, not those of a later one.
        final ProgressDialog progressDialog = SENAShapePackActivity.this.progressDialog;
        final String shapeName = SENAShapePackActivity.this.shapeName;

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // progress update from DownloadService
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
            }

            // download finished
            if (resultCode == 8345) {
                int progress = resultData.getInt("progress");
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Adds this receiver's own shapeName, so a download started in the meantime
                    // does not change which name is recorded.
                    downloadedShapes.add(shapeName);
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();

                    if (adapter != null) {
                        adapter.setDownloaded(downloadedShapes);
                    }
                }
            }
        }
    }
}
