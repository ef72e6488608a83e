/*
 * Shows a picked photo with a sweeping scan line and a progress ring while a chain of steps runs:
 * face analysis, then people matting, then crop. When the chain succeeds, the screen offers to
 * open the editor. setPhoto sizes the views, starts the PROGRESS and SCANNING loops on the
 * main-thread handler, and asks photoProcessing to analyze faces. Each OnFaceListener callback
 * starts the next step and does its file writes on a new thread; the crop step sets
 * isHandleSuccess once its PNGs are saved. The SCANNING loop polls that flag, swaps in the cropped
 * bitmap and enables the result text. Each analysis, matting or crop failure shows a modal popup
 * whose confirm calls back(), which deletes the matting folders and finishes.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.KeyUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.view.CameraProgressView;

import java.io.File;
import java.util.List;

/**
 * Implements OnFaceListener and passes itself to PhotoProcessing.getInstance, so the analyze,
 * matting and crop results arrive in the on* callbacks below; the chain only moves forward from
 * those callbacks.
 */
public class DetectionScanActivity extends BaseActivity implements OnFaceListener {
    // Message carrying a toast text in msg.obj
    private static final int ERROR_WHAT = 1001;
    /**
     * What codes for the main-thread handler: PROGRESS, SCANNING, BACK, SCAN_FAIL and SCAN_STOP.
     */
    private static final int PROGRESS = 20001;
    private static final int SCANNING = 20002;
    private static final int BACK = 20003;
    private static final int SCAN_FAIL = 20004;
    private static final int SCAN_STOP = 20005;
    @BindView(R.id.cameraProgress)
    CameraProgressView cameraProgress;
    @BindView(R.id.ivCameraScan)
    ImageView cameraScanImg;
    @BindView(R.id.ivPhoto)
    ImageView headerPhotoImg;
    @BindView(R.id.ibtnClose)
    ImageButton closeBtn;
    @BindView(R.id.tvHandleResult)
    TextView scanResultText;
    @BindView(R.id.rlPhoto)
    RelativeLayout rlPhoto;
    @BindView(R.id.viewStatus)
    View viewStatus;
    /**
     * Idphoto record id from the intent, 0 when absent; it is looked up in initDatas and forwarded
     * to the editor.
     */
    private long id;
    /**
     * photoPath is the source image; idphotoName is the code drawn in setPhotoPath that names each
     * .json and .png written here, and it is passed to the editor.
     */
    private String photoPath, idphotoName;


    private PhotoProcessing photoProcessing;
    private Idphoto idphoto;
    private DaoManager daoManager;

    /**
     * Largest photo area: the screen width minus 40dp, and the screen height minus 198dp and the
     * status bar. Both are set in initDatas and used by both layout methods and by the scan
     * timing.
     */
    private int MaxWidth;
    private int MaxHeight;
    /**
     * Height-to-width ratio of the idphoto record, e.g. 400 high by 300 wide gives 1.333; it stays
     * 0 when no record is found and is handed to cropPeople.
     */
    private float cutScale;
    /**
     * Height the original photo is shown at; it also scales the scan period in setPhoto and
     * SCANNING.
     */
    private int showHeight;
    private int progress = 0;
    private Message msg;
    /**
     * Holds the loaded photo, then the matting foreground, then the crop result (the watermarked
     * one when present). It is written from worker threads and read on the main thread once
     * isHandleSuccess is seen.
     */
    private Bitmap idphotoBitmap;
    /**
     * The single detected face, stored by the analyzer worker before matting starts, so setMatting
     * can pass it to cropPeople.
     */
    private MLFace face;
    /**
     * isHandleSuccess is set on a worker thread and polled by the SCANNING loop on the main thread.
     */
    private boolean isStopAnim = false;
    private volatile boolean isHandleSuccess = false;
    private Animation translateAnimation;
    /**
     * Built on the main Looper so every case touches views on the UI thread; worker threads only
     * post or send into it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS:
                    // Adds 2 every 80 ms until it passes 102: from 0 that is 52 ticks, about 4.2
                    // s. SCAN_FAIL and SCAN_STOP set progress to 100, after which the loop ends in
                    // two more ticks (102, then 104).
                    if (progress <= 102) {
                        progress += 2;
                        cameraProgress.setProgress(progress);
                        sendEmptyMessageDelayed(PROGRESS, 80);
                    }
                    break;
                case SCANNING:
                    // Checked before the repost, so the pass that sees success also stops the
                    // loop: isStopAnim becomes true and SCAN_STOP hides the scan line at once.
                    if (isHandleSuccess) {
                        setCropPhoto(idphotoBitmap);
                        isStopAnim = true;
                        scanResultText.setEnabled(true);
                        scanResultText.setText("去编辑");
                        sendEmptyMessage(SCAN_STOP);
                    }
                    if (!isStopAnim) {
                        animationTopToBottom();
                        // Reposts after the same duration that setPhoto gave the animation, so
                        // each tick restarts one full sweep; e.g. showHeight 600 with MaxHeight
                        // 1200 gives 1250 ms.
                        sendEmptyMessageDelayed(SCANNING, (2500 * showHeight / MaxHeight));
                    }
                    break;
                case BACK:
                    back();
                    break;
                case SCAN_FAIL:
                    // Jumping to 100 makes the PROGRESS loop run out within two ticks; the scan
                    // line is removed 200 ms later.
                    progress = 100;
                    cameraProgress.setStatus(false);
                    scanResultText.setText("处理失败");
                    sendEmptyMessageDelayed(SCAN_STOP, 200);
                    break;
                case SCAN_STOP:
                    progress = 100;
                    isStopAnim = true;
                    cameraScanImg.clearAnimation();
                    cameraScanImg.setVisibility(View.GONE);
                    break;
                case ERROR_WHAT:
                    // msg.obj is the toast text that loadPhoto put there.
                    ToastUtils.show(DetectionScanActivity.this,msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtnClose:
                back();
                break;
            case R.id.tvHandleResult:
                // intent is inherited from BaseActivity. This branch finishes without calling
                // back(), so the files written under idphotoName stay on disk for the editor.
                intent =  new Intent(this, IdphotoEditActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("photoPath",photoPath);
                intent.putExtra("idphotoName",idphotoName);
                Jump(intent);
                finish();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_detectionscan_activity);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this,Color.BLACK);
    }

    @Override
    public void initDatas() {
        // setPhoto, reached from setDatas, relies on MaxWidth, MaxHeight and photoProcessing set
        // here.
        id = getIntent().getLongExtra("id",0);
        photoPath = getIntent().getStringExtra("photoPath");
        setStautsHeight(viewStatus);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this,40);
        MaxHeight = BaseApplication.height - (int) DisplayUtils.dp2px(this,198)- XPopupUtils.getStatusBarHeight();
        daoManager = DaoManager.getInstance(this);
        // Sets the PathConfig folders and idphotoName before any callback writes files under them.
        setPhotoPath();
        photoProcessing = PhotoProcessing.getInstance(this);
        // The result text stays disabled, so it cannot open the editor, until SCANNING sees
        // isHandleSuccess.
        scanResultText.setEnabled(false);
        scanResultText.setText("处理中...");

        // When no record exists, cutScale stays 0 and setCropPhoto falls back to the full MaxWidth
        // by MaxHeight box.
        idphoto = daoManager.getIdphoto(id);
        if (idphoto!=null){
            cutScale = (idphoto.getPHeight() * 1.0f) / (idphoto.getPWidth() * 1f);
        }
    }

    private void setPhotoPath() {
        // Each call draws a new name. The folder paths go into static PathConfig fields, so any
        // code reading them sees these folders.
        idphotoName = KeyUtils.getCode();
        PathConfig.mattingOriginalPath = BaseApplication.AppPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
            FileUtils.makeFolders(PathConfig.mattingOriginalPath);
        }

        PathConfig.mattingPath = BaseApplication.AppPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingPath)) {
            FileUtils.makeFolders(PathConfig.mattingPath);
        }

        PathConfig.mattingWatermarkPath = BaseApplication.AppPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
        }

        PathConfig.facePath = BaseApplication.AppPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) {
            FileUtils.makeFolders(PathConfig.facePath);
        }
    }

    @Override
    public void setDatas() {
        // Moves the scan image down from 0 to 1.1 times the parent height with no sideways shift,
        // ending a little past the bottom; fillAfter keeps it there until the next restart. The
        // 2000 ms duration is replaced in setPhoto.
        translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1.1f);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(2000);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        // The animation is built before loadPhoto because setPhoto changes its duration.
        loadPhoto();
    }

    private void loadPhoto() {
        // An empty path does nothing: no toast, no scan, and the result text stays disabled.
        if (!StringUtils.isEmpty(photoPath)) {
            if (FileUtils.isFileExist(photoPath)) {
                try {
                    idphotoBitmap = ImageUtils.loadBitmap(photoPath, BaseApplication.width,
                            BaseApplication.height);
                    // A null bitmap, a thrown exception and a missing file all end the same way: a
                    // toast 200 ms later and no scan started.
                    if (idphotoBitmap == null) {
                        msg = new Message();
                        msg.what = ERROR_WHAT;
                        msg.obj="照片已损坏!";
                        handler.sendMessageDelayed(msg, 200);
                    } else {
                        setPhoto(idphotoBitmap);
                    }
                } catch (Exception e) {
                    msg = new Message();
                    msg.what = ERROR_WHAT;
                    msg.obj="照片已损坏!";
                    handler.sendMessageDelayed(msg, 200);
                }

            } else {
                msg = new Message();
                msg.what = ERROR_WHAT;
                msg.obj="照片已损坏!";
                handler.sendMessageDelayed(msg, 200);
            }
        }
    }

    /**
     * 设置原始照片
     *
     * @param bitmap
     */
    private void setPhoto(Bitmap bitmap) {
        if (bitmap == null) return;
        int showWidth = MaxWidth;
        // Fits the bitmap to MaxWidth, then to MaxHeight if it is too tall. E.g. MaxWidth 1040,
        // MaxHeight 1200, bitmap 3000x4000: 1040*4000/3000 = 1386 > 1200, so showHeight is 1200
        // and showWidth 900, giving side margins of 70.
        showHeight = (showWidth * bitmap.getHeight()) / bitmap.getWidth();
        if (showHeight > MaxHeight) {
            showHeight = MaxHeight;
            showWidth = (showHeight * bitmap.getWidth()) / bitmap.getHeight();
        }
        int w = MaxWidth == showWidth ? 0 : (MaxWidth - showWidth) / 2;
        RelativeLayout.LayoutParams phParams = new RelativeLayout.LayoutParams(showWidth, showHeight);
        phParams.setMargins(w, 0, w, 0);
        // The scan image is 209/496 of the photo width in height (900 wide gives 379), and its
        // negative top margin lifts it by its own height so the sweep starts above the photo.
        int sH = (showWidth*209)/496;
        RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(showWidth, sH);
        sParams.setMargins(w, -sH, w, 0);
        cameraScanImg.setLayoutParams(sParams);
        headerPhotoImg.setLayoutParams(phParams);
        headerPhotoImg.setImageBitmap(bitmap);
        // Integer math is multiplied before dividing so the ratio keeps its precision. showHeight
        // must be set before the first SCANNING tick.
        translateAnimation.setDuration((2500 * showHeight / MaxHeight));
        // Progress starts 200 ms later, the first SCANNING tick runs at once, and face analysis of
        // the loaded bitmap begins the callback chain.
        handler.sendEmptyMessageDelayed(PROGRESS, 200);
        handler.sendEmptyMessage(SCANNING);
        photoProcessing.analyzerFace(idphotoBitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 lets a held key fire back() only once; returning true keeps the
        // default handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setListener() {
        closeBtn.setOnClickListener(this);
        scanResultText.setOnClickListener(this);
    }

    @Override
    public void onFaceAnalyzer(final List<MLFace> faces, boolean succeed) {
        if (succeed) {
            // Exactly one face continues; none, more than one or a failed analysis each show the
            // popup and post SCAN_FAIL 500 ms later.
            if (faces != null && faces.size() > 0) {
                if (faces.size() > 1) {
                    handleScanFail(getString(R.string.over_face));
                    handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
                } else {
                    // The face JSON is written on a new thread before matting starts. Failures
                    // there reach the popup through handler.post, since the popup builds views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                face = faces.get(0);
                                // Any old file with this name is removed first, then the face is
                                // written as JSON.
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json",
                                        new Gson().toJson(face), false);
                                if (idphotoBitmap != null) {
                                    photoProcessing.mattingPeople(idphotoBitmap);
                                }
                            } catch (Exception e) {
                                handler.post(() -> handleScanFail(getString(R.string.fail_matting)));
                                handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
                            }
                        }
                    }).start();
                }
            } else {
                handleScanFail(getString(R.string.no_face));
                handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
            }
        } else {
            handleScanFail(getString(R.string.fail_matting));
            handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
        }
    }

    @Override
    public void onPeopleMatting(MLImageSegmentation segmentation, boolean succeed) {
        // Only a non-null foreground moves on to setMatting; every other outcome is reported as a
        // matting failure.
        if (succeed) {
            if (segmentation != null) {
                if (segmentation.getForeground() != null) {
                    setMatting(segmentation.getForeground());
                } else {
                    handleScanFail(getString(R.string.fail_matting));
                    handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
                }
            } else {
                handleScanFail(getString(R.string.fail_matting));
                handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
            }
        } else {
            handleScanFail(getString(R.string.fail_matting));
            handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
        }
    }

    private void setMatting(final Bitmap foreground) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Saves the foreground as the original PNG, then crops it with the stored face
                    // and cutScale; the crop result arrives in onPeopleCrop.
                    idphotoBitmap = foreground;
                    if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingOriginalPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingOriginalPath + idphotoName + ".png", idphotoBitmap);
                    photoProcessing.cropPeople(idphotoBitmap, face, cutScale, getString(R.string.watermark));
                } catch (Exception e) {
                    handler.post(() -> handleScanFail(getString(R.string.fail_matting)));
                    handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
                }
            }
        }).start();
    }

    @Override
    public void onPeopleCrop(final Bitmap bitmap, final Bitmap wBitmap, int bWidth, int bHeight, int watermarkH, int faceTop, boolean succeed) {
        if (succeed) {
            if (bitmap != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The watermarked bitmap, when present, is what SCANNING will show.
                            // The plain crop is saved to mattingPath each time; the watermarked
                            // one is saved only when it exists.
                            idphotoBitmap = wBitmap==null?bitmap:wBitmap;
                            if (FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingPath + idphotoName + ".png");
                            }
                            if (FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
                            }
                            ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png",
                                    bitmap);
                            if (wBitmap!=null){
                                ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName
                                        + ".png", wBitmap);
                            }
                            // Set only after the writes return, so SCANNING shows the result only
                            // once the files are on disk.
                            isHandleSuccess = true;
                        } catch (Exception e) {
                            handler.post(() -> handleScanFail(getString(R.string.fail_matting)));
                            handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
                        }
                    }
                }).start();
            } else {
                handleScanFail(getString(R.string.fail_matting));
                handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
            }
        } else {
            handleScanFail(getString(R.string.fail_matting));
            handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
        }
    }

    @Override
    public void onAppropriate(boolean succeed) {
        // Only a failed check is handled here.
        if (!succeed) {
            handleScanFail(getString(R.string.appropriate_fail));
            handler.sendEmptyMessageDelayed(SCAN_FAIL, 500);
        }
    }

    private void handleScanFail(String str) {
        XPopup.Builder builder = new XPopup.Builder(this);
        // The popup ignores back presses and outside touches and does not auto dismiss, so its
        // confirm, which calls back(), is the way out.
        builder.dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, str,
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                back();
                            }
                        }, true)
                .show();
    }

    private void back() {
        try {
            // Deletes whole folders, not just the files for this idphotoName, including
            // PathConfig.photoPath, which this class does not set. Errors are ignored so finish()
            // still runs.
            FileUtils.deleteFile(new File(PathConfig.photoPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
            FileUtils.deleteFile(new File(PathConfig.facePath), true);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the scan and progress loops, which re-post themselves.
        handler.removeCallbacksAndMessages(null);
    }

    private void setCropPhoto(Bitmap bitmap) {
        int w = MaxWidth;
        int h = MaxHeight;
        if (idphoto!=null){
            // Fits the record's shape into MaxWidth by MaxHeight. E.g. MaxWidth 1000, MaxHeight
            // 1200, a 300x400 record: h = 1333 > 1200, so h is 1200 and w 900, and each side
            // margin is 50 plus 20dp.
            h = (w * idphoto.getPHeight()) / idphoto.getPWidth();
            if (h > MaxHeight) {
                h = MaxHeight;
                w = (h * idphoto.getPWidth()) / idphoto.getPHeight();
            }
            int tempW = MaxWidth == w ? 0 : (MaxWidth - w) / 2;
            tempW += (int) DisplayUtils.dp2px(this,20);
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(w, h);
            rParams.setMargins(tempW, (int) DisplayUtils.dp2px(this,20), tempW, (int) DisplayUtils.dp2px(this,10));
            rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlPhoto.setLayoutParams(rParams);
        }
        int cW = w;
        // Then fits the cropped bitmap inside w by h, centered horizontally and pinned to the
        // bottom of rlPhoto.
        int cH = (w * bitmap.getHeight()) / bitmap.getWidth();
        if (cH > h) {
            cW = (h * bitmap.getWidth()) / bitmap.getHeight();
            cH = h;
        }
        int margin = w == cW ? 0 : (w - cW) / 2;
        RelativeLayout.LayoutParams widthParams =
                new RelativeLayout.LayoutParams(cW, cH);
        widthParams.setMargins(margin, 0, margin, 0);
        widthParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        widthParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerPhotoImg.setLayoutParams(widthParams);
        headerPhotoImg.setImageBitmap(bitmap);
    }

    private void animationTopToBottom() {
        // Restarts the sweep from the top on each call, which SCANNING makes once per period.
        cameraScanImg.startAnimation(translateAnimation);
    }
}
