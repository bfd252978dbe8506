/*
 * Lets the user pick a sticker, tint it and set its opacity, and leaves the result in
 * Brushes.previewBitmap before finishing with RESULT_OK. A horizontal Gallery lists categories:
 * icon files bundled in the "StickerIcon" asset folder, plus each directory found under
 * AppUtils.storagePath + "Stickers/". Picking a category fills a three-column RecyclerView from
 * assets or from storage. Picking a sticker loads it into the editor overlay (rl_sticker_editor),
 * where the two seek bars re-render it through applyHue using the shared hue, opacity and
 * hueApplied fields. The download button opens the sticker pack screen, after an interstitial when
 * one is shown, and the category list is rebuilt when that screen returns.
 */
package com.elvarix.nameart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.elvarix.nameart.adapters.StickerListAdapter;
import com.elvarix.nameart.pack.SENAStickerPackActivity;
import com.elvarix.nameart.utility.AppUtils;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.BannerAds;
import com.elvarix.nameart.utility.Brushes;
import com.elvarix.nameart.utility.InterstitialManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class SENAStickerActivity extends AppCompatActivity implements InterstitialManager.AdClosedListener {


    ImageView previewView;
    SeekBar hueSeekBar,opacitySeekBar;
    Gallery gallery;
    /**
     * hue is in degrees and is only used for recoloring while hueApplied is true; opacity is the
     * paint alpha (0 to 255) that applyHue draws with, whatever hue state is set.
     */
    int hue=0,opacity=255;
    StickerAdapter adapter;
    InterstitialManager adManager;
    StickerListAdapter stickerListAdapter;
    /**
     * Holds two kinds of entries: asset icon file names, which end in ".png", and downloaded
     * folder names, which do not. The gallery listener and StickerAdapter tell them apart by that
     * suffix.
     */
    ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * For asset categories this is "Stickers/<name>", which showAssetSticker prefixes to the
     * picked file name; for downloaded categories it is the bare folder name.
     */
    String currentFolder;
    /**
     * While false, applyHue skips recoloring and only applies opacity, so a fresh or reset sticker
     * keeps its own colors.
     */
    boolean hueApplied=false;

    /**
     * Must run before any showStickerFolder or loadFileStickers call, since both write into
     * stickerListAdapter.
     */
    private void setupRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(layoutManager);

        stickerListAdapter = new StickerListAdapter(this);
        rv.setAdapter(stickerListAdapter);
    }

    /**
     * Returns null, not an empty list, when the asset folder is empty or cannot be listed, so
     * callers must check before using the result.
     */
    private ArrayList<String> listAssetStickers(String folder) {
        ArrayList<String> files = new ArrayList<>();
        try {
            String[] list = getAssets().list(folder);
            if (list != null && list.length > 0) {
                Collections.addAll(files, list);
                return files;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Builds full paths as storagePath + "Stickers/" + folder + "/" + name, so entries here are
     * absolute file paths rather than asset names.
     */
    private void loadFileStickers(String folder) {
        String dir = AppUtils.storagePath + "Stickers/" + folder;

        File file = new File(dir);
        ArrayList<String> fileNames = new ArrayList<>();

        if (file.exists()) {
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    // Thumbnail files such as thumb_<folder>.png also sit in the folder; any name
                    // containing "thumb" is excluded so it is not offered as a sticker.
                    if (list[i].endsWith(".png") && !list[i].contains("thumb"))
                        fileNames.add(dir + "/" + list[i]);
                }
            }
        }
        // fileNames is created above, so this branch runs even when the directory is missing or no
        // file matched, and the adapter then receives an empty list.
        if (fileNames != null) {
            stickerListAdapter.setFolder(folder);
            stickerListAdapter.setItems(fileNames);
        }
    }

    /**
     * An empty or unreadable asset folder makes listAssetStickers return null, in which case the
     * grid keeps whatever it showed before.
     */
    private void showStickerFolder(String folder) {
        try {
            ArrayList<String> files = listAssetStickers(folder);
            if (files != null) {

                stickerListAdapter.setFolder(folder);
                stickerListAdapter.setItems(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * width and height must be the bitmap's own dimensions, because they size the pixel array and
     * serve as the row stride. The input bitmap is never modified: recoloring works on a mutable
     * copy and the result is drawn into a new bitmap.
     */
    public Bitmap applyHue(Bitmap originalBitmap,int hue,int width,int height){

    if(originalBitmap == null)
        return null;

    if(hueApplied){
    // The copy is mutable ARGB_8888, which setPixels below requires; it also keeps
    // Brushes.previewBitmap intact so later hue changes start from the untinted image.
    originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        // A hue outside 0 to 360 returns null before any pixel work is done.
        if (hue < 0)
            return null;

        if (hue > 360)
            return null;

        int pixels = width * height;
        int[] pixelArray = new int[pixels];
        originalBitmap.getPixels(pixelArray, 0, width, 0, 0, width, height);
        float[] hsv = new float[3];

        for (int i = 0; i < pixels; i++) {
            int pixel = pixelArray[i];
            int alpha = Color.alpha(pixel);
            // Each pixel keeps its alpha and brightness, but its hue is replaced and its
            // saturation is forced to full. For example, with hue 120 an opaque gray 0xFF808080
            // (value about 0.5) becomes 0xFF008000, and pure red 0xFFFF0000 becomes 0xFF00FF00.
            Color.colorToHSV(pixel, hsv);
            hsv[0] = hue;
            hsv[1] = 1.0f;
            pixelArray[i] = Color.HSVToColor(alpha, hsv);
        }

        originalBitmap.setPixels(pixelArray, 0, width, 0, 0, width, height);
    }

    Bitmap tintedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(tintedBitmap);
    Paint paint = new Paint();
    // Uses the opacity field rather than a parameter, so the opacity bar's last value is applied
    // on every render, including the one from the Done button.
    paint.setAlpha(opacity);
    canvas.drawBitmap(originalBitmap, 0, 0, paint);

        return tintedBitmap;
}


    /**
     * Loads the sticker from the assets at currentFolder + "/" + sticker into
     * Brushes.previewBitmap and opens the editor, so it only fits asset categories.
     */
    public void showAssetSticker(String sticker) {
        try {
            // Each newly picked sticker starts untinted, with the hue bar at 0. opacity keeps its
            // earlier value.
            hue = 0;
            hueApplied = false;
            hueSeekBar.setProgress(hue);
            Brushes.previewBitmap = AppUtils.decodeAsset(this, currentFolder + "/" + sticker);
            findViewById(R.id.rl_sticker_editor).setVisibility(View.VISIBLE);

            previewView.setImageBitmap(Brushes.previewBitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the sticker as an absolute file path, the form loadFileStickers produces, and
     * otherwise resets and opens the editor like showAssetSticker.
     */
    public void showFileSticker(String sticker) {
        try {
            hue = 0;
            hueApplied = false;
            hueSeekBar.setProgress(hue);
            Brushes.previewBitmap = BitmapFactory.decodeFile(sticker);
            findViewById(R.id.rl_sticker_editor).setVisibility(View.VISIBLE);
            previewView.setImageBitmap(Brushes.previewBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overriden Methods
     */


    @Override
    public void onAdClosed() {
        // Opens the pack screen with the same request code 200 as the download button, so both
        // routes end in the same onActivityResult branch.
        startActivityForResult(new Intent(SENAStickerActivity.this, SENAStickerPackActivity.class), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Runs for any result code, so the category list is rebuilt even if the pack screen
            // was just closed.
            case 200:
                stickerNames.clear();

                // The field is replaced with a new list; StickerAdapter reads the field on each
                // call, so notifyDataSetChanged below sees the new entries.
                stickerNames = listAssetStickers("StickerIcon");

                String stickersDir = AppUtils.storagePath + "Stickers/";
                File file = new File(stickersDir);
                if (file.exists()) {
                    String[] files = file.list();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++)
                        {
                            // Only subdirectories count as downloaded categories; plain files
                            // directly under Stickers/ are ignored.
                            if (new File(stickersDir, files[i]).isDirectory())
                                stickerNames.add(files[i]);
                        }
                    }
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // After a rebuild the view goes back to the Butterfly asset category and the first
                // gallery item, whatever was selected before.
                currentFolder = "Stickers/Butterfly";
                showStickerFolder(currentFolder);
                gallery.setSelection(0);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // A back press first closes an open editor without applying anything, and only a second
        // press finishes the activity.
        if (findViewById(R.id.rl_sticker_editor).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rl_sticker_editor).setVisibility(View.GONE);
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        gallery = ((Gallery) findViewById(R.id.gallery));
        gallery.setSpacing(1);

        stickerNames.clear();
        // Asset icons come first, so the downloaded folders appended below always follow them in
        // the gallery.
        stickerNames = listAssetStickers("StickerIcon");

        String stickersDir = AppUtils.storagePath + "Stickers/";
        File file = new File(stickersDir);
        if (file.exists()) {
            String[] files = file.list();
            if (files != null)
            for (int i = 0; i < files.length; i++){

                if (new File(stickersDir, files[i]).isDirectory())
                    stickerNames.add(files[i]);
            }
        }

        adapter = new StickerAdapter(this);
        gallery.setAdapter(adapter);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, "Butterfly.png" maps to the asset folder "Stickers/Butterfly",
                // while a downloaded folder "Hearts" is read from storage.
                if (!stickerNames.get(position).contains(".png")) {
                    currentFolder = stickerNames.get(position);
                    loadFileStickers(currentFolder);
                } else {
                    currentFolder = "Stickers/" + stickerNames.get(position).replace(".png", "");
                    showStickerFolder(currentFolder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The grid is created before the default category is shown, because showStickerFolder
        // writes into stickerListAdapter.
        setupRecyclerView();
        currentFolder = "Stickers/Butterfly";
        showStickerFolder(currentFolder);
        gallery.setSelection(0);

        previewView = (ImageView) findViewById(R.id.ivview);
        hueSeekBar = (SeekBar) findViewById(R.id.seekbar);
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hue = seekBar.getProgress();
                hueApplied = true;
                // Releasing the bar at 0 is treated as hue 1, so the sticker is still recolored to
                // a red hue rather than being left unchanged.
                hue = (hue != 0)?hue:1;
                previewView.setImageBitmap(applyHue(Brushes.previewBitmap, hue,Brushes.previewBitmap.getWidth(),Brushes.previewBitmap.getHeight()));
            }
        });

        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_opacity);
                opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress is used directly as paint alpha, and the sticker is rendered
                // again with the current hue and hueApplied state.
                opacity = seekBar.getProgress();
                previewView.setImageBitmap(applyHue(Brushes.previewBitmap, hue,Brushes.previewBitmap.getWidth(),Brushes.previewBitmap.getHeight()));
            }
        });

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tinted bitmap replaces the shared preview bitmap, so the finished activity
                // leaves its result in Brushes.previewBitmap.
                Brushes.previewBitmap = applyHue(Brushes.previewBitmap, hue,Brushes.previewBitmap.getWidth(),Brushes.previewBitmap.getHeight());
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rl_sticker_editor).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset brings back full opacity and no tint, and shows the unmodified
                // Brushes.previewBitmap, since previews never overwrite it.
                opacity = 255;
                opacitySeekBar.setProgress(opacity);
                hue=0;
                hueApplied = false;
                hueSeekBar.setProgress(hue);

                previewView.setImageBitmap(Brushes.previewBitmap);
            }
        });

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.ivbtn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showAd returns false when no interstitial is shown, and the pack screen then
                // opens at once; otherwise onAdClosed opens it after the ad.
                if (!adManager.showAd())
                    startActivityForResult(new Intent(SENAStickerActivity.this, SENAStickerPackActivity.class), 200);
            }
        });

        RelativeLayout adCont = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, adCont, 0);

        adManager = new InterstitialManager();
        adManager.initialize(this);
        adManager.setListener(this);
        adManager.loadAd();
    }


    /**
     * Sticker Adapter
     */

    public class StickerAdapter extends BaseAdapter {

        /**
         * Feeds the category Gallery from stickerNames, one thumbnail view per entry.
         */
        private Context context;

        public StickerAdapter(Context c) {
            this.context = c;
        }

        public int getCount() {
            return stickerNames.size();
        }

        /**
         * Returns the position itself rather than the name; the selection listener reads
         * stickerNames directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A new ImageView is created on every call and convertView is never reused, so each
            // visible item starts a fresh Glide load.
            ImageView imageView = new ImageView(context);

            String url;
            // A downloaded folder "X" uses Stickers/X/thumb_X.png from storage; an asset icon uses
            // its file under the StickerIcon asset folder through the android_asset URL.
            if (!stickerNames.get(position).contains(".png"))
                url = AppUtils.storagePath + "Stickers/" + stickerNames.get(position) + "/thumb_" + stickerNames.get(position) + ".png";
            else
                url = "file:///android_asset/" + "StickerIcon/" + stickerNames.get(position);

            Glide.with(context).load(url).into(imageView);

            // Each thumbnail has a fixed size of 200 by 140 pixels and is stretched with FIT_XY,
            // so icons with another aspect ratio are distorted.
            imageView.setLayoutParams(new Gallery.LayoutParams(200, 140));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            return imageView;
        }
    }
}
