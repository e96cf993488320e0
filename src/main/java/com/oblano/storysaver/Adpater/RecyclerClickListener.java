package com.oblano.storysaver.Adpater;

import android.view.View;

/**
 * Told by RecyclerTouchListener which grid cell was tapped or long pressed.
 */
public interface RecyclerClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
