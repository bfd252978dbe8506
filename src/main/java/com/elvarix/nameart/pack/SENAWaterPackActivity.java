/*
 * Shows watercolor categories as tabs over a ViewPager, fetches the watercolor list from the
 * server and downloads a chosen image into WaterColor/<category>/ under AppUtils.storagePath. The
 * activity signals the pages through local broadcasts: "filldata" after a parsed reply and on each
 * tab selection, and "fillexistdata" after a download completes. The reply itself is kept in the
 * static AppUtils.selectedCategory, which onBackPressed clears. downloadWatercolor starts
 * DownloadService with a DownloadReceiver that drives the progress dialog.
 */
package com.elvarix.nameart.pack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.elvarix.nameart.pack.fonts.WaterColorPagerAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;

import cz.msebera.android.httpclient.Header;

public class SENAWaterPackActivity extends AppCompatActivity {

    /**
     * Used only as a busy spinner; onCreate disables the pull gesture.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by each download; each receiver keeps the dialog that was current when it was
     * built.
     */
    ProgressDialog progressDialog;
    /**
     * Values of the most recent downloadWatercolor call.
     */
    String downloadPath = null, watercolorName = null;
    ViewPager viewPager;
    WaterColorPagerAdapter pagerAdapter;



    /**
     * Posts type=watercolor, and when offline shows the no-internet image and sends nothing. A
     * parsed reply is stored in AppUtils.selectedCategory and announced with a "filldata"
     * broadcast, even when it holds no result. A parse failure stores null and sends nothing.
     */
    private void fetchWatercolorList() {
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
            params.add("type", "watercolor");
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
                    if (AppUtils.selectedCategory != null) {
                        Intent intent = new Intent("filldata");
                        LocalBroadcastManager.getInstance(SENAWaterPackActivity.this).sendBroadcast(intent);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * size is the page count. This must run before setupWithViewPager in onCreate, since it is
     * what assigns viewPager.
     */
    private void setupViewPager(int size, String[] titles) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new WaterColorPagerAdapter(getSupportFragmentManager(), size, this, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    public void downloadWatercolor(int pos, String fileurl, String filename, String category, boolean isNeedToShowProgress) {
        this.watercolorName = filename;
        // For filename "a.png" and category "Soft" this is AppUtils.storagePath +
        // "WaterColor/Soft/a.png".
        this.downloadPath = (AppUtils.storagePath + "WaterColor") + "/" + category + "/" + watercolorName;
        // A name resolving outside the category folder, such as "../a.png", is refused before the
        // service starts.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "WaterColor/" + category, downloadPath)) {
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        // The dialog is built and assigned even when it is not shown, because the receiver created
        // below copies this field and calls setProgress and dismiss on it.
        progressDialog = new ProgressDialog(SENAWaterPackActivity.this);
        progressDialog.setMessage("Downloading watercolor...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setMax(100);
        // With isNeedToShowProgress false the download runs without a visible dialog, but the
        // success and failure toasts still appear.
        if (isNeedToShowProgress)
            progressDialog.show();
        Intent it = new Intent(SENAWaterPackActivity.this, DownloadService.class);
        it.putExtra("inputurl", fileurl);
        it.putExtra("outputurl", downloadPath);
        // The Handler binds to the calling thread's looper, so results are posted back to that
        // thread.
        it.putExtra("receiver", new DownloadReceiver(new Handler()));
        startService(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrond_pack);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setEnabled(false);
        TextView tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText("Watercolor");
        fetchWatercolorList();
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivbtn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchWatercolorList();
            }
        });

        // Each entry of the WaterColor_sub_tabmenu array becomes one tab. The same array gives the
        // pager its page count and titles, so tabs and pages match by index.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout.getChildCount() > 0)
            tabLayout.removeAllTabs();
        final String[] options = getResources().getStringArray(R.array.WaterColor_sub_tabmenu);
        if (options.length > 0) {
            for (String option : options) {
                tabLayout.addTab(tabLayout.newTab().setText(option.toString()));
            }
        }
        setupViewPager(options.length, options);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // A page reached by a tab jump is shown before its view exists, so it fills here.
                LocalBroadcastManager.getInstance(SENAWaterPackActivity.this).sendBroadcast(new Intent("filldata"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        RelativeLayout adViewLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, adViewLayout, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the shared watercolor reply when leaving this screen.
        AppUtils.selectedCategory = null;
    }


    /**
     * Records no file names; a completed download is announced only by the "fillexistdata"
     * broadcast.
     */
    private class DownloadReceiver extends ResultReceiver {
        // The dialog of the download this receiver was made for, not that of a later one.
        final ProgressDialog progressDialog = SENAWaterPackActivity.this.progressDialog;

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
                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    // Sent only after a completion with progress 100; a failure sends no
                    // broadcast.
                    Intent intent = new Intent("fillexistdata");
                    LocalBroadcastManager.getInstance(SENAWaterPackActivity.this).sendBroadcast(intent);
                }
            }
        }
    }
}
