/*
 * Binds each file of a list to a grid cell that shows its video thumbnail and a selection overlay.
 * Selection is kept as a set of adapter positions. toggleSelection flips one position and rebinds
 * that cell, and removeSelection drops them all and rebinds every cell. getSelectedIds turns the
 * positions into file paths in the shared static list that the fragments act on; being static,
 * that one list is shared by every adapter instance.
 */
package com.oblano.storysaver.Adpater;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblano.storysaver.Model.VedioModel;
import com.oblano.storysaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One grid cell per video file, showing its thumbnail, with the selected cells marked.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * The selected videos, filled by getSelectedIds() and read by the fragments to delete or copy.
     */
    public static ArrayList<VedioModel> VedioitemModel = new ArrayList<VedioModel>();

    /**
     * The caller's list itself is kept, not a copy, so the adapter sees the caller's later changes
     * once it is notified.
     */
    private ArrayList<File> files;
    private Context context;
    /**
     * Holds only true values: a deselected position is deleted rather than set to false, so size()
     * equals the number of selected cells. Keys are positions in files, so they point at the
     * intended files only while the list keeps its order.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    public VideoAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.video_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The thumbnail is decoded from the file again on each bind, on the calling thread.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(files.get(position).getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND));
        // get returns false for a position that was never selected, which hides the overlay.
        holder.selectedOverlay.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void toggleSelection(int position) {
        if (mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.delete(position);
        } else {
            mSelectedItemsIds.put(position, true);
        }
        // Rebinds just this cell so its overlay follows the new state.
        notifyItemChanged(position);
    }

    public void removeSelection() {
        // A fresh array leaves the one an earlier getSelectedIds call handed out unchanged for
        // whoever holds it.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Refills VedioitemModel with the selected files in position order and returns their positions.
     */
    public SparseBooleanArray getSelectedIds() {
        VedioitemModel.clear();
        // keyAt walks keys in ascending order, so selecting position 2 and then 0 stores file 0
        // before file 2.
        for (int i = 0; i < mSelectedItemsIds.size(); i++) {
            VedioitemModel.add(new VedioModel(files.get(mSelectedItemsIds.keyAt(i)).getPath()));
        }
        // The live array is returned, not a copy.
        return mSelectedItemsIds;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        View selectedOverlay;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            selectedOverlay = itemView.findViewById(R.id.selectedOverlay);
        }
    }
}
