package com.telririx.threeidphoto.listener;

/**
 * The actions of one row of the order list, each with the row's position.
 */
public interface OnOrderListener {
    void onItemClick(int position);

    void onAlterAddr(int position);

    void onCancelOrder(int position);

    void onPayOrder(int position);

    void onSavePhoto(int position);

    void onSeeExpress(int position);
}
