/*
 * Turns raw touches on a RecyclerView into click and long-click reports for the cell under the
 * finger. Every event passes through onInterceptTouchEvent into a GestureDetector. A short tap
 * shows up on the up event through onSingleTapUp. A long press fires from the detector's own timer
 * while the finger is still down.
 */
package com.oblano.storysaver.Adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finds the cell under a tap or a long press and reports it with its adapter position. It never
 * keeps the touch, so the grid still scrolls and pulls to refresh.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the up event as handled, which is the
                // signal onInterceptTouchEvent uses to send a click; the up that ends a long press
                // is not reported this way, so a long press is not also counted as a tap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press over empty grid space finds no cell and reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The click is sent only when the detector reports a tap and a cell lies under it, so a
        // tap between cells is ignored.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null) {
            clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
