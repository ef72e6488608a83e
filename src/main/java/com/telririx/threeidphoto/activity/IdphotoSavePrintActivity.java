/*
 * Shows a finished ID photo scaled to fit the screen and lets the user open the save or print
 * screen, while the back action clears the working image folders. initDatas reads the intent
 * extras, loads the photo, color and print records through DaoManager and fills the static
 * PathConfig folder paths. setDatas then picks the watermarked and plain photo files and shows the
 * watermarked one, and each display schedules a background thread that writes a single composed
 * photo and two tiled sheet images and then sets isSave. When a sheet is needed, save and print
 * start a generation and the thread's Handler message calls them again once the files exist. The
 * EPPHOTO message, sent one second after a jump is queued, clears the flags that block repeated
 * taps.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.sqlite.IdphotoPrint;
import com.telririx.threeidphoto.utils.FileUtils;

import java.io.File;

/**
 * @Description: 证件照保存打印页面
 */

public class IdphotoSavePrintActivity extends BaseActivity {

    /**
     * ButterKnife fills these views in initViews, so they stay null until that call.
     */
    @BindView(R.id.viewStatus)
    View viewStatus;
    @BindView(R.id.tvBackEdit)
    TextView tvBackEdit;
    @BindView(R.id.rlIdPhoto)
    RelativeLayout rlIdPhoto;
    @BindView(R.id.ivIdphoto)
    ImageView idphotoImg;
    @BindView(R.id.llSave)
    LinearLayout llSave;
    @BindView(R.id.llPrint)
    LinearLayout llPrint;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.tvPrint)
    TextView tvPrint;

    private DaoManager daoManager;
    /**
     * Both come from the intent and default to 0. Only a value above 0 triggers a database lookup,
     * so 0 leaves the related record null.
     */
    private long id,colorId;//证件照id
    /**
     * Not read here; it is only passed on to the save and print screens.
     */
    private int type;
    /**
     * idphotoName is the base file name joined with ".png" in every folder used here. photoPath is
     * forwarded only to the print screen.
     */
    private String idphotoName, photoPath;
    /**
     * Chosen in setIdPhoto: each prefers the beauty folder copy when that file exists, otherwise
     * the matting folder copy.
     */
    private String bphotoPath, wphotoPath;
    private Idphoto idphoto;
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    /**
     * The last bitmap passed to setIdphoto and the source of the watermarked sheet; while it is
     * null, goGenerateInch does nothing.
     */
    private Bitmap wBitmap;
    /**
     * isSave is set by a generation thread once its run finishes. isPphoto and isEphoto block
     * further print or save taps until EPPHOTO clears them.
     */
    private boolean isSave = false, isPphoto = false,isEphoto = false;

    /**
     * Handler message codes: SAVE_PHOTO and PRINT_PHOTO are sent by the generation thread, and
     * EPPHOTO re-enables taps.
     */
    private static final int SAVE_PHOTO = 20001, EPPHOTO = 20002, PRINT_PHOTO = 20003;
    /**
     * Pixel size of the box the photo preview may fill, computed in initDatas.
     */
    private int MaxWidth, MaxHeight;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackEdit:
                back();
                break;
            case R.id.llSave:
                goSavePhoto();
                break;
            case R.id.llPrint:
                goPrintPhoto();
                break;
        }
    }

    private void goPrintPhoto() {
        // Printing needs a photo with typesetting and a positive cloud ID; otherwise the tap is
        // ignored.
        if (idphoto.getTypesetting() == 0 || idphoto.getPId() <= 0) {
            return;
        }
        // A print jump is already queued, so a second tap does nothing until EPPHOTO arrives.
        if (isPphoto) {
            return;
        }
        // Jumps only when generation has run and both sheet files exist. Otherwise it regenerates
        // with nextStep 2, and PRINT_PHOTO calls back in here.
        if (isSave && FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")
                && FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")){
            isPphoto = true;
            // The jump runs 100 ms later and EPPHOTO a second later, so taps stay blocked while
            // the next screen opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent = new Intent(IdphotoSavePrintActivity.this,IdphotoPrintActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("colorId",colorId);
                    intent.putExtra("type",type);
                    intent.putExtra("idphotoName",idphotoName);
                    intent.putExtra("photoPath",photoPath);
                    Jump(intent);
                }
            },100);
            handler.sendEmptyMessageDelayed(EPPHOTO,1000);
        }else {
            // The loading view closes when PRINT_PHOTO is handled or when the damaged-photo
            // message is shown.
            showLoadingTitle("");
            goGenerateInch(true,2);
        }
    }

    private void goSavePhoto() {
        if (isEphoto){
            return;
        }
        // Regenerates only for a photo with typesetting 1 and a cloud ID whose sheets were never
        // generated or whose two files are not both present. Any other photo goes straight to the
        // save screen without sheet files.
        if (idphoto != null && idphoto.getTypesetting() == 1 && idphoto.getPId() > 0
                && (!isSave || !FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")
                || !FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png"))) {
            showLoadingTitle("");
            goGenerateInch(true,1);
            return;
        }
        // Set before the delayed jump so a second tap in the next second is ignored.
        isEphoto = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                intent = new Intent(IdphotoSavePrintActivity.this, IdphotoSaveActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("colorId",colorId);
                intent.putExtra("type",type);
                intent.putExtra("idphotoName",idphotoName);
                Jump(intent);
            }
        }, 100);
        handler.sendEmptyMessageDelayed(EPPHOTO,1000);
    }

    /**
     * Built on the looper of the thread that creates the activity, so the messages and runnables
     * below run on the UI thread even when a worker thread sends them.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SAVE_PHOTO:
                    // Closes the loading view that goSavePhoto opened, then calls it again; the
                    // files now exist, so this call jumps.
                    disMissTitleLoading();
                    goSavePhoto();
                    break;
                case PRINT_PHOTO:
                    disMissTitleLoading();
                    goPrintPhoto();
                    break;
                case EPPHOTO:
                    // Clears both tap guards one second after a jump was queued.
                    isPphoto = false;
                    isEphoto = false;
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_saveprint);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        // Missing extras give 0 or null. A null idphotoName turns file names into "null.png".
        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId",0);
        photoPath = getIntent().getStringExtra("photoPath");
        idphotoName = getIntent().getStringExtra("idphotoName");
        type = getIntent().getIntExtra("type", 0);
        daoManager = DaoManager.getInstance(this);
        // Height left after the status bar and 275 dp of other UI, width minus 70 dp. For example,
        // a 1080x2000 screen with an 80 px status bar at density 3 gives MaxHeight 2000-80-825 =
        // 1095 and MaxWidth 1080-210 = 870.
        MaxHeight = BaseApplication.height - XPopupUtils.getStatusBarHeight() - (int) DisplayUtils.dp2px(IdphotoSavePrintActivity.this, 275);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(IdphotoSavePrintActivity.this, 70);
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                // The print record is matched by the photo's cloud ID (PId). Without it,
                // goGenerateInch writes nothing.
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
            }
        }
        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }
        setPhotoPath();
    }

    /**
     * Sets each static PathConfig folder under AppPath and creates any folder that is missing, so
     * later writes have a target directory.
     */
    private void setPhotoPath() {
        PathConfig.mattingInchPath = BaseApplication.AppPath + "/matting/inch/";
        if (!FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
            FileUtils.makeFolders(PathConfig.mattingInchPath);
        }
        PathConfig.mattingOnceInchPath = BaseApplication.AppPath + "/matting/onceinch/";
        if (!FileUtils.isFolderExist(PathConfig.mattingOnceInchPath)) {
            FileUtils.makeFolders(PathConfig.mattingOnceInchPath);
        }
        PathConfig.mattingInchWatermarkPath = BaseApplication.AppPath + "/matting/winch/";
        if (!FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingInchWatermarkPath);
        }

        PathConfig.orderOriginalPath = BaseApplication.AppPath + "/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath)) {
            FileUtils.makeFolders(PathConfig.orderOriginalPath);
        }
        PathConfig.orderCutPath = BaseApplication.AppPath + "/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCutPath);
        }
        PathConfig.orderCutWatermarkPath = BaseApplication.AppPath + "/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
        }
        PathConfig.orderCCutPath = BaseApplication.AppPath + "/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutPath);
        }
        PathConfig.orderCCutWatermarkPath = BaseApplication.AppPath + "/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
        }
        PathConfig.orderPhotoPath = BaseApplication.AppPath + "/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderPhotoPath);
        }
        PathConfig.orderOncePhotoPath = BaseApplication.AppPath + "/order/once_photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderOncePhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderOncePhotoPath);
        }
        PathConfig.orderWatermarkPhotoPath = BaseApplication.AppPath + "/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
        }
        PathConfig.mattingBeautyPath = BaseApplication.AppPath + "/matting/beauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
            FileUtils.makeFolders(PathConfig.mattingBeautyPath);
        }
        PathConfig.mattingBeautyWatermarkPath = BaseApplication.AppPath + "/matting/wbeauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
        }
    }

    @Override
    public void setDatas() {
        setStautsHeight(viewStatus);
        setIdPhoto();
    }

    private void setIdPhoto() {
        // The print button shows only when a photo record exists and its isPrint flag is not 0.
        llPrint.setVisibility(View.VISIBLE);
        if (idphoto != null) {
            if (idphoto.getIsPrint() == 0) {
                llPrint.setVisibility(View.GONE);
            }
        } else {
            llPrint.setVisibility(View.GONE);
        }
        // The fallback path is not checked here; loadPhoto checks only the watermarked file before
        // it decodes.
        wphotoPath = FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png") ? PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png" : PathConfig.mattingWatermarkPath + idphotoName + ".png";
        bphotoPath = FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png") ? PathConfig.mattingBeautyPath + idphotoName + ".png" : PathConfig.mattingPath + idphotoName + ".png";
        loadPhoto();
    }

    private void loadPhoto() {
        // If the watermarked file is missing, nothing is shown and no generation is scheduled.
        if (FileUtils.isFileExist(wphotoPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(wphotoPath);
            if (bitmap != null) {
                setIdphoto(bitmap);
            }
            // After a quick synchronous decode, Glide loads the same file again 500 ms later with
            // memory and disk caching off, so it reads the current bytes. Both loads reach
            // setIdphoto.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(IdphotoSavePrintActivity.this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(wphotoPath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                setIdphoto(resource);
                            }
                        }
                    });
                }
            },500);
        }
    }

    private void setIdphoto(Bitmap wBitmaps) {
        if (wBitmaps == null) {
            return;
        }
        int PW = MaxWidth, PH = MaxHeight;
        if (idphoto != null) {
            // Fits the record's pixel aspect to MaxWidth, or to MaxHeight if too tall. With PWidth
            // 295, PHeight 413 and the 870x1095 box, PH = 413*870/295 = 1218, which exceeds 1095,
            // so PH = 1095 and PW = 295*1095/413 = 782 after integer division.
            PH = idphoto.getPHeight() * MaxWidth / idphoto.getPWidth();
            if (PH > MaxHeight) {
                PH = MaxHeight;
                PW = idphoto.getPWidth() * MaxHeight / idphoto.getPHeight();
            }
        }else {
            // Without a record, the bitmap's own size sets the aspect in the same way.
            PH = wBitmaps.getHeight() * MaxWidth / wBitmaps.getWidth();
            if (PH > MaxHeight) {
                PH = MaxHeight;
                PW = wBitmaps.getWidth() * MaxHeight / wBitmaps.getHeight();
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PW, PH);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);

        if (idphotoColor != null){
            // The frame takes the chosen background color; with no color record it keeps the
            // layout's background.
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }

        // The image spans the frame width and keeps the bitmap's aspect, anchored to the bottom,
        // so any height left above it shows the frame background. A 600x700 bitmap at PW 782 gets
        // height 700*782/600 = 912.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(PW, wBitmaps.getHeight() * PW / wBitmaps.getWidth());
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        idphotoImg.setLayoutParams(imgParams);
        idphotoImg.setImageBitmap(wBitmaps);
        // Stored for the generation thread, which reads this field instead of taking a parameter.
        wBitmap = wBitmaps;
        // Every setIdphoto call schedules a background generation one second later. loadPhoto can
        // call this twice; a generation still waiting is dropped, so one runs.
        handler.removeCallbacksAndMessages(GENERATE);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                goGenerateInch(false,0);
            }
        }, GENERATE, SystemClock.uptimeMillis() + 1000);
    }

    /** Marks the background generation that setIdphoto schedules, so a newer one can drop it. */
    private static final Object GENERATE = new Object();

    /**
     * A nextStep of 1 reopens goSavePhoto after writing, 2 reopens goPrintPhoto, and 0 only
     * writes the files.
     */
    private void goGenerateInch(boolean isSaveBitmap,int nextStep) {
        // No photo has been shown yet, so there is no source to compose from.
        if (wBitmap == null) {
            return;
        }
        // Each call starts its own thread, and results return to the UI thread only through the
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without both the photo and the print record nothing is written and isSave stays
                // false.
                if (idphoto != null && idphotoPrint != null) {
                    Bitmap printBitmap = wBitmap;
                    if (idphotoColor != null){
                        // Places the watermarked photo on the chosen color, or white, at the
                        // record's pixel size. The result is tiled into a sheet of getPNum copies
                        // with the print label.
                        printBitmap = ImageUtils.generateInchOneBitmap(wBitmap,idphoto.getPWidth(),idphoto.getPHeight(), Color.parseColor(idphotoColor.getVal()));
                    }else {
                        printBitmap = ImageUtils.generateInchOneBitmap(wBitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.WHITE);
                    }
                    if (printBitmap != null) {
                        printBitmap = ImageUtils.generateInchsBitmap(printBitmap,idphoto.getPWidth(),idphoto.getPHeight(),idphotoPrint.getPNum(),3.5f, getString(R.string.photo_print_pit));
                        if (printBitmap != null) {
                            ImageUtils.writeFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", printBitmap);
                        }
                    }
                    // The decoded value of saveBitmap is replaced right away. printsBitmap is the
                    // composer's source and then holds the sheet.
                    Bitmap saveBitmap = BitmapFactory.decodeFile(bphotoPath);
                    Bitmap printsBitmap = BitmapFactory.decodeFile(bphotoPath);
                    if (idphotoColor != null){
                        saveBitmap = ImageUtils.generateInchOneBitmap(printsBitmap,idphoto.getPWidth(),idphoto.getPHeight(), Color.parseColor(idphotoColor.getVal()));
                    }else {
                        saveBitmap = ImageUtils.generateInchOneBitmap(printsBitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.WHITE);
                    }
                    if (saveBitmap != null) {
                        // Same tiling as the watermarked sheet but with 2f where that one passes
                        // 3.5f.
                        printsBitmap = ImageUtils.generateInchsBitmap(saveBitmap,idphoto.getPWidth(),idphoto.getPHeight(),idphotoPrint.getPNum(),2f, getString(R.string.photo_print_pit));
                        if (printsBitmap != null) {
                            ImageUtils.writeFile(PathConfig.mattingInchPath + idphotoName + ".png", printsBitmap);
                            // The single composed plain photo is kept in its own folder next to
                            // the sheet.
                            ImageUtils.writeFile(PathConfig.mattingOnceInchPath + idphotoName + ".png", saveBitmap);
                        }
                    }
                    // Set even when a write or a decode failed, which is why the callers also
                    // check that the files exist.
                    isSave = true;
                    // Background runs scheduled by setIdphoto pass false: they only write files
                    // and send no message.
                    if (isSaveBitmap) {
                        if (!FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
                            // The clean photo is missing or unreadable: generating again would
                            // fail the same way, so the loading closes with a message instead.
                            handler.post(() -> {
                                disMissTitleLoading();
                                ToastUtils.show(IdphotoSavePrintActivity.this, "照片已损坏！");
                            });
                        } else if (nextStep == 1){
                            // Calls goSavePhoto or goPrintPhoto again on the UI thread after 200
                            // ms; those calls now find the files and jump.
                            handler.sendEmptyMessageDelayed(SAVE_PHOTO, 200);
                        }else if (nextStep == 2){
                            handler.sendEmptyMessageDelayed(PRINT_PHOTO,200);
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void setListener() {
        llSave.setOnClickListener(this);
        llPrint.setOnClickListener(this);
        tvBackEdit.setOnClickListener(this);
    }

    private void back() {
        // The sheet runs still waiting would write the files again after the deletion below.
        handler.removeCallbacksAndMessages(null);
        // The folders are deleted recursively on a worker thread that finish does not wait for;
        // any exception is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingBeautyPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingInchPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOnceInchPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingOnceInchPath),true);
                    }
                }catch (Exception e){}
            }
        }).start();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event goes through back so the folders are cleared; returning
        // true stops default handling, and held-key repeats go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
