/*
 * Shows a finished image file held by the TextStyle singleton and offers actions on it: sharing it
 * to chosen apps, deleting it, or handing it to a "Set As" chooser. onCreate decodes the file into
 * the image view, builds one shareable Uri for it and wires the buttons, and the share methods all
 * reuse that Uri. Deleting removes the file and its media store row, then leaves through
 * onBackPressed. Leaving either returns a result to the caller when TextStyle's outlined flag is
 * set, or restarts the main screen and resets shared editor state.
 */
package com.elvarix.nameart;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.SocialShare;
import com.elvarix.nameart.utility.TextStyle;

import java.io.File;
import java.io.IOException;

public class SENAPreviewActivity extends AppCompatActivity {

    /**
     * Built once in onCreate from TextStyle's image file; it stays null if that failed, and every
     * share method passes it on as it is.
     */
    private Uri imageUri;

    // Removes the file's media store entry, trying the canonical path first and then the absolute path.
    @SuppressLint("NewApi")
    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        // The second delete runs only when the first removed no rows and the two paths differ, as
        // with a path through a symlinked directory; any exception here is swallowed, so a failed
        // cleanup never reaches the caller.
        try {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                // Falling back to the absolute path makes both paths equal, so only one delete is
                // tried.
                canonicalPath = file.getAbsolutePath();
            }
            Uri uri = MediaStore.Files.getContentUri("external");
            if (resolver.delete(uri, "_data=?", new String[]{canonicalPath}) == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri, "_data=?", new String[]{absolutePath});
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Used from Android N on: offers the file as a content Uri through this app's FileProvider
     * authority, with a read grant so the chosen app can open it. Request code 200 matches the
     * older branch in setAsWallpaper, and a missing handler is ignored.
     */
    private void launchSetAs(String path) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.ATTACH_DATA");

            File file = new File(path);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.elvarix.nameart.provider", file), getMimeType(path));
            startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Maps the path's extension to a MIME type, e.g. "/a/art.png" gives "png" and then
     * "image/png"; an unknown or absent extension yields null.
     */
    private static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Decodes the whole file into a bitmap for the view; with no file set, or one that no longer
     * exists, the view keeps what the layout gave it.
     */
    private void showPreviewImage() {
        if (TextStyle.getInstance().getImageFile() != null) {
            File file = TextStyle.getInstance().getImageFile();
            if (file.exists()) {
                ImageView imageView = (ImageView) findViewById(R.id.image);
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
        }
    }

    /**
     * From Android N on, returns a content Uri from the FileProvider authority packageName +
     * ".provider", and below that a plain file Uri. A NullPointerException in either branch is
     * turned into null.
     */
    public Uri getFileUri(String packageName, File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(this, packageName + ".provider", file);
            }
            return Uri.fromFile(file);
        } catch (NullPointerException unused) {
            return null;
        }
    }

    /**
     * The media store row is removed only after the file itself was deleted, and the screen is
     * left through onBackPressed in every case.
     */
    public void deleteCurrentImage() {
        File imageFile = TextStyle.getInstance().getImageFile();
        if (imageFile.exists() && imageFile.delete()) {
            removeFromMediaStore(getContentResolver(), imageFile);
        }
        onBackPressed();
    }

    /**
     * Each menu click returns true, which marks it handled whether or not the id matched one of
     * the two items.
     */
    void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_preview, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_delete:
                        SENAPreviewActivity.this.deleteCurrentImage();
                        break;
                    case R.id.menu_setaswallpaper:
                        SENAPreviewActivity.this.setAsWallpaper();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * All four share methods send the same caption, the app name followed by its store page for
     * this package, along with imageUri; this method and the next two name the target app's
     * package, while shareToOthers leaves it out.
     */
    public void shareToFacebook() {
        SocialShare.shareImage(this, "com.facebook.katana", "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), this.imageUri);
    }

    public void shareToWhatsApp() {
        SocialShare.shareImage(this, "com.whatsapp", "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), this.imageUri);
    }

    public void shareToInstagram() {
        SocialShare.shareImage(this, "com.instagram.android", "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), this.imageUri);
    }

    public void shareToOthers() {
        SocialShare.shareImage(this, "Create by " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName(), this.imageUri);
    }

    /**
     * From Android N on, delegates to launchSetAs; below N it sends a file Uri from getFileUri
     * with the fixed type image/jpg, also put in a "mimeType" extra, under the same request code
     * 200.
     */
    public void setAsWallpaper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            launchSetAs(TextStyle.getInstance().getImageFile().getAbsolutePath());
            return;
        }
        Uri fileUri = getFileUri(getPackageName(), TextStyle.getInstance().getImageFile());
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(fileUri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    /**
     * With TextStyle's outlined flag set, the screen finishes with RESULT_OK for its caller and
     * clears the flag. Otherwise it returns to SENAMainActivity with CLEAR_TOP, so activities
     * stacked above the main screen are finished, and it resets SENAPhotoEditorActivity.tagAdded
     * and TextStyle's text.
     */
    @Override
    public void onBackPressed() {
        if (TextStyle.getInstance().isOutlined()) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            TextStyle.getInstance().setOutlined(false);
            return;
        }
        Intent intent = new Intent(this, SENAMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        SENAPhotoEditorActivity.tagAdded = false;
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        TextStyle.getInstance().setText(null);
    }

    /**
     * The image is shown and imageUri is built before any share button can be tapped; the banner
     * goes into rl_ads.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_preview);
        showPreviewImage();
        File imageFile = TextStyle.getInstance().getImageFile();
        try {
            this.imageUri = getFileUri(getPackageName(), imageFile);
        } catch (NullPointerException unused) {
        }

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeClicked(v);
            }
        });
        findViewById(R.id.ivbtn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAPreviewActivity.this.showPopupMenu(view);
            }
        });
        findViewById(R.id.ivbtn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAPreviewActivity.this.shareToFacebook();
            }
        });
        findViewById(R.id.ivbtn_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAPreviewActivity.this.shareToWhatsApp();
            }
        });
        findViewById(R.id.ivbtn_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAPreviewActivity.this.shareToInstagram();
            }
        });
        findViewById(R.id.ivbtn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SENAPreviewActivity.this.shareToOthers();
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, relativeLayout, 1);
    }

    /**
     * The back button shares onBackPressed, so both ways out make the same outlined-or-main
     * decision.
     */
    public void onHomeClicked(View v) {
        onBackPressed();
    }
}
