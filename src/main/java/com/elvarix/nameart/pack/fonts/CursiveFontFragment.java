/*
 * Shows the Cursive font pack as a three-column grid whose thumbnail base URL comes from the pack
 * name saved in shared preferences. onCreateView builds the adapter, registers two local broadcast
 * receivers and passes the adapter the names of files already in the local Cursive folder. The
 * "filldata" broadcast and setMenuVisibility both look up the "Cursive" entry of the shared
 * AppUtils.selectedCategory to fill the adapter, and "fillexistdata" rescans the folder; the
 * receivers stay registered until onDestroy.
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

public class CursiveFontFragment extends Fragment {
    Context context;
    FontPackAdapter adapter;
    /**
     * Index of the "Cursive" entry in AppUtils.selectedCategory.getResult(), or -1 when nothing
     * matched; the initial 0 is overwritten before it is read.
     */
    int selectedIndex = 0;public CursiveFontFragment() {

    }

    /**
     * File names from the last scan of the local Cursive folder; a successful scan assigns a new
     * list rather than refilling this one.
     */
    ArrayList<String> fontFiles =new ArrayList<>();
    public CursiveFontFragment(Context ctx) {
        context = ctx;
    }

    private void initRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        String serverSdPack, mainUrl;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        serverSdPack = sharedPreferences.getString("packname", "");
        // A saved pack name "p4" gives mainUrl = AppUtils.serverUrl + "p4/Fonts_Thumb/Cursive/".
        mainUrl = AppUtils.serverUrl + serverSdPack + "/Fonts_Thumb/Cursive/";
        adapter = new FontPackAdapter(getActivity(), mainUrl,"Cursive");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_recyclerview, container, false);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fillDataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fillExistingReceiver, new IntentFilter("fillexistdata"));
        initRecyclerView(view);
        fontFiles.clear();
        File folder = new File(AppUtils.storagePath+"/Fonts/Cursive");
        if (folder.exists()) {
            String[] fontfiles = folder.list();
            // list() returns null when the folder can't be read; fontFiles then stays the cleared
            // empty list and the adapter receives it empty.
            if (fontfiles != null)
            fontFiles = new ArrayList<>(Arrays.asList(fontfiles));
            if (adapter!=null)
                adapter.setDownloaded(fontFiles);
        } else {
            // The folder is created empty, and the adapter gets no downloaded names on this path.
            folder.mkdirs();
        }
        return view;
    }

    /**
     * Ignores the broadcast while AppUtils.selectedCategory is null. Example: categories "cursive"
     * then "Cursive" stop the loop at i = 1, since the lowercase name does not match.
     */
    private BroadcastReceiver fillDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.selectedCategory != null) {
                selectedIndex = -1;
                for (int i =0;i<AppUtils.selectedCategory.getResult().size();i++) {
                    // Exact, case-sensitive match on "Cursive". With no match, selectedIndex stays
                    // -1 and the tab is left empty.
                    if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Cursive")) {
                        selectedIndex = i;
                        break;
                    }
                }
                // An empty list covers the -1 case so get(-1) is never reached.
                if (adapter!=null)
                    adapter.setItems(selectedIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
            }
        }
    };

    /**
     * Reruns the onCreateView scan on "fillexistdata", so files that appeared in the folder reach
     * the adapter while the view is kept.
     */
    private BroadcastReceiver fillExistingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fontFiles.clear();
            File folder = new File(AppUtils.storagePath+"/Fonts/Cursive");
            if (folder.exists()) {
                String[] fontfiles = folder.list();
                if (fontfiles != null)
                fontFiles = new ArrayList<>(Arrays.asList(fontfiles));

                if (adapter!=null)
                    adapter.setDownloaded(fontFiles);
            } else {
                folder.mkdirs();
            }
        }
    };
    @Override
    public void onDestroy() {
        // Balances the registration in onCreateView; LocalBroadcastManager keeps registered
        // receivers, so without this they would keep updating this adapter after destruction.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillDataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fillExistingReceiver);
        super.onDestroy();
    }
    // Fills the adapter when the tab becomes visible and nothing has been loaded yet
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // adapter is null before onCreateView, and the item-count check prevents a tab that
        // already has items from being refilled every time it becomes visible.
        if (menuVisible && AppUtils.selectedCategory!=null && adapter!=null&&adapter.getItemCount()<=0){
            selectedIndex = -1;
            for (int i =0;i<AppUtils.selectedCategory.getResult().size();i++) {
                if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("Cursive")) {
                    selectedIndex = i;
                    break;
                }
            }
            adapter.setItems(selectedIndex < 0 ? new ArrayList<>()
                    : AppUtils.selectedCategory.getResult().get(selectedIndex).getDataResult());
        }
        super.setMenuVisibility(menuVisible);
    }
}
