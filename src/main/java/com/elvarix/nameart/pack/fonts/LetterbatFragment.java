/*
 * Shows the "Letterbat" font pack as a three-column grid backed by one FontPackAdapter. Its items
 * come from the matching entry of AppUtils.selectedCategory, and its downloaded list comes from
 * the file names under storagePath/Fonts/Letterbat. onCreateView registers receivers for the
 * "filldata" and "fillexistdata" broadcasts, builds the adapter and scans the folder once; later
 * broadcasts refresh each source, and onDestroy unregisters both receivers.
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

public class LetterbatFragment extends Fragment {

    Context context;
    public LetterbatFragment() {
        super();
    }

    /**
     * The receivers are registered and removed through the attached activity, not context, so a
     * page the system recreates through the no-argument constructor (context null) works too.
     */
    public LetterbatFragment(Context context) {
        super();
        this.context = context;
    }

    FontPackAdapter adapter;
    /**
     * Every lookup sets this to -1 before searching, so the starting 0 is never read on its own.
     */
    int selectedIndex = 0;
    /**
     * Runs on each "filldata" broadcast: with no selectedCategory it does nothing, and with no
     * adapter yet it updates only selectedIndex.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {

                // Matching is exact and case-sensitive; if nothing matches, selectedIndex stays
                // -1 and the page is left empty.
                selectedIndex = -1;
                // The first matching entry wins. For names [Script, Letterbat, Letterbat] the
                // index becomes 1.
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Letterbat")) {
                        selectedIndex = i;
                        break;
                    }
                }
                if (adapter != null)
                    adapter.setItems(selectedIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
            }
        }
    };

    ArrayList<String> fileNames = new ArrayList<>();
    private BroadcastReceiver fileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fileNames.clear();
            File folder = new File(AppUtils.storagePath + "/Fonts/" + "Letterbat");
            if (folder.exists()) {
                // list() returns null on an I/O error; fileNames then stays the just-cleared empty
                // list, and that empty list is still handed to the adapter.
                String[] filePaths = folder.list();
                if (filePaths != null)
                    fileNames = new ArrayList<>(Arrays.asList(filePaths));
                if (adapter!=null)
                adapter.setDownloaded(fileNames);
            } else {
                // A missing folder is created, and the adapter's downloaded list is left
                // unchanged.
                folder.mkdirs();
            }
        }
    };

    /**
     * Must run before the folder scan and before any visible-page load, because both skip their
     * work while adapter is null.
     */
    private void initRecycler(final View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // Thumbnail base is serverUrl + saved pack name + "/Fonts_Thumb/Letterbat/". Pack name p
        // gives serverUrl + "p/Fonts_Thumb/Letterbat/"; with no saved name, the default "" gives
        // serverUrl + "/Fonts_Thumb/Letterbat/".
        String serverPath = AppUtils.serverUrl + sharedPreferences.getString("packname", "") + "/" + "Fonts_Thumb/Letterbat/";
        adapter = new FontPackAdapter(getActivity(), serverPath, "Letterbat");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_recyclerview, container, false);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fileReceiver, new IntentFilter("fillexistdata"));
        initRecycler(view);
        // Same scan as fileReceiver, run here so downloaded fonts are marked as soon as the view
        // exists.
        fileNames.clear();
        File folder = new File(AppUtils.storagePath + "/Fonts/" + "Letterbat");
        if (folder.exists()) {
            String[] filePaths = folder.list();
            if (filePaths != null)
                fileNames = new ArrayList<>(Arrays.asList(filePaths));
            if (adapter!=null)
            adapter.setDownloaded(fileNames);
        } else {
            folder.mkdirs();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters through the attached activity, as onCreateView registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fileReceiver);
        super.onDestroy();
    }

    /**
     * Can run while adapter is still null; then nothing loads here and the page waits for a
     * "filldata" broadcast.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        if (visible) {
            // load the category's items only once, when the page first becomes visible
            if (AppUtils.selectedCategory != null && adapter!=null && adapter.getItemCount() <= 0) {
                // Same lookup as dataReceiver, so an unmatched name also leaves the page
                // empty.
                selectedIndex = -1;
                // The lookup repeats whenever getItemCount is zero or less, so a matched category
                // with an empty list is searched again each time the page is shown.
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Letterbat")) {
                        selectedIndex = i;
                        break;
                    }
                }
                adapter.setItems(selectedIndex < 0 ? new ArrayList<>()
                        : AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
            }
        }
        super.setMenuVisibility(visible);
    }
}
