/*
 * Connects the action mode opened from RecentVedioFragment's grid to that fragment and its
 * adapter. Menu items are passed on to the fragment's deleteRows or copyfile. When the mode ends,
 * by any route, the adapter's marks are cleared and the fragment is told to drop the mode.
 */
package com.oblano.storysaver.CallBack;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.oblano.storysaver.Adpater.VideoAdapter;
import com.oblano.storysaver.Fragment.RecentVedioFragment;
import com.oblano.storysaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The action mode of RecentVedioFragment: Delete and Save act on the selected videos, and ending
 * the mode clears the selection.
 */
public class RecentVedioCallback implements ActionMode.Callback {

    private VideoAdapter videoAdapter;
    private RecentVedioFragment fragment;

    public RecentVedioCallback(Context context, VideoAdapter videoAdapter, RecentVedioFragment fragment, ArrayList<File> files) {
        this.videoAdapter = videoAdapter;
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode shows the items of menu_action_mode; returning true lets it start.
        mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the mode that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                fragment.deleteRows();
                return true;
            case R.id.action_save:
                fragment.copyfile();
                return true;
        }
        // Any other item is left unhandled.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Marks are cleared before the fragment forgets the mode, so a later long press starts a
        // new mode on an empty selection.
        videoAdapter.removeSelection();
        fragment.setNullToActionMode();
    }
}
