/*
 * Fills a grid page with "Neon" background thumbnails and passes the adapter the file names found
 * in the local Neon folder. setupRecyclerView creates the adapter from a thumbnail URL that
 * includes the pack name stored in shared preferences. The items come from the shared
 * AppUtils.selectedCategory, either when the page becomes visible while still empty or when a
 * "filldata" broadcast arrives. A "fillexistdata" broadcast repeats the folder scan done at view
 * creation.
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

public class NeonFragment extends Fragment
{
    /**
     * Created in setupRecyclerView; before that it is null, which is why each receiver tests it.
     */
    BackgroundPackAdapter adapter;
    Context context;
    int selectedIndex = 0;
    /**
     * File names only, as File.list() returns them, not full paths.
     */
    ArrayList<String> files = new ArrayList<String>();
    public NeonFragment() {
    }
    /**
     * The receivers are registered and removed through the attached activity, not context, so a
     * page the system recreates through the no-argument constructor (context null) works too.
     */
    public NeonFragment(Context context) {
        this.context = context;
    }

    private void setupRecyclerView(View paramView) {
        RecyclerView localRecyclerView = (RecyclerView)paramView.findViewById(R.id.recyclerview);
        localRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // Missing key falls back to "", so the URL becomes serverUrl followed directly by
        // "/Backgrounds_Thumb/Neon/".
        String packname = preferences.getString("packname", "");

        String url = AppUtils.serverUrl + packname + "/Backgrounds_Thumb/Neon/";
        adapter = new BackgroundPackAdapter(getActivity(), url, "Neon");
        localRecyclerView.setAdapter(adapter);
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.view_recyclerview, paramViewGroup, false);

        // Registration goes through the activity's LocalBroadcastManager, so only broadcasts sent
        // inside this app process reach these receivers.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fillDataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fillExistDataReceiver, new IntentFilter("fillexistdata"));
        this.setupRecyclerView(localView);
        files.clear();
        File fo = new File(AppUtils.storagePath + "/Backgrounds/Neon");
        if (fo.exists()){
            // A null result (unreadable path or not a directory) leaves files as the empty list
            // cleared above, and that empty list still goes to the adapter.
            String[] strings = fo.list();
            if( strings != null )
                files = new ArrayList<String>(Arrays.asList(strings));
            if (adapter != null) {
                adapter.setDownloaded(files);
            }
        }else {
            // When the folder was absent it is created, and setDownloaded is skipped on this path.
            fo.mkdirs();
        }
        return localView;
    }

    public void onDestroy() {
        // Looks up the manager through getActivity(), as registration did, so both reach the same
        // instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillExistDataReceiver);
        super.onDestroy();
    }

    public void setMenuVisibility(boolean isMenuVisible) {
        if (isMenuVisible  && AppUtils.selectedCategory != null && adapter != null) {
            // An adapter that already has items keeps them; this path fills only an empty page.
            if(adapter.getItemCount() <= 0){
                // Looks for the entry named exactly "Neon". If none matches, selectedIndex stays
                // -1 and the page is left empty.
                selectedIndex = -1;
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if(AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Neon")){
                        selectedIndex = i;
                        break;
                    }
                }
                adapter.setItems(selectedIndex < 0 ? new ArrayList<>()
                        : AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
            }
        }
        // Runs on every call, whether or not items were loaded above.
        super.setMenuVisibility(isMenuVisible);
    }
    private BroadcastReceiver fillDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(AppUtils.selectedCategory != null) {
                // Start from -1 so a failed search leaves the page empty instead of showing a
                // previous match.
                selectedIndex = -1;
                for (int i = 0; i < AppUtils.selectedCategory.getResult().size(); i++) {
                    if(AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Neon")){
                        selectedIndex = i;
                        break;
                    }
                }
                if (adapter != null) {
                    // Replaces existing items too. Example: entry names "Love", "Paint", "Neon"
                    // end the loop at i = 2, so that entry's data list is shown.
                    adapter.setItems(selectedIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
                }
            }
        }
    };
    private BroadcastReceiver fillExistDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same rescan as onCreateView, so files saved since the view was built appear in the
            // new list.
            files.clear();
            File fo = new File(AppUtils.storagePath + "/Backgrounds/Neon");
            if (fo.exists()){
                String[] strings = fo.list();
                if( strings != null )
                    files = new ArrayList<String>(Arrays.asList(strings));
                if (adapter != null) {
                    adapter.setDownloaded(files);
                }
            }else {
                fo.mkdirs();
            }
        }
    };
}
