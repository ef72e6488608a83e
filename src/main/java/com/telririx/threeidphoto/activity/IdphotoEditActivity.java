/*
 * Edits a matted ID photo before it is saved. The photo is shown over a selectable background
 * colour inside a crop border, and the user can apply whitening, face slimming, skin smoothing and
 * eye enlarging. Colours come from the local database, or from a server request whose result is
 * stored and then turned into swatches. Swatches lead to loadIdphoto, which loads the
 * unwatermarked image into originalBitmap. setIdphoto then waits for the crop border to be
 * measured, lays out the views and starts face analysis, and onFaceAnalyzer fills the contour and
 * eye points the slim and eye effects need. Beauty levels live as integer tags on the four option
 * views. setBeautyWay rebuilds the result on one worker thread and posts it back through handler,
 * goSaveBeauty writes the result files on a background thread, and the save button reaches
 * goSavePrint through a SAVE_PRINT_IDPHOTO message.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceShape;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.IdphotoColorListsBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.BeautyConfig;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.view.CropBorderView;
import com.telririx.threeidphoto.view.RadisView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * Of the four OnFaceListener callbacks, only onFaceAnalyzer does any work here; the other three
 * have empty bodies.
 */
public class IdphotoEditActivity extends BaseActivity implements OnFaceListener {

    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvRightBtn)
    TextView rightBtnText;

    @BindView(R.id.ivIdphoto)
    ImageView ivIdphoto;
    @BindView(R.id.cropBorderView)
    CropBorderView cropBorderView;
    @BindView(R.id.rlIdphoto)
    RelativeLayout rlIdphoto;
    /**
     * The check-mark view on the selected colour swatch. setSelectColorBtn builds a new one on
     * each selection and removes the old one from its swatch.
     */
    private ImageView ivColorSelect;
    @BindView(R.id.llColor)
    LinearLayout llColor;
    @BindView(R.id.llColors)
    LinearLayout llColors;
    @BindView(R.id.rlColorBg)
    RelativeLayout rlColorBg;
    @BindView(R.id.tvColorBg)
    TextView tvColorBg;
    @BindView(R.id.rlBeauty)
    RelativeLayout rlBeauty;
    @BindView(R.id.tvBeauty)
    TextView tvBeauty;
    @BindView(R.id.llBeauty)
    LinearLayout llBeauty;
    @BindView(R.id.llBeautyOriginal)//原图
    LinearLayout llBeautyOriginal;
    @BindView(R.id.llBeautySkin)//美白
    LinearLayout llBeautySkin;
    @BindView(R.id.llBeautySlim)//瘦脸
    LinearLayout llBeautySlim;
    @BindView(R.id.llBeautySmooth)//磨皮
    LinearLayout llBeautySmooth;
    @BindView(R.id.llBeautyEye)//大眼
    LinearLayout llBeautyEye;
    @BindView(R.id.ivBeautyOriginal)//原图
    ImageView ivBeautyOriginal;
    @BindView(R.id.ivBeautySkin)//美白
    ImageView ivBeautySkin;
    @BindView(R.id.ivBeautySlim)//瘦脸
    ImageView ivBeautySlim;
    @BindView(R.id.ivBeautySmooth)//磨皮
    ImageView ivBeautySmooth;
    @BindView(R.id.ivBeautyEye)//大眼
    ImageView ivBeautyEye;

    @BindView(R.id.rlBeautyContainer)
    RelativeLayout rlBeautyContainer;
    @BindView(R.id.llAdjustBeauty)
    LinearLayout llAdjustBeauty;
    @BindView(R.id.rlBeautyBack)
    RelativeLayout rlBeautyBack;
    @BindView(R.id.tvBeautyName)
    TextView tvBeautyName;
    @BindView(R.id.tvBeautyNum)
    TextView tvBeautyNum;
    @BindView(R.id.seekBarBeauty)
    SeekBar seekBarBeauty;
    /**
     * The effect the seek bar currently adjusts; it is set in setBeautyStyle. While it is still 0
     * it matches no branch in setBeautyWay, so a run only re-applies the levels stored in the
     * tags.
     */
    private int beautyType = 0;

    // 美颜类型
    private static final int BEAUTY_SKIN = 10001;
    /**
     * These codes are only compared with beautyType, so their values matter only in that they
     * differ.
     */
    private static final int BEAUTY_SLIM = 10002;
    private static final int BEAUTY_SMOOTH = 10003;
    private static final int BEAUTY_EYE = 10004;

    /**
     * 数据库操作类
     */
    private DaoManager daoManager;

    private String idphotoName;
    private String photoPath;
    private Idphoto idphoto;
    /**
     * The record id comes from the intent and defaults to 0 when the extra is absent; idphoto
     * stays null if the database has no matching row.
     */
    private long id;

    /**
     * The currently highlighted tab label and its visible panel, swapped together by setSelected.
     */
    private TextView tvSelected;
    private View llSelected;
    /**
     * idphotoBitmap is decoded from the watermarked matting file and is what the view shows by
     * default; originalBitmap is the unwatermarked image loaded by Glide, and it feeds both face
     * analysis and every beauty run.
     */
    private Bitmap idphotoBitmap;
    private Bitmap originalBitmap;

    private PhotoProcessing photoProcessing;
    private BeautyProcessing beautyProcessing;

    /**
     * Width of one swatch: the screen width minus 106dp, split five ways. For example, a 1080 px
     * screen at density 3 gives (1080 - 318) / 5 = 152 px.
     */
    private int colorSize;
    private int bottomHeight = 0;

    private long defaultCloudId = 3;
    private int selectColorIndex = 0;
    /**
     * Index of the swatch that holds the check mark; -1 until one has been chosen.
     */
    private int beforeColorIndex = -1;
    /**
     * Stops the save button from starting a second save. It is cleared when SAVE_PRINT_IDPHOTO is
     * handled.
     */
    private boolean isSavePrint = false;//是否正在保存

    private IdphotoColorListsBean idphotoColorListsBean;
    /**
     * setDatas first loads the full local colour table into this list. setIdphotoColors then
     * replaces it with only the colours allowed for this record, and listColorBtns is filled so
     * that index i in one list matches index i in the other.
     */
    private List<IdphotoColor> listIdphotoColors;
    private List<RelativeLayout> listColorBtns;
    /**
     * The latest slider value. The UI thread writes it and the beauty worker reads it.
     */
    private int seekbarProgress = 0;

    /**
     * Reused holder for the last message built in this class. A fresh Message is created each time
     * before the field is assigned.
     */
    private Message msg;
    /**
     * Message codes for handler, in addition to the plain toast code 1001.
     */
    private static final int IDPHOTO_COLOR_LISTS = 20001;
    private static final int TEST_MAX_WIDTH_HEIGHT = 20002;
    private static final int SAVE_PRINT_IDPHOTO = 20003;

    private MLFace face;
    /**
     * Eye centres and eye bounding boxes in originalBitmap pixels, filled by setFacePoints and
     * used by magnifyEyes.
     */
    private Point lefteyepoint, righteyepoint;
    private float lefteyeleft, lefteyetop, lefteyeright, lefteyebottom;
    private float righteyeleft, righteyetop, righteyeright, righteyebottom;

    /**
     * Bound to the looper of the thread that constructs the activity. The Glide callbacks, the
     * network callback and the worker threads all return to the UI through this handler.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Plain toast; msg.obj must be non-null, because toString() is called on it.
                case 1001:
                    ToastUtils.show(IdphotoEditActivity.this, msg.obj.toString());
                    break;
                // The colour list is stored and the swatches are built only when stateCode is 0
                // and data is present; any other reply is silently dropped.
                case IDPHOTO_COLOR_LISTS:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    if (idphotoColorListsBean != null) {
                        if (idphotoColorListsBean.getStateCode() == 0
                                && idphotoColorListsBean.getData() != null) {
                            daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                            setIdphotoColors();
                        }
                    }
                    break;
                // Polls every 30 ms until the crop border reports a positive size, then lays out
                // the photo. Polling stops for good if the view is gone.
                case TEST_MAX_WIDTH_HEIGHT:
                    if (cropBorderView != null) {
                        if (cropBorderView.getMaxWidth() > 0
                                && cropBorderView.getMaxHeight() > 0) {
                            setIdphoto();
                        } else {
                            handler.sendEmptyMessageDelayed(TEST_MAX_WIDTH_HEIGHT, 30);
                        }
                    }
                    break;
                // Opens the save/print screen, then releases the save guard and the loading title.
                // The guard is released even when goSavePrint stops early on a bad colour id.
                case SAVE_PRINT_IDPHOTO:
                    goSavePrint();
                    isSavePrint = false;
                    disMissTitleLoading();
                    break;
            }
        }
    };

    @Override
    public void onAppropriate(boolean isGood) {

    }

    //人像抠图
    @Override
    public void onPeopleMatting(MLImageSegmentation result, boolean isSuccess) {

    }

    //人脸裁切
    @Override
    public void onPeopleCrop(Bitmap peopleBitmap, Bitmap faceBitmap, int left, int top, int right, int bottom, boolean isSucc) {

    }

    /**
     * Left and right halves of the face contour, rebuilt on each successful analysis and passed to
     * slimFace.
     */
    private List<MLPosition> leftfacePoints = null;
    private List<MLPosition> rightfacePoints = null;

    //获取人脸点
    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean isGood) {
        // Points are updated only for a good result with exactly one face; otherwise the previous
        // points, or null, stay in place.
        if (isGood) {
            if (faces != null && faces.size() == 1) {
                face = faces.get(0);
                if (face != null) {
                    // The watermark offset is the image height minus the face's y coordinate and
                    // its height. For example, a height of 1000, y of 300 and face height of 400
                    // give 300. Until a face is found, the default of 200 is used.
                    watermarkH = (int) (originalBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                    setFacePoints();
                }

            }
        }
    }

    //获取瘦脸脸型点
    private void setFacePoints() {
        // Splits the contour at size / 2, so with an odd count the extra point goes to the right
        // half. For example, 34 points give 17 per side, which passes the size > 16 check in
        // setBeautyWay.
        int i = 0;
        MLFaceShape faceShape = face.getFaceShape(MLFaceShape.TYPE_FACE);//获取脸型
        int size = faceShape.getPoints().size();
        //左边脸型
        if (leftfacePoints != null) {
            leftfacePoints.clear();
        }
        // A new list is allocated each time, so a beauty run already holding the old list keeps
        // iterating a separate object.
        leftfacePoints = new ArrayList<>();
        for (i = 0; i < (size) / 2; i++) {
            leftfacePoints.add(faceShape.getPoints().get(i));
        }
        //右边脸型
        if (rightfacePoints != null) {
            rightfacePoints.clear();
        }
        rightfacePoints = new ArrayList<>();
        for (i = (size) / 2; i < size; i++) {
            rightfacePoints.add(faceShape.getPoints().get(i));
        }

        //左眼
        MLFaceShape leftEyeShape = face.getFaceShape(MLFaceShape.TYPE_LEFT_EYE);
        // The bounding box is seeded with the first eye point and then widened by a min/max scan.
        // This requires the shape to have at least one point.
        lefteyeleft = leftEyeShape.getPoints().get(0).getX();
        lefteyetop = leftEyeShape.getPoints().get(0).getY();
        lefteyeright = leftEyeShape.getPoints().get(0).getX();
        lefteyebottom = leftEyeShape.getPoints().get(0).getY();

        for (i = 0; i < leftEyeShape.getPoints().size(); i++) {
            if (leftEyeShape.getPoints().get(i).getX() < lefteyeleft) {
                lefteyeleft = leftEyeShape.getPoints().get(i).getX();
            }
            if (leftEyeShape.getPoints().get(i).getX() > lefteyeright) {
                lefteyeright = leftEyeShape.getPoints().get(i).getX();
            }
            if (leftEyeShape.getPoints().get(i).getY() < lefteyetop) {
                lefteyetop = leftEyeShape.getPoints().get(i).getY();
            }
            if (leftEyeShape.getPoints().get(i).getY() > lefteyebottom) {
                lefteyebottom = leftEyeShape.getPoints().get(i).getY();
            }
        }
        // The centre is the midpoint of the box, truncated to int. For example, x spanning 100–140
        // and y spanning 200–220 gives (120, 210).
        lefteyepoint = new Point((int) ((lefteyeleft + lefteyeright) / 2), (int) ((lefteyetop + lefteyebottom) / 2));
        //右眼
        MLFaceShape rightEyeShape = face.getFaceShape(MLFaceShape.TYPE_RIGHT_EYE);
        righteyeleft = rightEyeShape.getPoints().get(0).getX();
        righteyetop = rightEyeShape.getPoints().get(0).getY();
        righteyeright = rightEyeShape.getPoints().get(0).getX();
        righteyebottom = rightEyeShape.getPoints().get(0).getY();

        for (i = 0; i < rightEyeShape.getPoints().size(); i++) {
            if (rightEyeShape.getPoints().get(i).getX() < righteyeleft) {
                righteyeleft = rightEyeShape.getPoints().get(i).getX();
            }
            if (rightEyeShape.getPoints().get(i).getX() > righteyeright) {
                righteyeright = rightEyeShape.getPoints().get(i).getX();
            }
            if (rightEyeShape.getPoints().get(i).getY() < righteyetop) {
                righteyetop = rightEyeShape.getPoints().get(i).getY();
            }
            if (rightEyeShape.getPoints().get(i).getY() > righteyebottom) {
                righteyebottom = rightEyeShape.getPoints().get(i).getY();
            }
        }
        // The right eye is handled the same way as the left; its box width later sets the enlarge
        // radius.
        righteyepoint = new Point((int) ((righteyeleft + righteyeright) / 2), (int) ((righteyetop + righteyebottom) / 2));
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_edit);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xff121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText("编辑");
        rightBtnText.setText("保存");

        // The three extras are passed on unchanged to the save/print screen in goSavePrint.
        id = getIntent().getLongExtra("id", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        idphotoName = getIntent().getStringExtra("idphotoName");

        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);

        // The swatch size is computed before setIdphotoColors uses it for the swatch layout
        // params.
        colorSize = (BaseApplication.width - (int) DisplayUtils.dp2px(this, 106)) / 5;
        bottomHeight = (int) DisplayUtils.dp2px(this, 143);

        photoProcessing = PhotoProcessing.getInstance(this);
        beautyProcessing = BeautyProcessing.getInstance();

        // Publishes the beauty output folders through static PathConfig fields and creates them if
        // missing. goSaveBeauty writes into these folders and back deletes them.
        setPhotoPath();

        // All four levels start at 0. setBeautyWay parses these tags as integers, so they have to
        // be set before any beauty run.
        setBeautyTag();

    }

    private void setPhotoPath() {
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
        // The colour panel is the tab that opens first; the beauty container stays hidden until
        // its tab is tapped.
        rlBeautyContainer.setVisibility(View.GONE);

        setSelected(tvColorBg, llColor);

        setFakeBoldText(tvBeauty);
        setFakeBoldText(tvColorBg);

        // The colour panel and both beauty panels share the 143dp height computed in initDatas.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        llColor.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams beautyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        llBeauty.setLayoutParams(beautyLayoutParams);
        llAdjustBeauty.setLayoutParams(beautyLayoutParams);

        // Without a database record, no colours are fetched and no photo is loaded.
        if (idphoto != null) {
            // An empty local colour table triggers a server request; its reply arrives through
            // onSuccess and IDPHOTO_COLOR_LISTS.
            listIdphotoColors = daoManager.getIdphotoColorLists(null);
            if (listIdphotoColors == null || listIdphotoColors.size() == 0) {
                getIdphotoColorLists();
            } else {
                setIdphotoColors();
            }

            // The crop border receives the record's four size values before the photo is sized
            // against its measured bounds.
            cropBorderView.setPMWidthAnfHeight(idphoto.getPWidth(), idphoto.getPHeight(),
                    idphoto.getMWidth(), idphoto.getMHeight());

        }

        setBeautyBtn();
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        rightBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSavePrint) return;
                isSavePrint = true;
                // If a beauty result exists but its file has not been written, the files are
                // written first and that thread posts the next step. Otherwise the save/print
                // screen opens after 350 ms.
                if ((beautyBitmap != null && !FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png"))
                        || (beautyWBitmap != null && !FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png"))) {
                    goSaveBeauty(true);
                } else {
                    handler.sendEmptyMessageDelayed(SAVE_PRINT_IDPHOTO, 350);
                }
            }
        });
        rlColorBg.setOnClickListener(this);
        rlBeauty.setOnClickListener(this);

        llBeautyOriginal.setOnClickListener(this);
        llBeautySkin.setOnClickListener(this);
        llBeautySlim.setOnClickListener(this);
        llBeautySmooth.setOnClickListener(this);
        llBeautyEye.setOnClickListener(this);
        rlBeautyBack.setOnClickListener(this);

        seekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Text update failures are swallowed; the progress value is still recorded.
                try {
                    tvBeautyNum.setText("+" + progress);
                } catch (Exception e) {
                }
                seekbarProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The effect is recomputed only when the finger is lifted, not on every progress
                // step.
                setBeautyWay();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBeautySkin://美白
                // Each option passes its own maximum and its stored level, so reopening an effect
                // restores its slider position.
                setBeautyStyle("美白", BeautyConfig.MAXSKIN, BEAUTY_SKIN, llBeautySkin.getTag());
                break;
            case R.id.llBeautySlim://瘦脸
                setBeautyStyle("瘦脸", BeautyConfig.MAXSLIM, BEAUTY_SLIM, llBeautySlim.getTag());
                break;
            case R.id.llBeautySmooth://磨皮
                setBeautyStyle("磨皮", BeautyConfig.MAXSMOOTH, BEAUTY_SMOOTH, llBeautySmooth.getTag());
                break;
            case R.id.llBeautyEye://大眼
                setBeautyStyle("大眼", BeautyConfig.MAXEYE, BEAUTY_EYE, llBeautyEye.getTag());
                break;
            case R.id.llBeautyOriginal://原图
                // Nothing happens until the unwatermarked image has loaded.
                if (originalBitmap != null) {
                    // Drops the beauty results and shows the unprocessed photo again. All stored
                    // levels are reset to 0, and the beauty files go, so saving keeps the original.
                    beautyBitmap = null;
                    beautyWBitmap = null;
                    ivIdphoto.setImageBitmap(idphotoBitmap);
                    setBeautyTag();
                    goSaveBeauty(false);
                }
                break;
            case R.id.rlColorBg:
                // Tapping the tab that is already open does nothing.
                if (llColor.getVisibility() == View.VISIBLE) {
                    return;
                }
                setSelected(tvColorBg, llColor);
                break;
            case R.id.rlBeauty:
                if (rlBeautyContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Entering the beauty tab always shows the option list, never the slider.
                llBeauty.setVisibility(View.VISIBLE);
                llAdjustBeauty.setVisibility(View.GONE);
                setSelected(tvBeauty, rlBeautyContainer);
                break;
            case R.id.rlBeautyBack:
                llAdjustBeauty.setVisibility(View.GONE);
                llBeauty.setVisibility(View.VISIBLE);
                break;
            default:
                // Colour swatches carry the tag "color:<index>", set in setIdphotoColors. Other
                // untagged views fall through harmlessly.
                String tag = (String) v.getTag();

                if (!StringUtils.isEmpty(tag)) {
                    String[] tags = tag.split(":");
                    if (tags != null && tags.length == 2 && tags[0].equals("color")) {
                        // The part after the colon is the swatch's list index, set when the
                        // swatches were built.
                        selectColorIndex = Integer.valueOf(tags[1]);
                        setSelectColorBtn();
                    }
                }
                break;
        }
    }

    /**
     * Keeps exactly one highlighted label and one visible panel. The previous label goes back to
     * grey and its panel is hidden.
     */
    private void setSelected(TextView v, View ll) {
        if (tvSelected != null) {
            tvSelected.setSelected(false);
            tvSelected.setTextColor(ContextCompat.getColor(this, R.color.textGray));
        }
        v.setSelected(true);
        v.setTextColor(ContextCompat.getColor(this, R.color.theme_dark_blue));
        tvSelected = v;

        if (llSelected != null) {
            llSelected.setVisibility(View.GONE);
        }
        ll.setVisibility(View.VISIBLE);
        llSelected = ll;
    }

    private void setBeautyTag() {
        llBeautySkin.setTag(0);
        llBeautySlim.setTag(0);
        llBeautySmooth.setTag(0);
        llBeautyEye.setTag(0);
    }

    private Bitmap beautyBitmap;
    private Bitmap beautyWBitmap;
    private static final ExecutorService BEAUTY_WORKER = Executors.newSingleThreadExecutor();

    /**
     * Opens the slider for one effect. The stored tag, for example Integer 30 read as "30",
     * becomes the start position; a missing or non-numeric tag gives 0. Calling setProgress does
     * not start a beauty run, since runs only start from onStopTrackingTouch.
     */
    private void setBeautyStyle(String name, int max, int type, Object value) {
        llAdjustBeauty.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(name)) {
            tvBeautyName.setText("调整" + name);
        }

        seekBarBeauty.setMax(max);
        String tag = "";
        if (value != null) {
            tag = value.toString();
        }
        System.out.println("tag====" + tag);
        if (!StringUtils.isEmpty(tag)) {
            try {
                seekbarProgress = Integer.valueOf(tag);
                System.out.println("seekbarProgress====" + seekbarProgress);
            } catch (Exception e) {
                seekbarProgress = 0;
            }
        } else {
            seekbarProgress = 0;
        }
        seekBarBeauty.setProgress(seekbarProgress);
        llBeauty.setVisibility(View.GONE);

        // beautyType is recorded last; the worker reads it on the next run.
        beautyType = type;
    }

    //设置选择的颜色
    private void setSelectColorBtn() {
        // Any failure in here, such as a null list or an unparsable colour, is swallowed. An index
        // beyond the list returns at once.
        try {
            if (selectColorIndex >= listIdphotoColors.size()) {
                return;
            }
            if (ivColorSelect != null) {
                // The check mark is removed from the previously selected swatch only if that index
                // is still valid for the current list.
                if (beforeColorIndex >= 0 && beforeColorIndex < listIdphotoColors.size()) {
                    listColorBtns.get(beforeColorIndex).removeView(ivColorSelect);
                }
            }

            ivColorSelect = new ImageView(this);
            ivColorSelect.setImageResource(R.mipmap.icon_color_selected);
            // The check mark is tinted theme_gary for cloud id 2 and white for every other colour.
            ivColorSelect.setImageTintList(ColorStateList.valueOf(IdphotoConfig.WHITECLOUDID
                    == listIdphotoColors.get(selectColorIndex).getCloudId() ?
                    ContextCompat.getColor(this, R.color.theme_gary) : Color.WHITE));
            RelativeLayout.LayoutParams lpColor = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            lpColor.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivColorSelect.setLayoutParams(lpColor);
            listColorBtns.get(selectColorIndex).addView(ivColorSelect);
            // The photo container takes the colour's val through Color.parseColor, which accepts
            // forms such as #RRGGBB.
            rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(selectColorIndex).getVal()));
            beforeColorIndex = selectColorIndex;
        } catch (Exception e) {
        }
    }

    private void ResumDatas() {
        goSaveBeauty(false);
    }

    private void setBeautyBtn() {
        // One params object, 55dp high with 11dp side margins, is shared by all five option icons.
        LinearLayout.LayoutParams lpColor = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(this, 55));
        lpColor.setMargins((int) DisplayUtils.dp2px(this, 11), 0, (int) DisplayUtils.dp2px(this, 11), 0);
        ivBeautyEye.setLayoutParams(lpColor);
        ivBeautyOriginal.setLayoutParams(lpColor);
        ivBeautySkin.setLayoutParams(lpColor);
        ivBeautySlim.setLayoutParams(lpColor);
        ivBeautySmooth.setLayoutParams(lpColor);
    }

    private void loadIdphoto() {
        // Both the unwatermarked and the watermarked matting files must exist; otherwise no photo
        // is loaded.
        if (!StringUtils.isEmpty(idphotoName)
                && !StringUtils.isEmpty(PathConfig.mattingWatermarkPath)
                && FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")
                && FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
            Glide.with(this)
                    .asBitmap()
                    .load(PathConfig.mattingPath + idphotoName + ".png")
                    .into(new ImageViewTarget<Bitmap>(ivIdphoto) {
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            // A load failure shows a toast after 200 ms through handler code 1001.
                            msg = new Message();
                            msg.what = 1001;
                            msg.obj = "照片已损坏!";
                            handler.sendMessageDelayed(msg, 200);
                        }

                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                originalBitmap = resource;
                                setIdphoto();
                            }
                        }
                    });
        }
    }

    private int watermarkH = 200;

    private void setIdphoto() {
        // The watermarked file is decoded again each time this runs, including on every poll
        // retry.
        idphotoBitmap = BitmapFactory.decodeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
        if (idphotoBitmap == null) {
            return;
        }

        if (cropBorderView != null) {
            // If the border has not been measured yet, the method defers itself through the 30 ms
            // poll and returns.
            if (cropBorderView.getMaxHeight() <= 0 || cropBorderView.getMaxWidth() <= 0) {
                handler.sendEmptyMessageDelayed(TEST_MAX_WIDTH_HEIGHT, 30);
                return;
            }
        }
        if (idphoto == null) {
            return;
        }
        // The photo is fitted to the border's width and then shrunk to its height, keeping the
        // record's aspect ratio. For example, maxWidth 900, maxHeight 1000, padding 100 and sizes
        // 295×413 give a width of 800 and a height of 1120. The height is then clamped to 900, so
        // the width becomes 900 × 295 / 413 = 642. Integer division truncates each step.
        int padding = (int) DisplayUtils.dp2px(this, 22) + cropBorderView.getPadding() * 2;
        int idW = cropBorderView.getMaxWidth() - padding;
        int idH = idW * idphoto.getPHeight() / idphoto.getPWidth();
        if (idH > cropBorderView.getMaxHeight() - padding) {
            idH = cropBorderView.getMaxHeight() - padding;
            idW = idH * idphoto.getPWidth() / idphoto.getPHeight();
        }
        RelativeLayout.LayoutParams idphotoP = new RelativeLayout.LayoutParams(idW, idH);
        idphotoP.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdphoto.setLayoutParams(idphotoP);

        if (listIdphotoColors != null && listIdphotoColors.size() > 0) {
            int size = listIdphotoColors.size();
            System.out.println("+++++++++++++++-" + size);
            for (int i = 0; i < size; i++) {
                if (listIdphotoColors.get(i).getCloudId() == defaultCloudId) {
                    break;
                }
            }
            // The first colour in the list is the one selected when the photo is laid out.
            selectColorIndex = 0;
            System.out.println("+++++++++++++++" + selectColorIndex);
            setSelectColorBtn();
        }

        // The border is the photo size plus the full padding, centred, so the frame surrounds the
        // photo on every side.
        RelativeLayout.LayoutParams lpBorder = new RelativeLayout.LayoutParams(idW + padding, idH + padding);
        lpBorder.addRule(RelativeLayout.CENTER_IN_PARENT);
        cropBorderView.setLayoutParams(lpBorder);

        // The image view is as wide as the photo area and as tall as the bitmap's aspect ratio
        // requires, anchored to the bottom. For example, a 600×900 bitmap at width 642 gets a
        // height of 963.
        RelativeLayout.LayoutParams lpFY = new RelativeLayout.LayoutParams(idW, idphotoBitmap.getHeight() * idW / idphotoBitmap.getWidth());
        lpFY.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpFY.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivIdphoto.setLayoutParams(lpFY);
        ivIdphoto.setImageBitmap(idphotoBitmap);

        // 分析人脸
        photoProcessing.analyzerFace(originalBitmap);
    }

    private void getIdphotoColorLists() {
        // Request tag 1; the reply is routed in onSuccess by the type of its body.
        sendParams(apiAskService.idphotoColorLists(), 1);
    }

    private void setIdphotoColors() {
        if (idphoto != null && !StringUtils.isEmpty(idphoto.getBgColor())) {
            // bgColor holds comma-separated cloud ids, for example "1,2,3". Only those colours are
            // looked up and shown, in the order the database returns them.
            String[] bgColor = idphoto.getBgColor().split(",");
            if (bgColor != null && bgColor.length > 0) {
                List<String> bgIds = Arrays.asList(bgColor);
                listColorBtns = new ArrayList<>();
                if (bgIds != null && bgIds.size() > 0) {
                    listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(bgIds);
                    if (listIdphotoColors != null) {
                        int size = listIdphotoColors.size();

                        RelativeLayout.LayoutParams rpColor = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rpColor.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // One margin set is shared by all swatches: 9dp on each side and colorSize
                        // square.
                        LinearLayout.LayoutParams lpColor = new LinearLayout.LayoutParams(colorSize, colorSize);
                        lpColor.setMargins((int) DisplayUtils.dp2px(this, 9), 0, (int) DisplayUtils.dp2px(this, 9), 0);
                        for (int i = 0; i < size; i++) {
                            RelativeLayout rlColor = new RelativeLayout(this);
                            rlColor.setLayoutParams(lpColor);
                            rlColor.setBackgroundResource(R.drawable.color_radis_bg);
                            RadisView colorView = new RadisView(this);
                            colorView.setLayoutParams(rpColor);
                            colorView.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));
                            colorView.setRadis(5);

                            rlColor.addView(colorView);
                            // This tag is how onClick's default branch maps a tap back to an index
                            // in listIdphotoColors.
                            rlColor.setTag("color:" + i);
                            rlColor.setOnClickListener(this);
                            listColorBtns.add(rlColor);
                            llColors.addView(rlColor);
                        }
                    }
                }
                // The photo is loaded even if the colour lookup returned nothing.
                loadIdphoto();
            }
        }
    }


    //设置美颜效果
    private void setBeautyWay() {
        // Recomputes every effect from a fresh copy of originalBitmap on the one beauty thread, so
        // levels replace each other instead of compounding, and runs never share a bitmap.
        BEAUTY_WORKER.execute(new Runnable() {
            @Override
            public void run() {

                // A run does nothing until the unwatermarked image has loaded.
                if (originalBitmap == null) return;
                try {
                    Bitmap beautyWBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    // Stored levels are read on the worker. Tag writes are posted to the UI
                    // thread, so the level being changed is taken from seekbarProgress rather than
                    // from its tag.
                    int skinProgress = Integer.valueOf(llBeautySkin.getTag().toString());
                    int slimProgress = Integer.valueOf(llBeautySlim.getTag().toString());
                    int smoothProgress = Integer.valueOf(llBeautySmooth.getTag().toString());
                    int eyeProgress = Integer.valueOf(llBeautyEye.getTag().toString());
                    System.out.println("llBeautySkin.getTag().toString()====" + llBeautySkin.getTag().toString());
                    System.out.println("1111skinProgress====" + skinProgress);
                    System.out.println("1111seekbarProgress====" + seekbarProgress);

                    // Only the effect being adjusted takes the slider value. Slim and eye store a
                    // new level only when face data exists; otherwise their old level stays.
                    if (beautyType == BEAUTY_SKIN) {//美白
                        System.out.println("skinProgress====" + skinProgress);
                        System.out.println("seekbarProgress====" + seekbarProgress);
                        skinProgress = seekbarProgress;
                        setBeautyTag(llBeautySkin, seekbarProgress);
                    } else if (beautyType == BEAUTY_SLIM) {//瘦脸
                        if ((leftfacePoints != null && leftfacePoints.size() > 16) && (rightfacePoints != null && rightfacePoints.size() > 16)) {
                            slimProgress = seekbarProgress;
                            setBeautyTag(llBeautySlim, seekbarProgress);
                        }
                    } else if (beautyType == BEAUTY_SMOOTH) {//磨皮
                        smoothProgress = seekbarProgress;
                        setBeautyTag(llBeautySmooth, seekbarProgress);
                    } else if (beautyType == BEAUTY_EYE) {//大眼
                        if (lefteyepoint != null && righteyepoint != null) {
                            eyeProgress = seekbarProgress;
                            setBeautyTag(llBeautyEye, seekbarProgress);
                        }
                    }
                    // Effects apply in a fixed order: whitening, slimming, smoothing, eyes.
                    // Whitening gets level / 10, so 30 becomes 3.0.
                    if (skinProgress > 0) {//美白
                        beautyProcessing.handleWhiteSkin(beautyWBitmap, skinProgress / 10f);
                    }

                    if (slimProgress > 0) {//瘦脸
                        if (leftfacePoints != null && leftfacePoints.size() > 16
                                && rightfacePoints != null && rightfacePoints.size() > 16) {
                            // A level above MAXSLIM is treated as 0 for this run only.
                            if (slimProgress > BeautyConfig.MAXSLIM) slimProgress = 0;
                            // slimFace and magnifyEyes return a new bitmap that replaces the
                            // working one. The return values of the whitening and smoothing calls
                            // are not used.
                            beautyWBitmap = photoProcessing.slimFace(beautyWBitmap, leftfacePoints, rightfacePoints, slimProgress);
                        }
                    }

                    if (smoothProgress > 0) {//磨皮
                        // Smoothing gets level × 10, so 5 becomes 50.
                        beautyProcessing.handleSmooth(beautyWBitmap, smoothProgress * 10f);
                    }

                    if (eyeProgress > 0) {//大眼
                        if (lefteyepoint != null && righteyepoint != null) {
                            // The eye radius is half the box width times 3, so a 40 px wide eye
                            // gives 60. The strength is level / 25, so 50 becomes 2.0.
                            beautyWBitmap = photoProcessing.magnifyEyes(beautyWBitmap, lefteyepoint, righteyepoint, (int) ((lefteyeright - lefteyeleft) / 2f * 3f), (int) ((righteyeright - righteyeleft) / 2f * 3f), eyeProgress / 25f);
                        }
                    }

                    if (beautyWBitmap != null) {
                        // beautyBitmap is the copy taken before the watermark; the field
                        // beautyWBitmap becomes the watermarked copy that is shown.
                        beautyBitmap = beautyWBitmap.copy(beautyWBitmap.getConfig(), true);
                        // The watermark is placed using watermarkH, the offset derived from the
                        // face box.
                        IdphotoEditActivity.this.beautyWBitmap = ImageUtils.toWatermark(beautyWBitmap, getString(R.string.watermark), watermarkH);
                        if (IdphotoEditActivity.this.beautyWBitmap != null) {
                            setBeautyBitmap();
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    private void setBeautyBitmap() {
        // Writing the files and updating the view are both started on the handler's thread.
        // goSaveBeauty(false) writes without going on to the next screen.
        handler.post(new Runnable() {
            @Override
            public void run() {
                goSaveBeauty(false);
                if (beautyWBitmap != null) {
                    ivIdphoto.setImageBitmap(beautyWBitmap);
                }
            }
        });
    }

    /**
     * The tag write is posted, so views are only touched on the handler's thread.
     */
    private void setBeautyTag(View v, int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (v != null) {
                    v.setTag(progress);
                }
            }
        });
    }

    private void back() {
        try {
            // Every working folder is deleted recursively. Any failure is swallowed so that finish
            // is still reached.
            FileUtils.deleteFile(new File(PathConfig.photoPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
            FileUtils.deleteFile(new File(PathConfig.facePath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
            FileUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);

        msg = new Message();
        // Only a colour-list body gets a code. Any other body is sent with what 0, which the
        // handler ignores.
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = IDPHOTO_COLOR_LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is intercepted; repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBack() {
        // The dialog cannot be dismissed by back or by an outside touch. Only the confirm button,
        // 放弃, discards the work through back.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒", "您确定要放弃当前证件照吗？",
                        "取消", "放弃",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                back();
                            }
                        }, null, false)
                .show();
    }

    /**
     * Existing beauty files are always deleted and then rewritten from the current bitmaps. If
     * both bitmaps are null, as after choosing 原图, the files are simply removed. With isGo set, a
     * loading title is shown first and the save/print step follows 100 ms after writing.
     */
    private void goSaveBeauty(boolean isGo) {
        if (isGo) {
            showLoadingTitle("");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png");
                    }
                    if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingBeautyPath + idphotoName + ".png");
                    }

                    if (beautyWBitmap != null) {
                        ImageUtils.writeFile(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png", beautyWBitmap);
                    }
                    if (beautyBitmap != null) {
                        ImageUtils.writeFile(PathConfig.mattingBeautyPath + idphotoName + ".png", beautyBitmap);
                    }
                    if (isGo) {
                        handler.sendEmptyMessageDelayed(SAVE_PRINT_IDPHOTO,100);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Passes the record, paths, type 0 and the selected colour's row id. A null or 0 row id shows
     * a toast and stays on this screen.
     */
    private void goSavePrint() {
        //跳转到保存打印页
        intent = new Intent(this, IdphotoSavePrintActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("idphotoName", idphotoName);
        intent.putExtra("type", 0);
        if (listIdphotoColors.get(selectColorIndex).getId() == null || listIdphotoColors.get(selectColorIndex).getId() == 0) {
            ToastUtils.show(this, "未知错误，请稍后重试");
            return;
        }
        intent.putExtra("colorId", listIdphotoColors.get(selectColorIndex).getId());
        Jump(intent);
    }
}
