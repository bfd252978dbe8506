/*
 * Loads watercolor items of the shared AppUtils.selectedCategory into a three-column grid and
 * marks the files already on the device. Items arrive on a "filldata" local broadcast, or when the
 * page becomes current while its adapter is still empty. Saved marks are rebuilt when the view is
 * created and on each "fillexistdata" broadcast. setupRecycler must run before the first folder
 * scan so that the adapter exists.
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
 * Grid page for watercolor items of the "3D" category, shown through WaterColorPackAdapter.
 * Downloaded marks come from the file names under storagePath + "/WaterColor/3D".
 */
public class WaterColor3DFragment extends Fragment {
    Context context;
    WaterColorPackAdapter adapter;
    /**
     * Index of the "3D" entry in selectedCategory.getResult(), or -1 after a failed lookup. Every
     * lookup resets it before reading it.
     */
    int categoryIndex=0;

    public WaterColor3DFragment(){
    }

    /**
     * The receivers are registered and removed through the attached activity, not context, so a
     * page the system recreates through the no-argument constructor (context null) works too.
     */
    public WaterColor3DFragment(Context context){
        this.context=context;
    }


    /**
     * Builds the thumbnail base as serverUrl + the saved "packname" + "/WaterColor_Thumb/3D/". A
     * pack name "basic" gives serverUrl + "basic/WaterColor_Thumb/3D/".
     */
    private void setupRecycler(View inflatedView){
        RecyclerView recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // This is the same private preferences file, named after app_name, that the font pages
        // read the pack name from.
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        String thumbPath= AppUtils.serverUrl+sharedPreferences.getString("packname","")+"/WaterColor_Thumb/3D/";
        adapter=new WaterColorPackAdapter(getActivity(),thumbPath,"3D");
        recyclerView.setAdapter(adapter);
    }




    /**
     * Names from the last folder scan. A scan clears it and swaps in a new list only when
     * File.list succeeds, so a failed listing passes an empty list on.
     */
    ArrayList<String> fileNames=new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }




    /**
     * Ignores the intent itself and reads the shared selectedCategory when the broadcast arrives,
     * so it does nothing until that is set. With no adapter yet, only categoryIndex changes.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                // Looks up the category by the name "3D", the same name as the font page, so both
                // pages select the same category entry. Without a match categoryIndex
                // stays -1 and the page is left empty.
                if (AppUtils.selectedCategory!=null) {
                    categoryIndex = -1;
                    for (int i=0; i<AppUtils.selectedCategory.getResult().size(); i++) {
                        if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("3D"))
                        {
                            categoryIndex=i;
                            break;
                        }
                    }
                    if (adapter != null) {
                        // The empty list avoids calling get(-1) when no category matched.
                        adapter.setItems(categoryIndex < 0 ? new ArrayList<>()
                                : AppUtils.selectedCategory.getResult().get(categoryIndex).getDataResult());
                    }
                }





        }
    };

    /**
     * Repeats the onCreateView scan when "fillexistdata" arrives. A missing folder is created, and
     * the adapter's marks are left unchanged.
     */
    private BroadcastReceiver existDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fileNames.clear();
            File filedir = new File(AppUtils.storagePath+"/WaterColor/3D");
            if (filedir.exists()) {

                String[] files = filedir.list();
                if (files != null) {
                    fileNames = new ArrayList<String>(Arrays.asList(files));
                }
                if (adapter!=null)
                    adapter.setDownloadedPaths(fileNames);
            }else {
                filedir.mkdirs();
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflatedView = inflater.inflate(R.layout.view_recyclerview, container, false);

        // Registered once per created view and unregistered only in onDestroy, through the
        // attached activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                dataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                existDataReceiver, new IntentFilter("fillexistdata"));


        // The adapter must exist before setDownloadedPaths is called in the scan below.
        setupRecycler(inflatedView);
        fileNames.clear();
        File filedir = new File(AppUtils.storagePath+"/WaterColor/3D");
        if (filedir.exists()) {

            // list returns null if the path is not a readable directory, which leaves fileNames
            // empty.
            String[] files = filedir.list();
            if (files != null) {
                fileNames = new ArrayList<String>(Arrays.asList(files));
            }
            if (adapter!=null)
                adapter.setDownloadedPaths(fileNames);
        }else {
            filedir.mkdirs();
        }
        return inflatedView;
    }

    @Override
    public void onDestroy() {

        // The activity is still attached during onDestroy, so getActivity is not null here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                dataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                existDataReceiver);
        super.onDestroy();
    }


    /**
     * Runs with true when the pager makes this page current. It fills a page whose view was built
     * after the last "filldata" broadcast and skips one that already has items. A page with no
     * match is retried each time it becomes current.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        if (menuVisible &&AppUtils.selectedCategory!=null &&adapter!=null&&adapter.getItemCount()<=0){
            categoryIndex = -1;
            for (int i=0; i<AppUtils.selectedCategory.getResult().size(); i++) {
                if (AppUtils.selectedCategory.getResult().get(i).getCategoryname().equals("3D"))
                {
                    categoryIndex=i;
                    break;
                }
            }
            adapter.setItems(categoryIndex < 0 ? new ArrayList<>()
                    : AppUtils.selectedCategory.getResult().get(categoryIndex).getDataResult());
        }


        super.setMenuVisibility(menuVisible);
    }

}
