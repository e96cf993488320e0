/*
 * Lists every .mp4 file directly inside WHATSAPP_STATUSES_LOCATION in a two-column grid and lets
 * the user multi-select them to delete or copy. A long press toggles an item and opens a
 * contextual action mode backed by VedioCallBack, which receives the adapter, this fragment and a
 * fresh file list. deleteRows and copyfile read the static VideoAdapter.VedioitemModel list, clear
 * it and finish the mode. Copies land in savestatus on external storage under random names and are
 * registered with MediaStore, and swipe-to-refresh rebuilds the adapter after a fixed delay. No
 * empty-state view is switched here, so an empty folder shows an empty grid.
 */
package com.oblano.storysaver.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.oblano.storysaver.Adpater.RecyclerClickListener;
import com.oblano.storysaver.Adpater.RecyclerTouchListener;
import com.oblano.storysaver.Adpater.VideoAdapter;
import com.oblano.storysaver.CallBack.VedioCallBack;
import com.oblano.storysaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

public class VedioFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    public static final String TAG = "Home";
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    View view;
    private static  final int MY_PERMISSION_REQUEST_STORAGE =111 ;

    /**
     * Built once at class load from the external storage root; every scan creates a new File from
     * this path.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = android.os.Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";

    /**
     * Milliseconds the spinner stays up before the rescan. It is static and not final, so all
     * instances share it.
     */
    private static  int REFRESH_DELAY = 3000;
  SwipeRefreshLayout swipeRefreshLayout;
/**
 * Set only while the contextual action bar is showing; onListItemSelect creates it and
 * setNullToActionMode clears it.
 */
ActionMode mActionMode;

    /**
     * Makes the parent folders and an empty destination file, then copies source.size() bytes from
     * position 0 over channels. The finally block closes both channels whether or not the transfer
     * throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }

    }


    VideoAdapter videoAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vedio_fragment, container, false);

        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

        mRecyclerView = rootView.findViewById(R.id.recyclerViewMedia);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(lLayout);
        mRecyclerView.setNestedScrollingEnabled(false);

        swipeRefreshLayout=rootView.findViewById(R.id.swipe_refresh_layout);

        // The file list is built once here and handed to the adapter; later changes to the folder
        // appear only after a refresh or delete.
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setOnRefreshListener(this);
        implementRecyclerViewClickListeners();
        return rootView;
    }


    /**
     * Taps toggle only while a mode is open; long presses always toggle, which is how selection
     * starts.
     */
    private void implementRecyclerViewClickListeners() {
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                //If ActionMode not null select item
                if (mActionMode != null)
                    onListItemSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                //Select item on long click
                onListItemSelect(position);
            }
        }));
    }

    /**
     * The first selected item starts the action mode and clearing the last one finishes it.
     * Otherwise the title just tracks the count, e.g. "2 selected".
     */
    private void onListItemSelect(int position) {
        videoAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = videoAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new VedioCallBack(getActivity(),videoAdapter,this,getListFiles(new File(WHATSAPP_STATUSES_LOCATION))));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(videoAdapter.getSelectedCount()) + " selected");
    }

    /**
     * Resetting the field lets the next selection open a new action mode.
     */
    public void setNullToActionMode () {
        if (mActionMode != null)
            mActionMode = null;
    }


    /**
     * Deletes each existing path in VideoAdapter.VedioitemModel, read after
     * videoAdapter.getSelectedIds(), and only logs failures. It then clears that list and rebuilds
     * the adapter from a new scan before closing the mode.
     */
    public void deleteRows() {
        videoAdapter.getSelectedIds();

        //Delete every selected file
        for (int k = 0; k < VideoAdapter.VedioitemModel.size(); k++) {

            File fdelet = new File(VideoAdapter.VedioitemModel.get(k).getFile());
            if (fdelet.exists()) {
                if (fdelet.delete()) {
                    Log.e("file Deleted", "file Deleted");
                } else {
                    Log.e("file not Deleted", "file not Deleted");
                    System.out.println("file not Deleted");
                }
            }
        }
        VideoAdapter.VedioitemModel.clear();
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
        Toast.makeText(getActivity(), "Delete Successfully.....", Toast.LENGTH_SHORT).show();

        //Close CAB
        mActionMode.finish();
    }
    /**
     * One failed copy makes the toast report failure even if the other copies succeeded; an empty
     * list counts as success.
     */
    public void copyfile() {
        videoAdapter.getSelectedIds();

        //Copy every selected file
        boolean saved = true;
        for (int k = 0; k < VideoAdapter.VedioitemModel.size(); k++) {

            Log.e("filepath", VideoAdapter.VedioitemModel.get(k).getFile());
            saved &= copyfileMultiple(VideoAdapter.VedioitemModel.get(k).getFile());
        }
        VideoAdapter.VedioitemModel.clear();
        Toast.makeText(getActivity(), saved ? "Video Saved Successfully....." : "Video Not Saved.....", Toast.LENGTH_SHORT).show();

        //Close CAB
        mActionMode.finish();
    }

    /**
     * The copy gets a random name from Vedio-0.mp4 to Vedio-9999.mp4, or the next free number when
     * that name is taken, and is registered with the gallery once it is copied. Returns false,
     * leaving no file, when the copy fails.
     */
    public boolean copyfileMultiple( String filePath)
    {

        File from = new File(filePath);
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/savestatus");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Vedio-" + n + ".mp4";

        File to = new File(myDir, fname);
        // The pre-increment means a taken Vedio-9999.mp4 leads to Vedio-10000.mp4, so names can
        // exceed the random range.
        while (to.exists()) {
            to = new File(myDir, "Vedio-" + ++n + ".mp4");
        }
        try {
            copyFile(from,to);
        } catch (IOException e) {
            e.printStackTrace();
            to.delete();
            return false;
        }
        // Registration happens only after a successful copy, because the catch block returns
        // first.
        addVideoToGallery(to,getActivity());
        return true;
    }


    /**
     * Adds a MediaStore row with a millisecond timestamp title, the MIME type and the file path,
     * then broadcasts a scan intent for the returned URI. It relies on getActivity(), so the
     * fragment must be attached.
     */
    public void addVideoToGallery(File filePath,Context context) {
        Log.e("path", filePath.getAbsolutePath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, filePath.getPath());

        Uri uri = getActivity().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));


    }



    /**
     * A missing or unreadable folder makes listFiles return null, and the method then returns an
     * empty list. The order follows listFiles.
     */
    private ArrayList<File> getListFiles(File parentDir) {

        ArrayList<File> inFiles = new ArrayList<File>();

        File[] files = parentDir.listFiles();

        if (files != null) {
        for (File file : files) {

            // Matching is case-sensitive on the exact .mp4 suffix, and there is no age filter, so
            // statuses of any date are listed.
            if (file.getName().endsWith(".mp4") && !inFiles.contains(file)) {
                inFiles.add(file);
            }
        }
        }

        return inFiles;
    }
    /**
     * Shows the spinner, then after REFRESH_DELAY (3000 ms) rebuilds the adapter from a new
     * scan, run on the looper of the calling thread.
     */
    public void refresh(){


        swipeRefreshLayout.setRefreshing(true);
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               swipeRefreshLayout.setRefreshing(false);
               // The old adapter is replaced outright rather than refreshed in place.
               videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
               mRecyclerView.setAdapter(videoAdapter);
               videoAdapter.notifyDataSetChanged();
               Log.e("asdas","finish");
           }
       },REFRESH_DELAY);
    }

    @Override
    public void onRefresh() {
        // Swipe gestures reuse the same delayed rebuild as direct calls to refresh.
        refresh();
    }

}
