/*
 * Applies a vignette to Brushes.previewBitmap and saves the result as a PNG in the public Pictures
 * directory. The intensity and feather bars and the color picker feed settings into
 * VignetteImageView live. Done calls prepareForSave, waits 500 ms, then runs SaveImageTask, which
 * captures the view off the main thread, writes the file and registers it with MediaStore. After a
 * successful save the preview screen opens with request code 100, after an interstitial when one
 * is shown, and its return triggers restoreAfterSave. Back never finishes the activity directly;
 * it always asks where to go.
 */
package com.elvarix.nameart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.utility.InterstitialManager;
import com.elvarix.nameart.utility.TextStyle;
import com.elvarix.nameart.view.ColorPickerSeekBar;
import com.elvarix.nameart.view.VignetteImageView;
import library.image.view.base.display.types.VignetteType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class SENAVignetteActivity extends AppCompatActivity implements InterstitialManager.AdClosedListener {
    VignetteImageView vignetteView;
    /**
     * Holds the current intensity in the view's scale (progress * 2 - 100); the color picker
     * reapplies it after each color change.
     */
    int intensity;
    boolean saving = false;

    AlertDialog chooserDialog = null;

    InterstitialManager adManager;
    ProgressDialog progressDialog = null;
    RelativeLayout container;


    /**
     * Runs from SaveImageTask.doInBackground. It writes a PNG named by the current time to
     * Pictures/<app_name_folder>, registers it in MediaStore, and hands the file to TextStyle.
     * Returns false, with nothing registered, when the file could not be written.
     */
    @SuppressLint("SimpleDateFormat")
    private boolean saveImageToGallery() {


        // The folder name comes from the app_name_folder string resource; mkdirs creates any
        // missing parent directories.
        File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name_folder));


        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }

        // The millisecond timestamp makes each name unique in practice; the delete below only
        // matters if two saves land in the same millisecond.
        String imageName = "IMG_" + System.currentTimeMillis() + ".png";

        File file = new File(pictureDir, imageName);
        if (file.exists()) {
            file.delete();
        }


        findViewById(R.id.iv_vignett).setDrawingCacheEnabled(true);
        findViewById(R.id.iv_vignett).buildDrawingCache();

        // The image is drawn from iv_vignett at its laid-out size, so it holds whatever the view
        // shows after prepareForSave has run.
        Bitmap bitmap = captureView(findViewById(R.id.iv_vignett));
        // Scaling to AppUtils.photoWidth x photoHeight sets the output size apart from the
        // on-screen size; passing false disables bilinear filtering.
        bitmap = Bitmap.createScaledBitmap(bitmap, AppUtils.photoWidth, AppUtils.photoHeight, false);


        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imageName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Name Art Maker Application Android");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // BUCKET_ID is the hash of the lowercased full path, and BUCKET_DISPLAY_NAME is the
        // lowercased file name.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        // The raw "_data" column tells MediaStore where the file already lives on disk, so the
        // insert registers it and copies nothing.
        values.put("_data", file.getAbsolutePath());

        // The insert result is not checked; once the file is written the method returns true even
        // if registration did not succeed.
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        findViewById(R.id.flcontainer).setDrawingCacheEnabled(false);

        // The saved file is handed to the shared TextStyle instance, where the preview screen
        // opened after saving can find it.
        TextStyle.getInstance().setImageFile(file);
        return true;
    }

    /**
     * The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void showChooserDialog() {

        final CharSequence[] items = {"Home Screen", "Previous Screen"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose where to go !");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int item) {
                // Item 0 clears the stack back to SENAMainActivity; either choice then finishes
                // this activity, while dismissing the dialog leaves everything as it was.
                if (item == 0) {
                    Intent intent = new Intent(SENAVignetteActivity.this, SENAMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        chooserDialog = builder.create();
        chooserDialog.show();

    }

    @Override
    public void onAdClosed() {
        // Same target and request code as the no-ad path in onSaveFinished, so both routes lead to
        // the restoreAfterSave branch.
        startActivityForResult(new Intent(SENAVignetteActivity.this, SENAPreviewActivity.class), 100);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 100:
                // Undoes prepareForSave whatever the result code, so the vignette can be edited
                // again once the preview screen closes.
                vignetteView.restoreAfterSave();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        showChooserDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vigenatee_share);

        container = (RelativeLayout) findViewById(R.id.flcontainer);
        // The container is sized to the bitmap's pixel width and height and centered, so
        // Brushes.previewBitmap must already be set before this activity starts.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Brushes.previewBitmap.getWidth(), Brushes.previewBitmap.getHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(lp);

        vignetteView = (VignetteImageView) findViewById(R.id.iv_vignett);
        vignetteView.setImageBitmap(Brushes.previewBitmap);
        vignetteView.setDisplayType(VignetteType.NONE);

        SeekBar seekbarIntensity = (SeekBar) findViewById(R.id.seekbar_intensity);
        SeekBar seekbarFeather = (SeekBar) findViewById(R.id.seekbar_feather);


        intensity = vignetteView.getVignetteIntensity();
        // Maps the intensity (-100 to 100) to the bar's position: intensity 30 gives progress 65,
        // and 65 maps back to 30. Integer division drops odd values, so 31 also gives 65, which
        // maps back to 30.
        seekbarIntensity.setProgress((intensity + 100) / 2);
        seekbarFeather.setProgress((int) (vignetteView.getVignetteFeather() * 100f));

        seekbarIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Inverse of the mapping above: progress 0 gives -100, 50 gives 0, and 75 gives
                // 50.
                intensity = progress * 2 - 100;
                vignetteView.setVignetteIntensity(intensity);
            }
        });

        seekbarFeather.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress is read as hundredths, so 40 sets a feather of 0.4; the initial
                // position above truncates feather * 100 the same way.
                vignetteView.setVignetteFeather(progress / 100f);
            }
        });

        ColorPickerSeekBar colorSeekBar = (ColorPickerSeekBar) findViewById(R.id.colorpicker);

        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                vignetteView.setVignetteColor(color);
                // Intensity is set again right after the color, using the last value from the
                // intensity bar.
                vignetteView.setVignetteIntensity(intensity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.ivbtn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save starts 500 ms after prepareForSave, on the main thread's Handler, so
                // the capture reflects what the view draws at that point.
                vignetteView.prepareForSave();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SaveImageTask().execute();
                    }
                },500);
            }
        });

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        adManager = new InterstitialManager();
        adManager.setListener(this);
        adManager.initialize(this);
        adManager.loadAd();
    }

    /**
     * Shows a progress dialog on the UI thread, runs saveImageToGallery in the background and
     * reports the result back on the UI thread.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SENAVignetteActivity.this);
            progressDialog.setMessage("Saving...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Returns false only when the PNG could not be written.
            return saveImageToGallery();
        }

        protected void onPostExecute(Boolean success) {
            onSaveFinished(success);
        }

        protected void onSaveFinished(Boolean success) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (!success) {
                Toast.makeText(SENAVignetteActivity.this, "Save failed !", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(SENAVignetteActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
            // A failed save stops at the toast above. After a successful one, showAd returning
            // false opens the preview screen directly; otherwise onAdClosed opens it after the ad.
            if (!adManager.showAd()) {
                startActivityForResult(new Intent(SENAVignetteActivity.this, SENAPreviewActivity.class), 100);
                SENAVignetteActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

    }
}
