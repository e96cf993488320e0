/*
 * Lists the .mp4 files in WHATSAPP_STATUSES_LOCATION whose last-modified date is yesterday or
 * today in a two-column grid, and shows an empty-state layout instead when none qualify. A long
 * press toggles an item and opens a contextual action mode backed by RecentVedioCallback, which
 * receives the adapter, this fragment and a fresh file list. The public deleteRows and copyfile
 * work on the static VideoAdapter.VedioitemModel list, clear it and finish the mode. Copies go to
 * savestatus on external storage under random names and are registered with MediaStore.
 * Swipe-to-refresh rescans the folder after a fixed delay and rebuilds the adapter.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblano.storysaver.Adpater.RecyclerClickListener;
import com.oblano.storysaver.Adpater.RecyclerTouchListener;
import com.oblano.storysaver.Adpater.VideoAdapter;
import com.oblano.storysaver.CallBack.RecentVedioCallback;
import com.oblano.storysaver.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * The fragment registers itself as the refresh listener in onCreateView, so a swipe-down gesture
 * arrives in onRefresh.
 */
public class RecentVedioFragment  extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    public static final String TAG = "Home";
    RecyclerView mRecyclerView;
    LinearLayoutManager mLinearLayoutManager;
    View view;
    private static  final int MY_PERMISSION_REQUEST_STORAGE =111 ;

    /**
     * Computed once when the class loads, from the external storage root plus a dot-prefixed
     * subfolder; each scan builds a new File from it.
     */
    private static final String WHATSAPP_STATUSES_LOCATION = android.os.Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses";

    /**
     * Delay in milliseconds between showing the spinner and rescanning. It is static but not
     * final, so all instances share one value.
     */
    private static  int REFRESH_DELAY = 3000;
  SwipeRefreshLayout swipeRefreshLayout;
/**
 * Set only while the contextual action bar is showing: onListItemSelect creates it and
 * setNullToActionMode clears it.
 */
ActionMode mActionMode;

    /**
     * Creates the destination's parent folders and an empty destination file first, then moves
     * source.size() bytes, starting at position 0, through file channels. Both channels are closed
     * in the finally block even when the transfer throws, and the IOException still reaches the
     * caller.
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

    RelativeLayout videolayout;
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

videolayout = rootView.findViewById(R.id.videolayout);


        // The folder is read here for the adapter and read again just below for the empty-state
        // check, so the two lists come from separate scans.
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();

        // With no qualifying files, the empty-state layout replaces the grid; otherwise the grid
        // shows and the layout is hidden.
        if (getListFiles(new File(WHATSAPP_STATUSES_LOCATION)).size() ==0)
        {
            videolayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            videolayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(this);



        implementRecyclerViewClickListeners();
        return rootView;
    }


    /**
     * A tap toggles selection only while an action mode is open, so a long press is the only way
     * to begin selecting.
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
     * Keeps the action mode in step with the selection count. The first selected item starts the
     * mode, and unselecting the last one finishes it. The title shows the count, e.g. three
     * selected items give "3 selected".
     */
    private void onListItemSelect(int position) {
        videoAdapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = videoAdapter.getSelectedCount() > 0;//Check if any items are already selected or not


        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new RecentVedioCallback(getActivity(),videoAdapter,this,getListFiles(new File(WHATSAPP_STATUSES_LOCATION))));
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(videoAdapter.getSelectedCount()) + " selected");
    }

    /**
     * Clearing the field lets the next long press start a new action mode instead of reusing a
     * finished one.
     */
    public void setNullToActionMode () {
        if (mActionMode != null)
            mActionMode = null;
    }


    /**
     * Deletes each path in VideoAdapter.VedioitemModel, which is read after
     * videoAdapter.getSelectedIds(). Files that no longer exist are skipped and failed deletes are
     * only logged. The adapter and empty state are then rebuilt from a new scan before the mode is
     * finished.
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
        // Clearing the shared static list keeps this action's entries out of the next delete or
        // copy.
        VideoAdapter.VedioitemModel.clear();
        videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
        mRecyclerView.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
        if (getListFiles(new File(WHATSAPP_STATUSES_LOCATION)).size() ==0)
        {
            videolayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        else
        {
            videolayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        Toast.makeText(getActivity(), "Delete Successfully.....", Toast.LENGTH_SHORT).show();

        //Close CAB
        mActionMode.finish();
    }
    /**
     * ANDs the result of each copyfileMultiple call, so one failure shows the not-saved toast even
     * if the other copies worked. With an empty list, saved stays true.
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
     * Names the copy with a random number from 0 to 9999, e.g. Vedio-4821.mp4, moving on to the
     * next number while the name is taken, and registers it with the gallery once it is copied.
     * Returns false, leaving no file, when the copy fails.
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
        // n is incremented before each retry, so it can pass 9999: if Vedio-9999.mp4 exists, the
        // next try is Vedio-10000.mp4.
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
        // Reached only after copyFile returns normally, so a failed copy never gets a gallery row.
        addVideoToGallery(to,getActivity());
        return true;
    }


    /**
     * Inserts a MediaStore video row whose title is the current time in milliseconds and whose
     * data column is the path. It then broadcasts a media-scan intent with the returned content
     * URI. The resolver and broadcast come from getActivity(), so the fragment must be attached.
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
     * Returns, in listFiles order, the files directly in parentDir that end in .mp4
     * (case-sensitive) and pass the date test below. A missing folder makes listFiles return null,
     * which gives an empty list.
     */
    private ArrayList<File> getListFiles(File parentDir) {

        ArrayList<File> inFiles = new ArrayList<File>();

        File[] files = parentDir.listFiles();

        if(files!= null) {
        for (File file : files) {

            if (file.getName().endsWith(".mp4") && !inFiles.contains(file)) {


                // Formatting to yyyy-MM-dd and parsing back drops the time of day, so only
                // calendar days are compared.
                Date lastModDate = new Date(file.lastModified());
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String newFormat = formatter.format(lastModDate);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -2);
                String  previousdate =  dateFormat.format(cal.getTime());


                Date dateCompareOne = new Date ();
                Date dateCompareTwo  = new Date ();

                try {

                    dateCompareOne = dateFormat.parse(newFormat);
                    dateCompareTwo = dateFormat.parse(previousdate);

                    //Keep only files modified within the last two days
                    if ( dateCompareTwo.before( dateCompareOne )) {
                        inFiles.add(file);
                    }
                        else {
                        Log.e("File last modifi ", "false");
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


        return inFiles;
    }


    /**
     * Shows the spinner, then after REFRESH_DELAY ms rebuilds the adapter and empty state from a
     * new scan, run on the looper of the calling thread.
     */
    public void refresh(){


        // The spinner is switched on here directly, so a call from code shows it just as a swipe
        // does.
        swipeRefreshLayout.setRefreshing(true);
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               swipeRefreshLayout.setRefreshing(false);
               // A new adapter replaces the old one instead of updating its data, and the folder
               // is then scanned a second time for the empty-state check.
               videoAdapter = new VideoAdapter(getListFiles(new File(WHATSAPP_STATUSES_LOCATION)), getActivity());
               mRecyclerView.setAdapter(videoAdapter);
               videoAdapter.notifyDataSetChanged();

               if (getListFiles(new File(WHATSAPP_STATUSES_LOCATION)).size() ==0)
               {
                   videolayout.setVisibility(View.VISIBLE);
                   mRecyclerView.setVisibility(View.GONE);
               }
               else
               {
                   videolayout.setVisibility(View.GONE);
                   mRecyclerView.setVisibility(View.VISIBLE);
               }
               Log.e("asdas","finish");
           }
       },REFRESH_DELAY);
    }

    @Override
    public void onRefresh() {
        // A swipe takes the same delayed rescan path as a direct call to refresh.
        refresh();
    }

}
