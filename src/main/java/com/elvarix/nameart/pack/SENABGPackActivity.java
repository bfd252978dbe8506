/*
 * Lists downloadable backgrounds in tabbed pages and downloads a chosen one to local storage. On
 * start and on refresh, it posts type=backgrounds to AppUtils.serverUrl and parses the JSON reply
 * into the shared AppUtils.selectedCategory. It then broadcasts "filldata" locally so listeners
 * can fill themselves from that field. downloadBackground starts DownloadService with a
 * DownloadResultReceiver, which drives a progress dialog and broadcasts "fillexistdata" when the
 * download finishes. Pressing back clears selectedCategory.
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
import com.elvarix.nameart.pack.fonts.StylePagerAdapter;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;

import cz.msebera.android.httpclient.Header;

public class SENABGPackActivity extends AppCompatActivity {
    ViewPager viewPager;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;

    /**
     * Target path of the latest download; each call to downloadBackground overwrites it.
     */
    String downloadPath = null;
    String selectedName = null;

    StylePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrond_pack);

        ((TextView) findViewById(R.id.tv_header)).setText("Background");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // The pull gesture is turned off; the layout only shows the loading spinner, and the
        // refresh button reloads instead.
        refreshLayout.setEnabled(false);
        // The reply comes back through a callback, after onCreate has finished building the tabs
        // and the pager.
        loadBackgrounds();

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivbtn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBackgrounds();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Removes any existing tabs before adding one tab per entry of the string array.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        String[] subTabs = getResources().getStringArray(R.array.Backgrounds_sub_tabmenu_pack);

        if (subTabs.length > 0) {
            for (String subTab : subTabs) {
                tabLayout.addTab(tabLayout.newTab().setText(subTab.toString()));
            }
        }
        // Builds the pager from the same array as the tabs, so there is one page per title.
        setupPager(subTabs.length, subTabs);
        // Links tabs and pages, so swiping a page moves the selected tab.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // A page reached by a tab jump is shown before its view exists, so it fills here.
                LocalBroadcastManager.getInstance(SENABGPackActivity.this).sendBroadcast(new Intent("filldata"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // show Banner ad here
        RelativeLayout bannerAdLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, bannerAdLayout, 0);
    }

    private void loadBackgrounds() {

        // With no network, no request is made; only the no-internet message is shown.
        if (AppUtils.isNetworkAvailable()) {
            (findViewById(R.id.ivmsg_nointernet)).setVisibility(View.GONE);
            try {
                // The spinner is stopped again in both the success and the failure callback.
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // Tells the server which category list to return.
                params.add("type", "backgrounds");

                client.post(AppUtils.serverUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        refreshLayout.setRefreshing(false);
                        try {
                            // Decodes the reply bytes with the platform's default charset.
                            String textResult = new String(bytes);
                            Gson gson = new Gson();
                            // Stored in the shared AppUtils field, where the broadcast listeners
                            // read it. A reply that does not parse as a CategoryEntity leaves the
                            // field null.
                            AppUtils.selectedCategory = gson.fromJson(textResult, CategoryEntity.class);
                        } catch (Exception e) {
                            AppUtils.selectedCategory = null;
                        }

                        // The broadcast is sent only when parsing produced a category.
                        if (AppUtils.selectedCategory != null) {
                            Intent intent = new Intent("filldata");
                            LocalBroadcastManager.getInstance(SENABGPackActivity.this).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed request only stops the spinner; no message is shown.
                        refreshLayout.setRefreshing(false);
                    }
                });

            } catch (Exception ex) {
            }
        } else {
            // Clears the spinner in case an earlier load left it running.
            refreshLayout.setRefreshing(false);
            (findViewById(R.id.ivmsg_nointernet)).setVisibility(View.VISIBLE);
        }
    }

    private void setupPager(int count, String[] titles) {

        // Must run before setupWithViewPager in onCreate, which needs this pager.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new StylePagerAdapter(getSupportFragmentManager(),
                count,
                SENABGPackActivity.this, titles);

        viewPager.setAdapter(pagerAdapter);
        // Opens on the first tab.
        viewPager.setCurrentItem(0);

    }

    /**
     * fileurl is the remote address. The file is saved under storagePath +
     * "Backgrounds/<folderName>/<fileName>", e.g. folder "Nature" and file "a.jpg" give
     * storagePath + "Backgrounds/Nature/a.jpg". Without a network connection nothing happens.
     */
    public void downloadBackground(int position, String fileurl,
                              String fileName, String folderName) {
        // The name is stored in a field, so the receiver and later code see the latest choice.
        selectedName = fileName;
        downloadPath = AppUtils.storagePath + "Backgrounds/" + folderName + "/" + selectedName;

        // Names that resolve outside the folder, such as "../a.jpg", are refused before any
        // request is made.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "Backgrounds/" + folderName, downloadPath)) {
            // A refused name shows the same message as a failed download and starts nothing.
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        if (AppUtils.isNetworkAvailable()) {
            // Must be assigned before the receiver is built below, because the receiver copies
            // this field when it is constructed.
            progressDialog = new ProgressDialog(SENABGPackActivity.this);
            progressDialog.setMessage("Downloading background...");
            progressDialog.setIndeterminate(false);
            // A horizontal bar with a maximum of 100, so the progress values from the service set
            // the bar directly.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling closes only the dialog; nothing here stops the service.
            progressDialog.setCancelable(true);
            progressDialog.setMax(100);
            progressDialog.show();

            // The service receives the source under "inputurl", the target path under "outputurl"
            // and the receiver under "receiver". These keys have to match the ones the service
            // reads.
            Intent intent = new Intent(SENABGPackActivity.this, DownloadService.class);
            intent.putExtra("inputurl", fileurl);
            intent.putExtra("outputurl", downloadPath);
            // The Handler is made on the main thread, so onReceiveResult runs there and can update
            // the dialog and show toasts.
            intent.putExtra("receiver", new DownloadResultReceiver(new Handler()));
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after leaving, so the next time this screen opens there is no category until its
        // own request succeeds.
        AppUtils.selectedCategory = null;
    }

    /**
     * Gets progress and completion reports from DownloadService through the ResultReceiver passed
     * in the intent.
     */
    private class DownloadResultReceiver extends ResultReceiver {
        // The dialog of the download this receiver was made for, not that of a later one.
        final ProgressDialog progressDialog = SENABGPackActivity.this.progressDialog;
        public DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // 8344: progress update, 8345: download finished
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                // A progress of -1 marks a failed download: the dialog closes and a toast reports
                // the failure.
                if (progress == -1) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();

                } else {
                    // Any other value is set on the bar, whose maximum is 100.
                    progressDialog.setProgress(progress);
                }
            } else if (resultCode == 8345) {
                int progress = resultData.getInt("progress");
                // The finished code acts only when progress is 100; any other value with that code
                // is ignored.
                if (progress == 100) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    progressDialog.dismiss();

                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();

                    // Sent locally after a successful save; this is a different action from the
                    // "filldata" sent for server results.
                    Intent intent = new Intent("fillexistdata");
                    LocalBroadcastManager.getInstance(SENABGPackActivity.this).sendBroadcast(intent);
                }
            }

        }
    }
}
