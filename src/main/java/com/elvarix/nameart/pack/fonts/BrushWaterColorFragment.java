/*
 * Shows the "Brush" watercolor pack as a three-column grid and passes the names of already saved
 * files to WaterColorPackAdapter. onCreateView creates the adapter, registers receivers for the
 * "filldata" and "fillexistdata" local broadcasts and reads the local WaterColor/Brush folder.
 * "filldata" looks up the "Brush" entry in the shared AppUtils.selectedCategory and hands its data
 * list over; "fillexistdata" reads the folder again. setMenuVisibility fills an empty grid when
 * the page is shown, and onDestroy unregisters the receivers.
 */
package com.elvarix.nameart.pack.fonts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvarix.nameart.R;
import com.elvarix.nameart.pack.adapter.WaterColorPackAdapter;
import com.elvarix.nameart.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Page for the "Brush" watercolor category. It uses WaterColorPackAdapter, so each download click
 * makes a single download call because the category is not "3D".
 */
public class BrushWaterColorFragment extends Fragment {

    Context context;
    WaterColorPackAdapter adapter;
    /**
     * Index of the "Brush" entry in selectedCategory's result list, reset to -1 before each search
     * and left there when no entry matches.
     */
    int brushIndex = 0;
    /**
     * Holds the names listed from the local folder; each scan clears it first, so a failed listing
     * leaves it empty.
     */
    ArrayList<String> brushFiles = new ArrayList<>();

    public BrushWaterColorFragment() {
    }

    /**
     * The receivers are registered and removed through the attached activity, not context, so a
     * page the system recreates through the no-argument constructor (context null) works too.
     */
    public BrushWaterColorFragment(Context context) {
        this.context = context;
    }

    private void setupRecycler(View view) {
        RecyclerView recyclerView = view
                .findViewById(R.id.recyclerview);
        // Three columns per row; the preferences file is the one named after the app_name string,
        // read in private mode.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);
        // The "_Thumb" part is what WaterColorPackAdapter strips for full-size downloads. With
        // packname "p1", thumbnails come from "p1/WaterColor_Thumb/Brush/" and files from
        // "p1/WaterColor/Brush/".
        String mainURL = AppUtils.serverUrl + prefs.getString("packname", "")
                + "/WaterColor_Thumb/Brush/";
        adapter = new WaterColorPackAdapter(getActivity(), mainURL, "Brush");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_recyclerview, container,
                false);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fillDataReceiver,
                new IntentFilter("filldata"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fillExistDataReceiver,
                new IntentFilter("fillexistdata"));

        // Creating the adapter first lets the scan below pass its list on instead of losing it to
        // the null check.
        setupRecycler(view);
        brushFiles.clear();
        // If the folder does not exist it is created, and setDownloadedPaths is skipped for this
        // pass.
        File existFile = new File(AppUtils.storagePath + "/WaterColor/Brush");
        if (existFile.exists()) {
            String[] files = existFile.list();
            if (files != null)
                brushFiles = new ArrayList<>(Arrays.asList(files));

            if (adapter != null)
                adapter.setDownloadedPaths(brushFiles);
        }
        else
            existFile.mkdirs();

        return view;
    }

    /**
     * Reacts to "filldata". A null selectedCategory makes it a no-op; otherwise, for names ["All",
     * "Brush"], brushIndex becomes 1 and that entry's data list replaces the adapter's items.
     */
    private BroadcastReceiver fillDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                brushIndex = -1;
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    // The category name must match "Brush" exactly. If nothing matches, brushIndex
                    // stays -1 and the page is left empty.
                    if (AppUtils.selectedCategory.getResult().get(i)
                            .getCategoryname().equals("Brush")) {
                        brushIndex = i;
                        break;
                    }
                }

                if (adapter != null)
                    adapter.setItems(brushIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(brushIndex).getDataResult());
            }
        }
    };

    /**
     * Runs the same folder scan as onCreateView, so files saved since the view was built reach the
     * adapter.
     */
    private BroadcastReceiver fillExistDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            brushFiles.clear();
            File existFile = new File(AppUtils.storagePath + "/WaterColor/Brush");
            if (existFile.exists()) {
                String[] files = existFile.list();
                if (files != null)
                    brushFiles = new ArrayList<>(Arrays.asList(files));

                if (adapter != null)
                    adapter.setDownloadedPaths(brushFiles);
            } else
                existFile.mkdirs();
        }
    };

    /**
     * Only a visible page whose adapter reports no items is filled; this covers a page shown after
     * the last "filldata" broadcast. An adapter that already holds items keeps them.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser && AppUtils.selectedCategory != null) {
            if (adapter != null)
                if (adapter.getItemCount() <= 0) {
                    brushIndex = -1;
                    for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i)
                                .getCategoryname().equals("Brush")) {
                            brushIndex = i;
                            break;
                        }
                    }

                    adapter.setItems(brushIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(brushIndex).getDataResult());
                }
        }
        super.setMenuVisibility(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Removal uses the attached activity and happens only when the fragment is destroyed, so
        // the receivers outlive a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillExistDataReceiver);

        super.onDestroy();
    }
}
