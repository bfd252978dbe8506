/*
 * Shows a three-column grid of 3D font items and marks the ones already saved on the device. Items
 * come from the shared AppUtils.selectedCategory. They load when a "filldata" local broadcast
 * arrives, or when the page becomes current while its adapter is empty. Saved marks come from
 * listing storagePath + "/Fonts/3D" when the view is created and on each "fillexistdata"
 * broadcast. setupRecycler runs before the first scan so that the adapter exists to take the file
 * names.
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

public class Font3DFragment extends Fragment {
    Context context;
    FontPackAdapter adapter;
    /**
     * Index of the "3D" entry in selectedCategory.getResult(). Each lookup resets it to -1 before
     * searching, so the initial 0 is never read.
     */
    int categoryIndex=0;

    public Font3DFragment(){
    }

    /**
     * Only this constructor sets context. onCreateView and onDestroy pass the attached activity
     * to LocalBroadcastManager instead, so a page the system recreates through the no-argument
     * constructor works too. MainPagerAdapter builds new pages this way.
     */
    public Font3DFragment(Context context){
        this.context=context;
    }


    /**
     * Thumbnails load from serverUrl + the saved "packname" + "/Fonts_Thumb/3D/". With a pack name
     * "basic", the adapter gets serverUrl + "basic/Fonts_Thumb/3D/".
     */
    private void setupRecycler(View inflatedView){
        RecyclerView recyclerView = (RecyclerView) inflatedView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences(getString(R.string.app_name),Context.MODE_PRIVATE);
        String thumbPath= AppUtils.serverUrl+sharedPreferences.getString("packname","")+"/Fonts_Thumb/3D/";
        adapter=new FontPackAdapter(getActivity(),thumbPath,"3D");
        recyclerView.setAdapter(adapter);
    }




    /**
     * File names found in the local 3D font folder. A scan clears it and replaces it with a new
     * list only when File.list succeeds; when list() returns null, the cleared list is what
     * reaches the adapter.
     */
    ArrayList<String> fileNames=new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }




    /**
     * Reads nothing from the intent. It reloads items from whatever selectedCategory holds when
     * "filldata" arrives, and does nothing while that is null. Before the view is built, only
     * categoryIndex changes.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Picks the first category named "3D". If none matches, categoryIndex stays
            // -1 and the page is left empty.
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
                    // The empty list stands in for a missing category, so get(-1) is never called.
                    adapter.setItems(categoryIndex < 0 ? new ArrayList<>()
                            : AppUtils.selectedCategory.getResult().get(categoryIndex).getDataResult());
                }
            }






        }
    };

    /**
     * Repeats the folder scan from onCreateView when "fillexistdata" arrives. If the folder is
     * missing, it is created and the adapter's marks are left as they were.
     */
    private BroadcastReceiver existDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fileNames.clear();
            File filedir = new File(AppUtils.storagePath+"/Fonts/3D");
            if (filedir.exists()) {

                // File.list returns null when the path is not a directory or cannot be read.
                String[] files = filedir.list();
                if (files != null) {
                    fileNames = new ArrayList<String>(Arrays.asList(files));
                }
                if (adapter!=null)
                adapter.setDownloaded(fileNames);
            }else {
                filedir.mkdirs();
            }


        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.view_recyclerview, container, false);

        // WaterColor3DFragment registers the same two action names, so one broadcast refreshes
        // both pages when both are alive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                dataReceiver, new IntentFilter("filldata"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                existDataReceiver, new IntentFilter("fillexistdata"));


        setupRecycler(inflatedView);
        fileNames.clear();
        File filedir = new File(AppUtils.storagePath+"/Fonts/3D");
        if (filedir.exists()) {

            String[] files = filedir.list();
            if (files != null) {
                fileNames = new ArrayList<String>(Arrays.asList(files));
            }
            if (adapter!=null)
                adapter.setDownloaded(fileNames);
        }else {
            filedir.mkdirs();
        }
        return inflatedView;
    }

    @Override
    public void onDestroy() {

        // getActivity is still set here, because onDestroy runs before the fragment is detached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                dataReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                existDataReceiver);
        super.onDestroy();
    }


    /**
     * The pager calls this with true for the page it makes current, which loads items into a view
     * built after the last "filldata" broadcast. A page that already has items is skipped. One
     * with no "3D" match is retried each time it becomes current.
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
