/*
 * Shows the privacy policy in a WebView with JavaScript enabled, covering the load with a progress
 * dialog that the page-finished callback dismisses. With a network available it loads the remote
 * policy page; otherwise it loads the copy bundled in the app's assets and asks the user to
 * connect. Load errors appear as a toast carrying the WebView's error description.
 */
package com.elvarix.nameart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elvarix.nameart.utility.AppUtils;

public class SENAPrivacyPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy_policy);

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        final WebView webView = (WebView) findViewById(R.id.webView1);
        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAPrivacyPolicyActivity.this.onBackPressed();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.dismiss();
                super.onPageFinished(view, url);
            }
        });
        // Each branch shows the dialog before loadUrl and dismisses it only if loadUrl throws; the
        // online branch returns early, so the offline toast below is skipped.
        if (AppUtils.isNetworkAvailable()) {
            progress.show();
            try {
                webView.loadUrl("http://policy.example/privacy-policy.html");
                return;
            } catch (Exception e) {
                progress.dismiss();
                return;
            }
        }
        progress.show();
        try {
            webView.loadUrl("file:///android_asset/Privacypolicy.html");
        } catch (Exception e2) {
            progress.dismiss();
        }
        Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
    }
}
