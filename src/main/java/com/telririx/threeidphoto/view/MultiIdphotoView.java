package com.telririx.threeidphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.utils.FileUtils;

import java.util.List;

/**
 * Previews the cut-out photo on every background colour of the multi-colour bundle: a grid of
 * cells, each the colour with the photo drawn over it, bottom-aligned. The cells take the spec's
 * pixel ratio, or the photo's own when there is no spec. The data may be set before the first
 * show; it is laid out once the popup's views exist.
 */
public class MultiIdphotoView extends BasePopupView {

    private static final int COLUMNS = 3;

    private String imagePath;
    private List<IdphotoColor> colors;
    private Idphoto idphoto;
    private LinearLayout llMultiPhotos;

    public MultiIdphotoView(Context context) {
        super(context);
    }

    public void setIdphotoData(String imagePath, List<IdphotoColor> colors, Idphoto idphoto) {
        this.imagePath = imagePath;
        this.colors = colors;
        this.idphoto = idphoto;
        if (llMultiPhotos != null) {
            fillPhotos();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_multi_idphoto;
    }

    @Override
    protected void onCreate() {
        llMultiPhotos = findViewById(R.id.llMultiPhotos);
        findViewById(R.id.tvMultiClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        fillPhotos();
    }

    private void fillPhotos() {
        llMultiPhotos.removeAllViews();
        if (colors == null || colors.isEmpty()) {
            return;
        }
        Bitmap photo = null;
        if (FileUtils.isFileExist(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            photo = BitmapFactory.decodeFile(imagePath, options);
        }
        // The popup is 85% of the screen wide; the grid sits inside 16dp of padding on each side.
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (4 * density);
        int gridWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f - 32 * density);
        int cellWidth = gridWidth / COLUMNS - 2 * margin;
        int cellHeight = cellWidth * 4 / 3;
        if (idphoto != null && idphoto.getPWidth() > 0) {
            cellHeight = cellWidth * idphoto.getPHeight() / idphoto.getPWidth();
        } else if (photo != null) {
            cellHeight = cellWidth * photo.getHeight() / photo.getWidth();
        }
        LinearLayout row = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                llMultiPhotos.addView(row);
            }
            FrameLayout cell = new FrameLayout(getContext());
            cell.setBackgroundColor(Color.parseColor(colors.get(i).getVal()));
            if (photo != null) {
                ImageView ivPhoto = new ImageView(getContext());
                ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                ivPhoto.setImageBitmap(photo);
                cell.addView(ivPhoto, new FrameLayout.LayoutParams(cellWidth,
                        cellWidth * photo.getHeight() / photo.getWidth(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
            params.setMargins(margin, margin, margin, margin);
            row.addView(cell, params);
        }
    }
}
