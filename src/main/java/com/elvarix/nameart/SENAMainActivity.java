/*
 * Serves as the home screen. It first makes sure the app's storage directory exists. It then wires
 * three buttons: one to the size-options editor flow, one to the saved-creations list, and one to
 * a popup menu. The menu offers the privacy policy screen, a rating link and a share text. The
 * rating link tries the store app's market: scheme and falls back to the web listing.
 */
package com.elvarix.nameart;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.Brushes;

import java.io.File;

@SuppressLint({"NewApi"})
public class SENAMainActivity extends AppCompatActivity {

    // Opens the Play Store page of the given package, falling back to the web page.
    private void openStoreListing(String packagename) {
        // Any exception here is swallowed, including a failure of the web fallback when no browser
        // exists, so the menu action never surfaces an error.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packagename));
            // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // This is reached only when no installed app handles the market: scheme; the same
                // package id is then opened as an http store page.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
            }
        } catch (Exception e2) {
        }
    }

    void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenuInflater().inflate(R.menu.main, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every branch returns true, so the click counts as handled even for unknown ids
                // or when the action failed.
                switch (item.getItemId()) {
                    case R.id.menu_privacyurl:
                        SENAMainActivity.this.startActivity(new Intent(SENAMainActivity.this.getApplicationContext(), SENAPrivacyPolicyActivity.class));
                        return true;
                    case R.id.menu_rateus:
                        try {
                            // Passing this app's own package name opens its own store listing.
                            SENAMainActivity.this.openStoreListing(SENAMainActivity.this.getPackageName());
                            return true;
                        } catch (Exception e) {
                            return true;
                        }
                    case R.id.menu_tellafriend:
                        try {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.SUBJECT", SENAMainActivity.this.getResources().getString(R.string.tellafriend_tilte));
                            // The shared body is the localized tellafriend string followed by a
                            // space and the web store link for this package.
                            intent.putExtra("android.intent.extra.TEXT", SENAMainActivity.this.getResources().getString(R.string.tellafriend) + " https://play.google.com/store/apps/details?id=" + SENAMainActivity.this.getPackageName());
                            // The chooser lets the user pick the receiving app and supplies the
                            // dialog title "Share Application".
                            SENAMainActivity.this.startActivity(Intent.createChooser(intent, "Share Application"));
                            return true;
                        } catch (Exception e2) {
                            return true;
                        }
                    default:
                        return true;
                }
            }
        });
        menu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // mkdirs also creates missing parent folders; its boolean result is ignored, so a failed
        // creation goes unnoticed here.
        File file = new File(AppUtils.storagePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        findViewById(R.id.ivbtn_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAMainActivity.this.startActivity(new Intent(SENAMainActivity.this, SENASizeOptionsActivity.class));
                // The static preview bitmap is cleared after startActivity. The new activity is
                // only created once this click handler returns, so it starts without a leftover
                // preview.
                Brushes.previewBitmap = null;
            }
        });
        findViewById(R.id.ivbtn_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SENAMainActivity.this, SENAMyCreationaActivity.class);
                SENAMainActivity.this.startActivity(intent);
            }
        });
        findViewById(R.id.ivbtn_priavcy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the button that was tapped.
                SENAMainActivity.this.showPopupMenu(view);
            }
        });
    }
}
