/*
 * Shows the detail page for one stored ID photo spec and lets the user bring in a picture for it
 * from the album or from a camera screen. initDatas loads the spec by its id extra from
 * DaoManager, and setDatas fills the header and a strategy banner. Colors or strategies missing
 * locally are fetched through sendParams, and onSuccess hands each response to a Handler that
 * stores it and redraws. A click sets permissionType and asks for permissions, and onPermission
 * opens the picker or the camera. onActivityResult then passes the chosen file to goDetectionScan,
 * which copies it into the photo folder and opens DetectionScanActivity.
 */
package com.telririx.threeidphoto.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.IdphotoColorListsBean;
import com.telririx.bklib.bean.IdphotoStrategyBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UriUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.adapter.StrategyAdapter;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.engine.GlideEngine;
import com.telririx.threeidphoto.engine.PictureSelectorEngineImp;
import com.telririx.threeidphoto.indicator.StrategyIndicator;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.view.RadisView;
import com.youth.banner.Banner;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * Implements IApp so the picture selector library can ask this activity for a context and a
 * selector engine once initPicture registers it.
 */
public class ceshishopInfo extends BaseActivity implements IApp {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.infoTitle)
    TextView infoTitle;
    @BindView(R.id.ePhoto)
    ImageView ephotoImg;
    @BindView(R.id.ivTypesetting)
    ImageView typeSettingImg;
    @BindView(R.id.inchTitleDetail)
    TextView inchDetail;
    @BindView(R.id.pxTitleDetail)
    TextView pxDetail;
    @BindView(R.id.rpTitleDetail)
    TextView rpDetail;
    @BindView(R.id.llBgs)
    LinearLayout llBgs;
    @BindView(R.id.tvFileSize)
    TextView fileSizeText;
    @BindView(R.id.bannerStrategy)
    Banner bannerStrategy;
    @BindView(R.id.indicator)
    StrategyIndicator indicator;
    @BindView(R.id.rlAlbumSelect)
    RelativeLayout rlAlbumSelect;
    @BindView(R.id.rlAlbumCamera)
    RelativeLayout rlAlbumCamera;
    private StrategyAdapter strategyAdapter;

    /**
     * Message codes set by onSuccess and switched on in the handler, telling a color list response
     * from a strategy response.
     */
    private static final int IDPHOTO_COLOR_LISTS = 20001;
    private static final int IDPHOTO_STRATEGY = 20002;

    private IdphotoStrategyBean idphotoStrategyBean;
    private IdphotoColorListsBean idphotoColorListsBean;
    private List<IdphotoColor> idphotoColors;

    private Message msg;

    private DaoManager daoManager;
    private Idphoto idphoto;
    /**
     * Database key of the spec, read from the id extra. It is 0 when the extra is absent, and it
     * is passed on to DetectionScanActivity.
     */
    private long id;
    //标识返回
    private int backType;

    /**
     * Request codes passed with the camera and album launches and matched in onActivityResult to
     * pick the camera or album branch.
     */
    private static final int IDPHOTO_CAMERA = 30000;
    private static final int IDPHOTO_ALBUM = 30001;
    private List<LocalMedia> selectList = new ArrayList<>();
    private String photoPath;
    private String cameraPath;
    /**
     * Set once in setPhotoPath with a timestamped name, so every album pick on this screen reuses
     * the same scratch file, which is deleted before each copy.
     */
    private String albumPath;

    /**
     * permissionType records which button asked, because onPermission receives only the result: 2
     * for the album with storage permissions, 1 for the camera.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlbumSelect:
                permissionType = 2;
                launchPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            case R.id.rlAlbumCamera:
                permissionType = 1;
                launchPermissions(new String[]{Manifest.permission.CAMERA});
                break;
        }
    }

    /**
     * The branch depends only on permissionType. The spec name goes to the camera screen only when
     * a spec was found for the id.
     */
    @Override
    protected void onPermission(Boolean isAllSuc) {
        if (permissionType == 1) {
            intent = new Intent(this, idPhotoCustomCameraActivity.class);
            if (idphoto != null) intent.putExtra("name", idphoto.getName());
            Jump(intent, IDPHOTO_CAMERA);
        } else if (permissionType == 2) {
            goToAlbum();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_photo_info);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xff121420);
    }

    private PictureSelectorUIStyle uiStyle;

    /**
     * Must run before setDatas, which reads idphoto and daoManager set here.
     */
    @Override
    public void initDatas() {
        Intent intent = getIntent();
        id = intent.getLongExtra("id", 0L);
        navTitle.setText(intent.getStringExtra("name"));
        backType = intent.getIntExtra("backType", 0);
        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);
        setPhotoPath();
        initPicture();
    }

    /**
     * Creates the album and original-photo folders under BaseApplication.AppPath when absent, and
     * builds the album scratch file name from the current time. PathConfig.photoPath is a shared
     * static, so other screens see the folder set here.
     */
    private void setPhotoPath() {
        albumPath = BaseApplication.AppPath + "/album/";
        if (!FileUtils.isFolderExist(albumPath)) FileUtils.makeFolders(albumPath);
        albumPath += "IMG_" + DateUtils.getCurrentTime(true) + ".jpeg";
        PathConfig.photoPath = BaseApplication.AppPath + "/photo/original/";
        if (!FileUtils.isFolderExist(PathConfig.photoPath))
            FileUtils.makeFolders(PathConfig.photoPath);
    }

    /**
     * Registers this activity with PictureAppMaster and builds the picker style. goToAlbum passes
     * uiStyle, so this must run before any album launch.
     */
    private void initPicture() {
        PictureAppMaster.getInstance().setApp(this);
        uiStyle = PictureSelectorUIStyle.ofSelectTotalStyle();
        uiStyle.picture_statusBarBackgroundColor = ContextCompat.getColor(this, R.color.pic_select_title);// 状态栏背景色
        uiStyle.picture_container_backgroundColor = Color.parseColor("#FFFFFF");// 相册/图片列表整体背景色
        uiStyle.picture_navBarColor = ContextCompat.getColor(this, R.color.theme_blue);// 系统导航栏背色
        uiStyle.picture_top_titleBarBackgroundColor = ContextCompat.getColor(this, R.color.pic_select_title); // 标题栏背景色
        uiStyle.picture_top_titleRightTextColor = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};// 标题栏右侧文字颜色(完成和预览)
        uiStyle.picture_top_titleTextColor = Color.parseColor("#FFFFFF"); // 标题栏文字颜色
        uiStyle.picture_top_leftBack = R.drawable.picture_icon_back;  // 标题栏左侧返回按钮
        uiStyle.picture_top_titleArrowUpDrawable = R.drawable.picture_icon_arrow_up;  // 标题栏上下箭头
        uiStyle.picture_top_titleArrowDownDrawable = R.drawable.picture_icon_arrow_down;  // 标题栏上下箭头
        uiStyle.picture_album_checkDotStyle = R.drawable.picture_oval;// 相册列表勾选圆点样式
        uiStyle.picture_check_style = R.drawable.picture_checkbox_blue_selector;
        uiStyle.picture_bottom_previewTextColor = new int[]{Color.parseColor("#9b9b9b"), Color.parseColor("#1977ff")};// 底部预览文字颜色(预览)
        uiStyle.picture_bottom_completeTextColor = new int[]{Color.parseColor("#9b9b9b"), Color.parseColor("#1977ff")};

    }

    @Override
    public void setDatas() {
        setHeaderViewInfo();
        // The banner is the screen width less 64dp wide, and its height keeps a 448:946 ratio. The
        // multiplication comes first, so integer division truncates only once: a 946px wide banner
        // gets 946*448/946 = 448px.
        int bannerWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 64);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bannerWidth, bannerWidth * 448 / 946);
        params.setMargins((int) DisplayUtils.dp2px(this, 16), 0, (int) DisplayUtils.dp2px(this, 16), 0);
        bannerStrategy.setLayoutParams(params);
        // Uses the strategies already held in UserContact.listStrategys when that list is
        // non-empty. Otherwise it requests them, and the banner is built when the response reaches
        // the handler.
        if (UserContact.listStrategys != null && UserContact.listStrategys.size() != 0)
            setIdphotoStrategys();
        else getIdphotoStrategys();
    }

    @Override
    public void setListener() {
        rlAlbumSelect.setOnClickListener(this);
        rlAlbumCamera.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backType comes from the intent extra and defaults to 0, which just closes this
                // screen; any other value opens MainActivity instead.
                if (backType == 0) finish();
                else Jump(MainActivity.class);
            }
        });
    }


    /**
     * Does nothing when no spec was found for the id. Each support icon shows the no-support image
     * for 0 and the yes-support image for any other value.
     */
    private void setHeaderViewInfo() {
        if (idphoto != null) {
            infoTitle.setText(idphoto.getName());
            inchDetail.setText(idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
            pxDetail.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px");
            rpDetail.setText(idphoto.getDpi() + "dpi");
            ephotoImg.setImageResource(idphoto.getEphoto() == 0 ? R.mipmap.icon_no_support : R.mipmap.icon_yes_support);
            typeSettingImg.setImageResource(idphoto.getTypesetting() == 0 ? R.mipmap.icon_no_support : R.mipmap.icon_yes_support);
            fileSizeText.setText(idphoto.getFileSize());
            // Checks whether any colors are stored locally at all. If none are, it fetches the
            // list, and the handler stores it and then draws the swatches.
            idphotoColors = daoManager.getIdphotoColorLists(null);
            if (idphotoColors != null && idphotoColors.size() != 0) setBgColorView();
            else getColorLists();
        }
    }


    /**
     * Builds the banner from the static strategy list and ties it to this activity's lifecycle;
     * tapping an item only logs its position.
     */
    private void setIdphotoStrategys() {
        strategyAdapter = new StrategyAdapter(UserContact.listStrategys, this);
        bannerStrategy.setAdapter(strategyAdapter).addBannerLifecycleObserver(this)
                .setOnBannerListener((data, position) ->
                        Log.e("setOnBannerListener：", position + ""));
        bannerStrategy.setIndicator(indicator, false);
        bannerStrategy.setIndicatorSelectedWidth(BannerUtils.dp2px(15));
    }

    /**
     * Both requests use tag 0, so onSuccess tells the responses apart by the body's class, not by
     * the tag.
     */
    private void getIdphotoStrategys() {
        sendParams(apiAskService.idphotoStrategys(), 0);
    }

    private void getColorLists() {
        sendParams(apiAskService.idphotoColorLists(), 0);
    }

    /**
     * bgColor holds comma-separated cloud ids: for example "3,7" gives ["3","7"], and these are
     * looked up in the database. One rounded 13dp square swatch is added to llBgs for each color
     * found, with 3dp side margins and 1dp top and bottom margins.
     */
    private void setBgColorView() {
        if (idphoto != null && !StringUtils.isEmpty(idphoto.getBgColor())) {
            String[] colorIds = idphoto.getBgColor().split(",");
            if (colorIds != null && colorIds.length > 0) {
                List<String> colorList = Arrays.asList(colorIds);
                if (colorList != null && colorList.size() > 0) {
                    idphotoColors = daoManager.getIdphotoColorByCloudIDs(colorList);
                    if (idphotoColors != null) {
                        int size = idphotoColors.size();
                        // A single params object is shared by every swatch.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(this, 13), (int) DisplayUtils.dp2px(this, 13));
                        params.setMargins((int) DisplayUtils.dp2px(this, 3), (int) DisplayUtils.dp2px(this, 1), (int) DisplayUtils.dp2px(this, 3), (int) DisplayUtils.dp2px(this, 1));
                        for (int i = 0; i < size; i++) {
                            RadisView bgColorView = new RadisView(this);
                            bgColorView.setLayoutParams(params);
                            // Color.parseColor throws IllegalArgumentException if a stored value
                            // is not a color string it can parse.
                            bgColorView.setBackgroundColor(Color.parseColor(idphotoColors.get(i).getVal()));
                            bgColorView.setRadis(2);
                            llBgs.addView(bgColorView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the looper of the thread that constructs the activity. onSuccess posts every
     * response here, so the database writes and view updates run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IDPHOTO_COLOR_LISTS:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    // A response counts only with state code 0 and non-null data. The colors are
                    // then written to the database before setBgColorView looks them up by id.
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0 && idphotoColorListsBean.getData() != null) {
                        daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                        setBgColorView();
                    }
                    break;
                case IDPHOTO_STRATEGY:
                    idphotoStrategyBean = (IdphotoStrategyBean) msg.obj;
                    // Saves the whole bean as JSON through SharedUtils and puts its data in the
                    // static UserContact.listStrategys, so a later setDatas skips the request.
                    if (idphotoStrategyBean != null && idphotoStrategyBean.getStateCode() == 0 && idphotoStrategyBean.getData() != null) {
                        SharedUtils.setStrategy(ceshishopInfo.this, new Gson().toJson(idphotoStrategyBean));
                        UserContact.listStrategys = idphotoStrategyBean.getData();
                        setIdphotoStrategys();
                    }
                    break;
            }
        }
    };

    /**
     * Tags the message by the runtime class of the body. A body of neither class leaves what at 0,
     * which matches no case in the handler.
     */
    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof IdphotoColorListsBean) msg.what = IDPHOTO_COLOR_LISTS;
        else if (response.body() instanceof IdphotoStrategyBean) msg.what = IDPHOTO_STRATEGY;
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Opens the picker for images only, in single selection, without camera, crop or compression.
     * The selection comes back to onActivityResult under IDPHOTO_ALBUM.
     */
    public void goToAlbum() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(uiStyle) // 设置相册Activity方面样式
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle()) // 自定义相册启动退出动画
                .isUseCustomCamera(false) // 是否使用自定义相机
                .isPageStrategy(true) // 是否开启分页策略
                .setRecyclerAnimationMode(-1) //列表动画效果
                .maxSelectNum(5)
                .minSelectNum(1)
                .maxVideoSelectNum(1)
                .imageSpanCount(3)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(false)
                .isDisplayOriginalSize(true)
                .isEditorImage(false)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(false)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true)
                .isCamera(false)
                .isZoomAnim(true)
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4")
                .setCameraAudioFormat(".amr")
                .isEnableCrop(false)
                .isCompress(false)
                .synOrAsy(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .isCropDragSmoothToCenter(true)
                .circleDimmedLayer(false)
                .minimumCompressSize(1000)
                .forResult(IDPHOTO_ALBUM);//结果回调onActivityResult code
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker or camera leaves the screen
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case IDPHOTO_ALBUM://相册
                    selectList = PictureSelector.obtainMultipleResult(data);
                    setAlbumPhoto();
                    break;
                case IDPHOTO_CAMERA://拍照
                    setCameraPhoto(data);
                    break;
            }
        }
    }

    /**
     * Deletes any earlier scratch copy first, so a failed copy cannot leave an old image at
     * albumPath for goDetectionScan to use.
     */
    public void setAlbumPhoto() {
        if (FileUtils.isFileExist(albumPath)) FileUtils.deleteFile(albumPath);
        if (null != selectList && selectList.size() > 0) {
            for (LocalMedia media : selectList) {
                String photoPath = media.getPath();
                if (!StringUtils.isEmpty(photoPath)) {
                    if (photoPath.startsWith("content://"))
                        photoPath = UriUtils.getFileAbsolutePath(this, Uri.parse(photoPath));
                    if (!StringUtils.isEmpty(photoPath)) FileUtils.copyFile(photoPath, albumPath);
                }
            }
        }
        // Runs even when nothing was copied; goDetectionScan then finds no file and shows its
        // toast.
        goDetectionScan(albumPath);
    }

    /**
     * The camera screen returns its file path in the cameraPath extra. A null intent ends here
     * without any message.
     */
    private void setCameraPhoto(Intent data) {
        if (data == null) return;
        cameraPath = data.getStringExtra("cameraPath");
        goDetectionScan(cameraPath);
    }

    /**
     * An empty path or a missing file shows a toast and stops. Otherwise the file is copied to a
     * new timestamped name under PathConfig.photoPath, and the source is deleted only if that copy
     * succeeded. DetectionScanActivity then gets the spec id and the new path.
     */
    private void goDetectionScan(String path) {
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            ToastUtils.show(this, "照片已损坏！");
            return;
        }
        photoPath = PathConfig.photoPath + "IMG_" + DateUtils.getCurrentTime(true) + ".jpeg";
        if (FileUtils.copyFile(path, photoPath)) FileUtils.deleteFile(path);
        intent = new Intent(this, DetectionScanActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", photoPath);
        Jump(intent);
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    /**
     * Called by the picture selector library through IApp; each call makes a new engine object.
     */
    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        return new PictureSelectorEngineImp();
    }
}
