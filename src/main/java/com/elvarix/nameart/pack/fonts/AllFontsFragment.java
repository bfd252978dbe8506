/*
 * Lists the "All" font pack in a three-column grid and marks which fonts are already saved under
 * the local Fonts/All folder. The FontPackAdapter is built in onCreateView, which also registers
 * receivers for the "filldata" and "fillexistdata" local broadcasts and lists the folder once. The
 * first broadcast copies the "All" entry's data out of the shared AppUtils.selectedCategory, and
 * the second re-lists the folder. setMenuVisibility covers a page that is shown while still empty,
 * and onDestroy removes both receivers.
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
import com.elvarix.nameart.pack.adapter.FontPackAdapter;
import com.elvarix.nameart.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AllFontsFragment extends Fragment {

    Context context;
    /**
     * Stays null until setupRecycler runs, which is why the receivers and setMenuVisibility test
     * it before use.
     */
    FontPackAdapter adapter;
    /**
     * Font file names from the local folder; a rescan clears this list and, when the listing
     * succeeds, replaces it with a new one.
     */
    ArrayList<String> fontFiles = new ArrayList<>();
    int allIndex = 0;

    public AllFontsFragment() {
    }

    /**
     * The receivers are registered and removed through the attached activity, not context, so a
     * page the system recreates through the no-argument constructor (context null) works too.
     */
    public AllFontsFragment(Context context) {
        this.context = context;
    }

    private void setupRecycler(View view) {
        RecyclerView recyclerView = (RecyclerView) view
                .findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);
        // An empty "packname" preference leaves no pack segment, so the URL becomes serverUrl
        // followed by "/Fonts_Thumb/All/".
        String mainURL = AppUtils.serverUrl + prefs.getString("packname", "")
                + "/Fonts_Thumb/All/";
        adapter = new FontPackAdapter(getActivity(), mainURL, "All");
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

        // The adapter has to exist before the scan below, or the downloaded list it builds is
        // dropped by the null check.
        setupRecycler(view);
        fontFiles.clear();
        // A missing folder is created, and setDownloaded is then not called at all.
        File existFile = new File(AppUtils.storagePath + "/Fonts/All");
        if (existFile.exists()) {
            String[] files = existFile.list();
            if (files != null)
                fontFiles = new ArrayList<>(Arrays.asList(files));

            if (adapter != null)
                adapter.setDownloaded(fontFiles);
        }
        else
            existFile.mkdirs();

        return view;
    }

    /**
     * Handles "filldata"; the loop stops at the first match, so a later entry with the same name
     * is never used.
     */
    private BroadcastReceiver fillDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                // The category name must match exactly and case-sensitively. If nothing matches,
                // allIndex stays -1 and the page is left empty.
                allIndex = -1;
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i)
                            .getCategoryname().equals("All")) {
                        allIndex = i;
                        break;
                    }
                }

                if (adapter != null)
                    adapter.setItems(allIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(allIndex).getDataResult());
            }
        }
    };

    /**
     * Re-lists the folder so the adapter learns about font files written since onCreateView ran.
     */
    private BroadcastReceiver fillExistDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fontFiles.clear();
            File existFile = new File(AppUtils.storagePath + "/Fonts/All");
            if (existFile.exists()) {
                String[] files = existFile.list();
                if (files != null) {
                    fontFiles = new ArrayList<>(Arrays.asList(files));
                }

                if (adapter != null)
                    adapter.setDownloaded(fontFiles);
            } else
                existFile.mkdirs();
        }
    };

    /**
     * Uses the same lookup as fillDataReceiver, but only while the adapter reports zero items, so
     * an already filled grid is never replaced. Before onCreateView the adapter is null and
     * nothing happens.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser && AppUtils.selectedCategory != null) {
            if (adapter != null)
                if (adapter.getItemCount() <= 0) {
                    allIndex = -1;
                    for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i)
                                .getCategoryname().equals("All")) {
                            allIndex = i;
                            break;
                        }
                    }

                    adapter.setItems(allIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(allIndex).getDataResult());
                }
        }
        super.setMenuVisibility(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // getActivity() must still return the host here, since both receivers are removed through
        // it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillExistDataReceiver);

        super.onDestroy();
    }
}
