/*
 * Shows the user's saved images in a three-column grid. onCreate attaches a CreationsAdapter to
 * the RecyclerView and starts LoadCreationsTask. That task shows a progress dialog and, on a
 * worker thread, lists the files of the app's folder under the public Pictures directory. Back on
 * the UI thread it passes the list to the adapter. openPreview starts the preview screen with
 * request code 100, and a RESULT_OK from it reloads the list the same way. The creations field is
 * shared between threads: the worker replaces it and onPostExecute reads it.
 */
package com.elvarix.nameart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvarix.nameart.adapters.CreationsAdapter;
import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.BannerAds;

import java.io.File;
import java.util.ArrayList;

public class SENAMyCreationaActivity extends Activity {
    /**
     * Created in onCreate before the first load starts, so showResult normally finds it non-null.
     */
    CreationsAdapter creationsAdapter;
    /**
     * Each load replaces this list with a new one rather than filling it in place.
     */
    ArrayList<String> creations = new ArrayList<>();

    // Reloads the list of saved images off the UI thread and hands it to the adapter.
    public class LoadCreationsTask extends AsyncTask {
        /**
         * Created and shown in onPreExecute, and dismissed in showResult once loading ends.
         */
        ProgressDialog progressDialog;

        /**
         * Runs on the worker thread through doInBackground. It empties the current list, then
         * swaps in the freshly read paths. The false it returns only travels to showResult and
         * does not affect what is shown.
         */
        protected Boolean loadCreations(Void... voidArr) {
            SENAMyCreationaActivity.this.creations.clear();
            SENAMyCreationaActivity.this.creations = SENAMyCreationaActivity.this.loadCreationFiles();
            return false;
        }

        @SuppressLint({"NewApi"})
        protected void showResult(Boolean bool) {
            super.onPostExecute(bool);
            this.progressDialog.dismiss();
            try {
                // size() >= 0 holds for any list, so an empty folder still reaches the adapter and
                // gives an empty grid.
                if (SENAMyCreationaActivity.this.creations != null && SENAMyCreationaActivity.this.creations.size() >= 0 && SENAMyCreationaActivity.this.creationsAdapter != null) {

                    SENAMyCreationaActivity.this.creationsAdapter.setCreations(SENAMyCreationaActivity.this.creations);
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // Callers pass new Void[0], so the raw Object[] argument really is a Void[] and the
            // cast succeeds.
            return loadCreations((Void[]) objArr);
        }

        @SuppressLint({"NewApi"})
        @Override
        protected void onPostExecute(Object obj) {
            // The object is the Boolean that loadCreations returned.
            showResult((Boolean) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the background work begins, so the grid
            // cannot be used while loading.
            this.progressDialog = new ProgressDialog(SENAMyCreationaActivity.this);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.show();
        }
    }

    public void openPreview() {
        // Request code 100 is the value onActivityResult checks to trigger a reload.
        startActivityForResult(new Intent(this, SENAPreviewActivity.class), 100);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    public ArrayList<String> loadCreationFiles() {
        ArrayList<String> paths = new ArrayList<>();
        try {
            // The folder name comes from the app_name_folder string resource. Creating the folder
            // when it is missing lets a first visit produce an empty list instead of failing.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name_folder));
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.isDirectory()) {
                // All entries are taken unfiltered, including any subfolders, and File.listFiles
                // gives no ordering guarantee. If listFiles returns null, the loop throws and the
                // catch yields an empty list.
                File[] listFiles = file.listFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    paths.add(listFiles[i].getAbsolutePath());
                }
            }
            return paths;
        } catch (Exception e) {
            // Any failure, such as storage that cannot be read, returns an empty list, never null.
            paths.clear();
            return paths;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the preview triggers a reload; a cancelled one leaves the
        // grid as it is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, the task goes to the shared thread pool instead of the serial
                // default executor, so two loads can overlap.
                new LoadCreationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                new LoadCreationsTask().execute(new Void[0]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint({"NewApi"})
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mycreation);

        findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENAMyCreationaActivity.this.onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The grid shows three items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter is set before the task starts, so the first result always has somewhere to
        // go.
        this.creationsAdapter = new CreationsAdapter(this);
        recyclerView.setAdapter(this.creationsAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadCreationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new LoadCreationsTask().execute(new Void[0]);
        }

        RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
        BannerAds.showBanner(ApplicationLoader.context, rl_ads, 0);
    }
}
