/*
 * Presents the "Smoke" background pack as a grid of thumbnails and tells BackgroundPackAdapter
 * which files are already stored in the local Backgrounds/Smoke folder. onCreateView builds the
 * adapter, registers receivers for two local broadcasts and reads the folder once. "filldata"
 * takes the "Smoke" entry's data from the shared AppUtils.selectedCategory, and "fillexistdata"
 * reads the folder again. setMenuVisibility repeats the lookup for a page shown while empty, and
 * onDestroy unregisters both receivers.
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
import com.elvarix.nameart.pack.adapter.BackgroundPackAdapter;
import com.elvarix.nameart.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SmokeBackgroundsFragment extends Fragment {

    Context context;
    /**
     * Null until onCreateView calls setupRecycler, so each use is guarded.
     */
    BackgroundPackAdapter adapter;
    /**
     * Position of the "Smoke" entry in selectedCategory's result list; -1 after a search that
     * found nothing.
     */
    int smokeIndex = 0;
    ArrayList<String> smokeFiles = new ArrayList<>();

    public SmokeBackgroundsFragment() {
    }

    /**
     * The receivers are registered and removed through the attached activity, not context, so a
     * page the system recreates through the no-argument constructor (context null) works too.
     */
    public SmokeBackgroundsFragment(Context context) {
        this.context = context;
    }

    private void setupRecycler(View view) {
        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);
        // With packname "p1" this yields serverUrl + "p1/Backgrounds_Thumb/Smoke/"; the adapter
        // also receives the category name "Smoke".
        String mainURL = AppUtils.serverUrl + prefs.getString("packname", "")
                + "/Backgrounds_Thumb/Smoke/";
        adapter = new BackgroundPackAdapter(getActivity(), mainURL, "Smoke");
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

        // The adapter is built before the folder scan so that the scan's result reaches it.
        setupRecycler(view);
        smokeFiles.clear();
        // When the folder is missing it is created and the adapter gets no downloaded list on this
        // pass; a null listing passes on the cleared, empty list.
        File existFile = new File(AppUtils.storagePath + "/Backgrounds/Smoke");
        if (existFile.exists()) {
            String[] files = existFile.list();
            if (files != null)
                smokeFiles = new ArrayList<>(Arrays.asList(files));

            if (adapter != null)
                adapter.setDownloaded(smokeFiles);
        }
        else
            existFile.mkdirs();

        return view;
    }

    /**
     * The first entry named "Smoke" wins; for ["All", "Smoke"] smokeIndex becomes 1. Nothing
     * changes while selectedCategory is null.
     */
    private BroadcastReceiver fillDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                smokeIndex = -1;
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    // The category name must match "Smoke" exactly. If nothing matches, smokeIndex
                    // stays -1 and the page is left empty.
                    if (AppUtils.selectedCategory.getResult().get(i)
                            .getCategoryname().equals("Smoke")) {
                        smokeIndex = i;
                        break;
                    }
                }

                if (adapter != null)
                adapter.setItems(smokeIndex < 0 ? new ArrayList<>()
                        : AppUtils.selectedCategory.getResult().get(smokeIndex).getDataResult());
            }
        }
    };

    /**
     * Rebuilds smokeFiles from the folder on "fillexistdata", the same steps onCreateView runs.
     */
    private BroadcastReceiver fillExistDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            smokeFiles.clear();
            File existFile = new File(AppUtils.storagePath + "/Backgrounds/Smoke");
            if (existFile.exists()) {
                String[] files = existFile.list();
                if (files != null)
                    smokeFiles = new ArrayList<>(Arrays.asList(files));

                if (adapter != null)
                    adapter.setDownloaded(smokeFiles);
            } else
                existFile.mkdirs();
        }
    };

    /**
     * Repeats the "Smoke" lookup when the page becomes visible, but only while the adapter reports
     * no items, so a filled grid keeps its contents. The call to super happens whatever the
     * branch.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser && AppUtils.selectedCategory != null) {
            if (adapter != null)
                if (adapter.getItemCount() <= 0) {
                    smokeIndex = -1;
                    for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i)
                                .getCategoryname().equals("Smoke")) {
                            smokeIndex = i;
                            break;
                        }
                    }

                    adapter.setItems(smokeIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(smokeIndex).getDataResult());
                }
        }
        super.setMenuVisibility(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // The attached activity's LocalBroadcastManager is the one used for registration, so the
        // same manager is used here to remove both receivers.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillExistDataReceiver);

        super.onDestroy();
    }
}
