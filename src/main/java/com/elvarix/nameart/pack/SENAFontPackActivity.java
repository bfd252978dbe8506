/*
 * Shows the font catalogue as tabbed pages and downloads single fonts into per-tab folders.
 * onCreate builds one tab per entry of the Fonts_tabmenu string array and a MainPagerAdapter over
 * the same names. loadFonts posts type=fonts to AppUtils.serverUrl and parses the reply into the
 * static AppUtils.selectedCategory, and pages learn of it through the local "filldata" broadcast.
 * Pages call back into downloadFont, which starts DownloadService with a FontDownloadReceiver; the
 * receiver drives a progress dialog and sends "fillexistdata" when a file completes. onBackPressed
 * clears selectedCategory because it is shared static state.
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
import com.elvarix.nameart.pack.fonts.MainPagerAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.DownloadService;

import java.io.File;

public class SENAFontPackActivity extends AppCompatActivity {

    /**
     * Serves only as a busy indicator: onCreate turns off the swipe gesture, so loadFonts alone
     * switches its spinner on and off.
     */
    SwipeRefreshLayout refreshLayout;
    ViewPager viewPager;
    ProgressDialog progressDialog;
    /**
     * These fields hold only the latest download. Each receiver keeps the dialog of its own
     * download, so a second download does not take over the dialog of an earlier one.
     */
    String downloadPath = null;
    String fontName = null;

    MainPagerAdapter mainPagerAdapter;

    /**
     * Fetches the font list and stores it in the shared AppUtils.selectedCategory. Without network
     * it only stops the spinner and shows the no-internet image. refreshLayout must already be
     * assigned.
     */
    private void loadFonts() {

        if (AppUtils.isNetworkAvailable()) {
            // Hidden again on each load that has a network, so an image left by an earlier offline
            // attempt does not stay over the pages.
            findViewById(R.id.ivmsg_nointernet).setVisibility(View.GONE);

            try {

                // The spinner starts before the request, and both callbacks turn it off, so it
                // shows only while the post is in flight.
                refreshLayout.setRefreshing(true);
                AsyncHttpClient client = new AsyncHttpClient();

                RequestParams params = new RequestParams();
                params.add("type", "fonts");
                // The request is asynchronous: loadFonts returns before any reply arrives, and the
                // handler's callbacks do the rest of the work.
                client.post(AppUtils.serverUrl, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {

                        // This only stops the spinner, and selectedCategory keeps whatever it held
                        // before.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                        refreshLayout.setRefreshing(false);

                        try {
                            // The bytes are decoded with the platform default charset.
                            String responsestr = new String(responseBody);
                            // Malformed JSON throws and is caught below. Gson returns null for an
                            // empty body. Either way selectedCategory ends up null rather than
                            // holding an older list.
                            AppUtils.selectedCategory = new Gson().fromJson(responsestr, CategoryEntity.class);
                        } catch (Exception error) {
                            AppUtils.selectedCategory = null;
                        }

                        // Pages are told to refill only when a list was parsed; when the result is
                        // null, no broadcast is sent.
                        if (AppUtils.selectedCategory != null) {

                            // LocalBroadcastManager delivers "filldata" only to receivers
                            // registered within this app's process.
                            Intent intent = new Intent("filldata");
                            LocalBroadcastManager.getInstance(SENAFontPackActivity.this).sendBroadcast(intent);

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
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after leaving, so the next visit has no list until its own load completes.
        AppUtils.selectedCategory = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrond_pack);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Swipe-to-refresh is off; reloads come from the refresh button below, which calls
        // loadFonts again.
        refreshLayout.setEnabled(false);

        ((TextView) findViewById(R.id.tv_header)).setText("Font");
        // Called after refreshLayout is assigned, which loadFonts needs; the request then runs
        // while the tabs and pager below are built.
        loadFonts();

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAFontPackActivity.this.onBackPressed();
            }
        });


        findViewById(R.id.ivbtn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadFonts();

            }
        });


        //tabbed view
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);


        // Starts from an empty tab strip before one tab is added per array entry.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }

        String[] tabMenus = getResources().getStringArray(R.array.Fonts_tabmenu);
        if (tabMenus.length > 0) {
            for (String menu : tabMenus) {
                TabLayout.Tab tabMenu = tabLayout.newTab();
                tabMenu.setText(menu.toString());
                tabLayout.addTab(tabMenu);
            }

        }


        // The tab count and the adapter's page count come from the same array, so tab i and page i
        // refer to the same folder name; for example, a 3-entry array maps tabs 0..2 to pages
        // 0..2.
        setupViewPager(tabMenus.length, tabMenus);


        // Links the strip and the pager; setupViewPager must already have assigned viewPager, or
        // this gets null.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // A page reached by a tab jump is shown before its view exists, so it fills here.
                LocalBroadcastManager.getInstance(SENAFontPackActivity.this).sendBroadcast(new Intent("filldata"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
        // The banner gets the application context held by ApplicationLoader rather than this
        // activity.
        BannerAds.showBanner(ApplicationLoader.context, rl_ads, 0);

    }


    private void setupViewPager(int totalfolders, String[] foldername) {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The caller supplies the page count and names; getSupportFragmentManager ties the page
        // fragments to this activity.
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), totalfolders, this, foldername);

        viewPager.setAdapter(mainPagerAdapter);
        viewPager.setCurrentItem(0);

    }


    //to download font
    public void downloadFont(int position, String fonturl, String fontname, String foldername) {

        // Both fields are overwritten before any check, so they name the latest request even when
        // it is rejected or no network is found.
        fontName = fontname;
        // Example: folder "Script" and font "a.ttf" give storagePath + "Fonts/Script/a.ttf".
        downloadPath = AppUtils.storagePath + "Fonts/" + foldername + "/" + fontName;

        // The target must lie inside its tab folder as judged by AppUtils.isInsideFolder;
        // otherwise a failure toast shows and neither the dialog nor the service starts.
        if (!AppUtils.isInsideFolder(AppUtils.storagePath + "Fonts/" + foldername, downloadPath)) {
            Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without a network, the method returns and shows nothing.
        if (AppUtils.isNetworkAvailable()) {


            // A new dialog is made for each download and assigned before the receiver is built,
            // because the receiver copies this field when it is constructed.
            progressDialog = new ProgressDialog(SENAFontPackActivity.this);
            progressDialog.setMessage("Downloading font...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back can dismiss the dialog, but nothing here stops the service when that happens.
            progressDialog.setCancelable(true);
            // The max of 100 matches the receiver's completion check, which looks for progress
            // 100.
            progressDialog.setMax(100);
            progressDialog.show();


            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("inputurl", fonturl);
            intent.putExtra("outputurl", downloadPath);
            // new Handler() binds to the calling thread's looper, so results arrive on that
            // thread; when the call comes from the UI thread, the receiver can touch the dialog
            // and show toasts.
            intent.putExtra("receiver", new FontDownloadReceiver(new Handler()));
            // The source URL, the target path and the receiver travel as intent extras under the
            // keys inputurl, outputurl and receiver.
            startService(intent);


        }

    }

    //download receiver for receive download progress
    private class FontDownloadReceiver extends ResultReceiver {
        // The dialog of the download this receiver was made for, not that of a later one.
        final ProgressDialog progressDialog = SENAFontPackActivity.this.progressDialog;
        public FontDownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // Code 8344 carries a running value in the "progress" extra, where -1 means failure;
            // code 8345 with progress 100 marks completion. Any other code or completion value is
            // ignored.
            if (resultCode == 8344) {
                int progress = resultData.getInt("progress");
                if (progress == -1) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ApplicationLoader.context, "File download failed !", Toast.LENGTH_SHORT).show();

                } else {
                    // Example: progress 40 fills the bar to 40 of its max of 100.
                    progressDialog.setProgress(progress);
                }
            } else if (resultCode == 8345) {
                if (resultData.getInt("progress") == 100) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    progressDialog.dismiss();
                    Toast.makeText(ApplicationLoader.context, "File download Successfully !", Toast.LENGTH_SHORT).show();
                    // Tells listening pages that a new file now exists; this activity keeps no
                    // list of downloaded fonts.
                    Intent intent = new Intent("fillexistdata");
                    LocalBroadcastManager.getInstance(SENAFontPackActivity.this).sendBroadcast(intent);
                }
            }
        }
    }

}
