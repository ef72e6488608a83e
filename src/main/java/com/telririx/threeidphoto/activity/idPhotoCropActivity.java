/*
 * Lets the user crop a loaded photo to one of the ID photo sizes listed from the database,
 * optionally mirrored, and then opens the save/print screen with the result. setDatas builds one
 * tile per size and loads the photo with Glide; the loaded bitmap becomes originalBitmap and is
 * sent for face analysis. Tapping a tile, flip or save asks photoProcessing to crop around the
 * stored face, or to analyze first when no face is known yet (isAnalyCrop). Results come back
 * through the OnFaceListener callbacks: onPeopleCrop keeps the crop, refreshes the preview through
 * the handler, writes PNGs and sets isWriteSave, which a pending save waits for. selectIndex,
 * isFlip, isSave, isAnalyCrop and isWriteSave are shared by the click handlers, the callbacks and
 * their background threads.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.KeyUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.listener.OnFlipListener;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.view.InchItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片裁剪
 */
public class idPhotoCropActivity extends BaseActivity implements OnFaceListener {
    /**
     * Views bound by ButterKnife.bind in initViews; every method that touches them must run after
     * that call.
     */
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvRightBtn)
    TextView rightBtnText;
    @BindView(R.id.ivIdphoto)
    ImageView ivIdphoto;
    @BindView(R.id.llInchs)
    LinearLayout llInchs;
    @BindView(R.id.tvReset)
    TextView tvReset;
    @BindView(R.id.tvFlip)
    TextView tvFlip;

    /**
     * Source of the size list read in setInchLists.
     */
    private DaoManager daoManager;//数据库操作类

    /**
     * Sizes in tile order; the number in a tile tag "inch:i" indexes this list and
     * listInchItemViews alike.
     */
    private List<Idphoto> listIdphotos = null;//规格数据源

    /**
     * One label view per tile, same order as listIdphotos, so selectIndex picks the label to
     * recolor.
     */
    private List<InchItemView> listInchItemViews = null;
    private String photoPath;

    private PhotoProcessing photoProcessing;//照片处理类

    /**
     * New key from KeyUtils.getCode per screen; it is the base file name for the face JSON and
     * every PNG written here, so each new crop overwrites the same files.
     */
    private String idphotoName;//照片名称

    /**
     * -1 means no size chosen; reset, save, flip and the back dialog all branch on it.
     */
    private int selectIndex = -1;

    /**
     * Unwatermarked result of the last crop; goSave opens the save screen only when this is set
     * and isWriteSave is true.
     */
    private Bitmap cutBitmap;//裁剪完成的图片
    /**
     * Face from the last analysis; while null, a crop request runs analysis first and crops in
     * onFaceAnalyzer.
     */
    private MLFace face;//人脸特征
    /**
     * MaxWidth and MaxHeight bound the preview in setIdphoto; MaxInchWidth sets the tile size in
     * setInchLists.
     */
    private int MaxWidth;//最大宽度
    private int MaxHeight;//最大高度
    private int MaxInchWidth;//规格宽度
    /**
     * Watermark height reported by the last onPeopleCrop; setMatting reuses it for the watermarked
     * foreground.
     */
    private int watermarkH = 0;
    /**
     * Tile currently drawn with inch_select_bg, reset to beauty_bg when another tile is chosen or
     * on reset.
     */
    private View viewSelect;//当前所选View

    /**
     * Unchanged Glide result; every crop and flip starts from this bitmap, so repeated flips or
     * size changes never compound.
     */
    private Bitmap originalBitmap;//原始照片
    /**
     * True while a crop waits for face analysis; onFaceAnalyzer crops only when it is set, and
     * onPeopleCrop then delays the preview refresh by 300 ms.
     */
    private boolean isAnalyCrop = false;//是否去选择制作

    @Override
    public void onClick(View v) {
        // Reset and flip are handled here; every other click routed to this listener is a size
        // tile registered in setInchLists and goes to handleClick.
        switch (v.getId()) {
            case R.id.tvReset: //恢复
                // Reset greys out and disables itself; choosing a tile or flipping with no size
                // enables it again.
                tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
                tvReset.setEnabled(false);
                if (selectIndex >= 0)
                    listInchItemViews.get(selectIndex).recoveryColor();
                if (viewSelect != null)
                    viewSelect.setBackgroundResource(R.drawable.beauty_bg);
                selectIndex = -1;
                // Clearing cutBitmap and isFlip means the next save must run a fresh, unmirrored
                // crop.
                cutBitmap = null;
                isFlip = false;
                // The preview returns to the uncropped original.
                wCutBitmap = originalBitmap;
                setIdphoto();
                break;
            case R.id.tvFlip: //翻转
                goFlip();
                break;
            default:
                handleClick(v);
                break;
        }
    }

    /**
     * Mirror flag passed to every cropBitmap call; toggled by goFlip and cleared by reset.
     */
    private boolean isFlip = false;

    private void goFlip() {
        // Before the photo has loaded a flip does nothing, not even toggle the flag.
        if (originalBitmap != null) {
            isFlip = !isFlip;
            // With a size chosen, flipping reruns the whole crop from originalBitmap with the new
            // flag instead of mirroring the shown crop.
            if (selectIndex >= 0) {
                // isWriteSave is cleared first so a save during this crop cannot open the screen
                // with the previous files.
                if (face != null) {
                    isAnalyCrop = false;
                    isWriteSave = false;
                    photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
                } else {
                    showLoadingTitle("制作中...");
                    isAnalyCrop = true;
                    photoProcessing.analyzerFace(originalBitmap);
                }
            } else {
                tvReset.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvReset.setEnabled(true);
                if (isFlip) {
                    // The flipped bitmap only replaces wCutBitmap for display; later crops still
                    // start from originalBitmap and apply isFlip themselves.
                    photoProcessing.flipBitmap(originalBitmap, new OnFlipListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (bitmap != null) {
                                wCutBitmap = bitmap;
                                setIdphoto();
                            } else
                                sendFailMsg(getString(R.string.fail_matting));
                        }

                        @Override
                        public void onFail() {
                            sendFailMsg(getString(R.string.fail_matting));
                        }
                    });
                } else {
                    wCutBitmap = originalBitmap;
                    setIdphoto();
                }
            }
        }

    }

    /**
     * 处理规格选择
     *
     * @param v
     */
    private void handleClick(View v) {
        // Reads tags of the form "inch:i"; a view with any other tag is ignored.
        if (v == null) {
            return;
        }
        String tag = v.getTag().toString();
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        // For example "inch:2" splits into ["inch", "2"], which selects the third size.
        String[] tags = tag.split(":");
        if (tags != null && tags.length == 2 && tags[0].equals("inch")) {
            // The previously chosen tile label is restored before the index changes.
            if (selectIndex >= 0)
                listInchItemViews.get(selectIndex).recoveryColor();
            if (viewSelect != null)
                viewSelect.setBackgroundResource(R.drawable.beauty_bg);
            selectIndex = Integer.valueOf(tags[1]);

            v.setBackgroundResource(R.drawable.inch_select_bg);
            // The new tile is highlighted and its label turns theme blue.
            listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
            viewSelect = v;

            tvReset.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvReset.setEnabled(true);
            // Without a loaded photo only the highlight changes and no crop is started.
            if (originalBitmap != null) {
                // isWriteSave is cleared so a save tapped during this crop waits for its files.
                isWriteSave = false;
                if (face != null) {
                    isAnalyCrop = false;
                    photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
                } else {
                    // No face yet: the loading title stays until the crop succeeds or a failure
                    // sends 1002.
                    showLoadingTitle("制作中...");
                    isAnalyCrop = true;
                    photoProcessing.analyzerFace(originalBitmap);
                }
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_iphoto_crop);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#FF121420"));
    }


    @Override
    public void initDatas() {
        navTitle.setText("照片裁剪");
        rightBtnText.setText("保存");

        photoPath = getIntent().getStringExtra("photoPath");
        daoManager = DaoManager.getInstance(this);
        // Worked example at 1080 px width, density 3: MaxInchWidth = 1080 - 192 = 888 and MaxWidth
        // = 1080 - 96 = 984.
        this.MaxInchWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 64);
        this.MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 32);
        // MaxInchWidth * 3 / 16 equals one tile's height from setInchLists. At 1080 x 2340,
        // density 3: 2340 - 166 - 253 - 615 = 1306.
        this.MaxHeight = BaseApplication.height - (this.MaxInchWidth * 3 / 16) - ((BaseApplication.width * 264) / 1125) - (int) DisplayUtils.dp2px(this, 205);

        photoProcessing = PhotoProcessing.getInstance(this);

        // Reset starts disabled because there is nothing to undo yet.
        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);

        setPhotoPath();
    }

    private void setPhotoPath() {
        // Folders are created here before any callback writes into them; back() deletes the same
        // static PathConfig folders.
        idphotoName = KeyUtils.getCode();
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

        PathConfig.mattingCropPath = BaseApplication.AppPath + "/matting/crop/";
        if (!FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
            FileUtils.makeFolders(PathConfig.mattingCropPath);
        }

        PathConfig.mattingCropWatermarkPath = BaseApplication.AppPath + "/matting/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingCropWatermarkPath);
        }
    }

    @Override
    public void setDatas() {
        // Tiles are built before the photo loads, so a size can be picked while Glide is still
        // working.
        setInchLists(false);
        loadIdphoto(photoPath);
    }

    private void loadIdphoto(String path) {
        // With an empty or missing path nothing loads and originalBitmap stays null, so flip and
        // tile taps start no crop.
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            return;
        }
        // Memory and disk caches are skipped so the bitmap always comes from the current file.
        Glide.with(this)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(path)
                .into(new ImageViewTarget<Bitmap>(ivIdphoto) {

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Message 1001 shows msg.obj as a toast 50 ms later.
                        msg = new Message();
                        msg.what = 1001;
                        msg.obj = "照片已损坏!";
                        handler.sendMessageDelayed(msg, 50);
                    }

                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        if (resource != null) {
                            // originalBitmap is stored before analysis starts, so any crop
                            // triggered by the face result finds the source; the preview first
                            // shows the uncropped photo.
                            originalBitmap = resource;
                            photoProcessing.analyzerFace(originalBitmap);
                            wCutBitmap = resource;
                            setIdphoto();
                        }
                    }
                });
    }

    /**
     * Fits the preview into MaxWidth by MaxHeight with the bitmap's aspect ratio, centered in its
     * parent.
     */
    private void setIdphoto() {
        if (wCutBitmap == null) {
            return;
        }
        int width = MaxWidth;
        // Example: MaxWidth 984 and a 600 x 800 bitmap give height 1312.
        int height = width * wCutBitmap.getHeight() / wCutBitmap.getWidth();
        // With MaxHeight 1306 the height is clamped and width becomes 1306 * 600 / 800 = 979 after
        // integer division.
        if (height > MaxHeight) {
            height = MaxHeight;
            width = height * wCutBitmap.getWidth() / wCutBitmap.getHeight();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivIdphoto.setLayoutParams(params);

        ivIdphoto.setImageBitmap(wCutBitmap);
    }

    private void setInchLists(boolean istest) {
        // istest is negated into the first argument; setDatas passes false, so this asks with
        // true.
        listIdphotos = daoManager.getIdphotoLists(!istest, null);

        // An empty size list leaves listInchItemViews null and no tiles are shown.
        if (listIdphotos == null || listIdphotos.size() == 0) {
            return;
        }
        int size = listIdphotos.size();

        // Four tiles fit in MaxInchWidth; at 888 px each is 222 wide and 166 high.
        int width = MaxInchWidth / 4;
        int height = width * 3 / 4;
        int spacing = (int) DisplayUtils.dp2px(this, 9);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(width, height);
        mainParams.setMargins(0, 0, spacing, 0);

        RelativeLayout.LayoutParams itemViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        listInchItemViews = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setBackgroundResource(R.drawable.beauty_bg);
            // The last tile gets a new params object with a 17 dp right margin; earlier tiles
            // share mainParams, so mutating it would change their 9 dp margin too.
            if (i == size - 1) {
                mainParams = new LinearLayout.LayoutParams(width, height);
                mainParams.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 17), 0);
            }
            relativeLayout.setLayoutParams(mainParams);

            System.out.println("======================123123");

            InchItemView inchItemView = new InchItemView(this, null);
            inchItemView.setName(listIdphotos.get(i).getName());
            inchItemView.setDesc(listIdphotos.get(i).getPWidth() + "×" + listIdphotos.get(i).getPHeight() + "px");

            inchItemView.setLayoutParams(itemViewParams);
            relativeLayout.addView(inchItemView);

            listInchItemViews.add(inchItemView);

            // handleClick parses this tag back into the list index.
            relativeLayout.setTag("inch:" + i);
            relativeLayout.setOnClickListener(this);
            llInchs.addView(relativeLayout);
        }
    }

    @Override
    public void setListener() {
        tvReset.setOnClickListener(this);
        tvFlip.setOnClickListener(this);

        // Back arrow, back key and the dialogs all end in onBack or back.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        rightBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    public void onRightClick() {
        // Saving needs a chosen size; otherwise only a toast appears.
        if (selectIndex < 0) {
            sendFailMsg("请选择裁剪尺寸");
            return;
        }
        goSave();
    }

    private void goSave() {
        // The crop files are written (isWriteSave is set at the end of onPeopleCrop's thread), so
        // the save screen opens with the size id, source path, file name and type 1; 1002 closes
        // the loading title three seconds later.
        if (isWriteSave && cutBitmap != null) {
            intent = new Intent(idPhotoCropActivity.this, IdphotoSavePrintActivity.class);
            intent.putExtra("id", listIdphotos.get(selectIndex).getId());
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", idphotoName);
            intent.putExtra("type", 1);
            Jump(intent);
            handler.sendEmptyMessageDelayed(1002, 3000);
        } else {
            // Otherwise the crop is redone with isSave set; onPeopleCrop's thread calls goSave
            // again once the files exist.
            isSave = true;
            showLoadingTitle("保存中...");
            isWriteSave = false;
            if (face != null) {
                isAnalyCrop = false;
                photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
            } else {
                isAnalyCrop = true;
                photoProcessing.analyzerFace(originalBitmap);
            }
        }
    }

    private Message msg;

    /**
     * Built on the looper of the thread that constructs the activity, the main thread, so
     * background threads post UI work through it. 1001 shows a toast, 1002 closes the loading
     * title, CROP_SUCCESS shows wCutBitmap.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://失败
                    ToastUtils.show(idPhotoCropActivity.this, msg.obj.toString());
                    break;
                case 1002://保存完成
                    disMissTitleLoading();
                    break;
                // Clearing isAnalyCrop here means later failures no longer end a loading title for
                // this crop.
                case CROP_SUCCESS: //制作成功
                    isAnalyCrop = false;
                    disMissTitleLoading();
                    setIdphoto();
                    break;
                default:
                    break;
            }
        }

    };


    public void onBack() {
        // Once a size is chosen, leaving needs confirmation; otherwise the screen closes at once.
        if (selectIndex >= 0) {
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要放弃当前操作吗？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            back();
                        }
                    }, null)
                    .show();
        } else {
            back();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled, so one dialog appears.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回按钮
     */
    private void back() {
        //线程删除缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes every working folder, including the face JSON, on a separate thread;
                // finish() does not wait for it, and any exception ends the deletion silently.
                try {
                    FileUtils.deleteFile(new File(PathConfig.photoPath), true);
                    FileUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    FileUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);

                    FileUtils.deleteFile(new File(PathConfig.mattingCropPath), true);
                    FileUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);

                    FileUtils.deleteFile(new File(PathConfig.facePath), true);
                } catch (Exception e) {

                }
            }
        }).start();
        finish();
    }

    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean success) {
        // Analysis failure shows a toast; more than one face or a null list opens a dialog whose
        // confirm leaves the screen.
        if (success) {
            if (faces != null) {
                if (faces.size() > 1) {
                    handleScanFail(getString(R.string.over_face));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The first face is kept and serialized with Gson to
                                // facePath/<name>.json, replacing the previous file.
                                face = faces.get(0);
                                //存储特征点
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                Gson gson = new Gson();
                                String faceJson = gson.toJson(face);
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json", faceJson, false);

                                // Only a crop that waited for analysis continues here; the
                                // analysis started after loading just stores the face.
                                if (isAnalyCrop) {
                                    if (selectIndex >= 0) {
                                        isWriteSave = false;
                                        photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(), listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            } else {
                handleScanFail(getString(R.string.no_face));
            }
        } else {
            sendFailMsg(getString(R.string.fail_face));
        }
    }

    private boolean isSave = false;

    private void handleScanFail(String failDesc) {
        // A pending save or waiting crop gets its loading title closed, then the dialog's confirm
        // calls back().
        if (isSave || isAnalyCrop) {
            handler.sendEmptyMessage(1002);
            isSave = false;
        }
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, failDesc, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        back();
                    }
                }, true)
                .show();
    }

    private void sendFailMsg(String failDesc) {
        // Ends a pending save, or a size or flip crop that waited for the face: closes the loading
        // title and clears isSave, so a later crop does not jump to the save screen.
        if (isSave || isAnalyCrop) {
            handler.sendEmptyMessage(1002);
            isSave = false;
        }
        // The toast is posted 50 ms after the 1002 message, so the loading title closes first.
        msg = new Message();
        msg.what = 1001;
        msg.obj = failDesc;
        handler.sendMessageDelayed(msg, 50);
    }

    @Override
    public void onPeopleMatting(MLImageSegmentation mlImageSegmentation, boolean success) {
        // Only a successful segmentation with a foreground is saved; any other result is ignored.
        if (success && mlImageSegmentation != null && mlImageSegmentation.getForeground() != null) {
            setMatting(mlImageSegmentation.getForeground());
        }
    }

    /**
     * Message code for a finished crop, distinct from 1001 and 1002 in the handler.
     */
    private static final int CROP_SUCCESS = 20001;

    /**
     * 当前裁剪好的图片
     */
    private Bitmap wCutBitmap;

    /**
     * Writes the segmented foreground to the crop folder and a watermarked copy to wcrop, each
     * replacing the file of the same name, on a separate thread.
     */
    private void setMatting(Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingCropPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingCropPath + idphotoName + ".png", bitmap);

                    if (FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png");
                    }

                    // Uses the watermark height from the last onPeopleCrop; a null result leaves
                    // only the plain PNG.
                    Bitmap wBitmap = ImageUtils.toWatermark(bitmap, getString(R.string.watermark), watermarkH);
                    if (wBitmap != null) {
                        ImageUtils.writeFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png", wBitmap);
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * True only after onPeopleCrop's thread has written both PNGs and started matting; every new
     * crop clears it first.
     */
    private boolean isWriteSave = false;

    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap wBitmap, int w, int h, int watermarkH, int faceTop, boolean success) {
        // A failed crop or a null bitmap ends any pending save or waiting crop with a toast.
        if (success) {
            if (bitmap != null) {
                this.watermarkH = watermarkH;
                // The preview shows the watermarked crop when there is one, else a mutable copy,
                // so wCutBitmap never shares cutBitmap's object.
                wCutBitmap = wBitmap != null ? wBitmap : bitmap.copy(bitmap.getConfig(), true);
                cutBitmap = bitmap;
                // During a save the preview is refreshed by the delayed goSave below; otherwise it
                // refreshes now, or after 300 ms when the crop waited for analysis.
                if (!isSave)
                    if (isAnalyCrop) {
                        handler.sendEmptyMessageDelayed(CROP_SUCCESS, 300);
                    } else
                        handler.sendEmptyMessage(CROP_SUCCESS);
                //线程写本地文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //删除之前裁剪图片
                            if (FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingPath + idphotoName + ".png");
                            }
                            if (FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
                            }

                            if (wBitmap != null)
                                ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", wBitmap);

                            ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", bitmap);

                            // Matting starts only after both PNGs are written; its foreground
                            // arrives in onPeopleMatting.
                            photoProcessing.mattingPeople(bitmap);

                            isWriteSave = true;

                            // A save that started crop while no cut image existed ends here.
                            // isSave is cleared before goSave runs again, so that call takes the
                            // jump branch now that isWriteSave is true and cutBitmap is set,
                            // instead of starting another crop.
                            // A second crop that was pending (a size tapped just before save)
                            // finds isSave cleared, so the save screen opens once.
                            if (isSave) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isSave is checked again because a failure inside the 400
                                        // ms may already have ended the save.
                                        if (!isSave) return;
                                        isSave = false;
                                        goSave();
                                        handler.sendEmptyMessage(CROP_SUCCESS);
                                    }
                                }, 400);
                            }
                        } catch (Exception e) {

                        }
                    }
                }).start();
            } else {
                sendFailMsg(getString(R.string.fail_matting));
            }
        } else {
            sendFailMsg(getString(R.string.fail_matting));
        }
    }

    @Override
    public void onAppropriate(boolean isFull) {
        // The crop did not fit the chosen size. Any pending save or waiting crop ends before the
        // failure toast.
        if (isSave || isAnalyCrop) {
            isSave = false;
            handler.sendEmptyMessage(1002);
        }
        // The 1002 message is sent before sendFailMsg, which finds isSave already cleared and only
        // queues the toast.
        sendFailMsg(getString(R.string.appropriate_fail));
    }
}
