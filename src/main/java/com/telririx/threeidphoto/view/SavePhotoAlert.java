/*
 * A three-button popup (save, share, cancel) that reports the choice through OnSavePhotoListener,
 * wired in onCreate once the layout exists.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.threeidphoto.R;

/**
 * Asks whether to save a paid order's photos to the gallery or share them. Every choice closes
 * the popup itself, since the callers never do.
 */
public class SavePhotoAlert extends BasePopupView implements View.OnClickListener {

    public interface OnSavePhotoListener {
        void onPhotoSave();

        void onPhotoShare();
    }

    private OnSavePhotoListener onSavePhotoListener;

    public SavePhotoAlert(Context context) {
        super(context);
    }

    public void setOnSavePhotoListener(OnSavePhotoListener onSavePhotoListener) {
        this.onSavePhotoListener = onSavePhotoListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_save_photo;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tvPhotoSave).setOnClickListener(this);
        findViewById(R.id.tvPhotoShare).setOnClickListener(this);
        findViewById(R.id.tvPhotoCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the listener check closes the popup even when no listener is set, and
        // before the callback runs.
        dismiss();
        if (onSavePhotoListener == null) {
            return;
        }
        // Cancel matches neither branch, so it only closes the popup.
        if (v.getId() == R.id.tvPhotoSave) {
            onSavePhotoListener.onPhotoSave();
        } else if (v.getId() == R.id.tvPhotoShare) {
            onSavePhotoListener.onPhotoShare();
        }
    }
}
