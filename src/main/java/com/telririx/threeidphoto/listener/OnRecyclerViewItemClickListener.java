package com.telririx.threeidphoto.listener;

import android.view.View;

/**
 * A click or long click on a RecyclerView row, with the row's adapter position.
 */
public interface OnRecyclerViewItemClickListener {
    void OnItemClick(View view, int position);

    void OnItemLongClick(View view, int position);
}
