/*
 * Shows the details of one ID-photo spec, loaded from the local database by the id in the
 * launching intent, and lets the user supply a photo from a custom camera screen or from the
 * PictureSelector gallery. Strategy banner data and background colours come from local storage
 * when present; otherwise they are fetched through the inherited sendParams. onSuccess hands each
 * response to the handler, which stores it and then redraws the banner or the colour swatches.
 * Whichever source supplies the photo, goDetectionScan copies it into the photo folder and opens
 * DetectionScanActivity with the id and the new path.
 */
package com.telririx.threeidphoto.activity;

import android.Manifest;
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
 * Implements IApp so the picture selector can ask this activity for its engine and its context;
 * getPictureSelectorEngine and getAppContext at the end answer those requests.
 */
public class photoInfoActivity extends BaseActivity implements IApp{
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

    /**
     * Database key of the spec being shown. It is 0 when the launching intent has no "id" extra,
     * and it is passed on unchanged to DetectionScanActivity.
     */
    private long id;

    /**
     * 拍摄或者拍摄照片保存路径
     */
    private String photoPath;

    /**
     * Null when no row matches id. The header, the colour swatches and the camera name extra each
     * check for this before use.
     */
    private Idphoto idphoto;
    private IdphotoColorListsBean idphotoColorListsBean;
    private IdphotoStrategyBean idphotoStrategyBean;
    private DaoManager daoManager;
    private List<IdphotoColor> idphotoColors;
    /**
     * onSuccess replaces this with a new Message for every response it forwards.
     */
    private Message msg;
    private StrategyAdapter strategyAdapter;
    /**
     * Handler message codes. onSuccess picks one by the response body type, so handleMessage knows
     * which cast to apply.
     */
    private static final int IDPHOTO_COLOR_LISTS = 20001;
    private static final int IDPHOTO_STRATEGY = 20002;

    /**
     * 相机最终保存照片路径
     */
    private String cameraPath;
    /**
     * 相册最终复制照片路径
     */
    private String albumPath;


    /**
     * 已选择的图片
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Request codes passed to Jump and forResult. onActivityResult switches on them to tell a
     * camera result from a gallery result.
     */
    private static final int IDPHOTO_CAMERA = 30000;
    private static final int IDPHOTO_ALBUM = 30001;
    private PictureSelectorUIStyle uiStyle;
    /**
     * 0表示直接返回 1表示返回主界面
     */
    private int backType;

    /**
     * Bound to the looper of the thread that creates the activity, so the view updates in
     * handleMessage run on that thread whichever thread calls onSuccess.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IDPHOTO_COLOR_LISTS:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    // A state code of 0 counts as success. Any other code, a null body or null
                    // data leaves the screen untouched.
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0) {
                        if (idphotoColorListsBean.getData() != null) {
                            // The colours are saved to the database before drawing, because
                            // setBgColorView reads them back through daoManager rather than from
                            // the bean.
                            daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                            setBgColorView();
                        }
                    }
                    break;
                case IDPHOTO_STRATEGY:
                    idphotoStrategyBean = (IdphotoStrategyBean) msg.obj;
                    if (idphotoStrategyBean != null && idphotoStrategyBean.getStateCode() == 0) {
                        if(idphotoStrategyBean.getData()!=null){
                            // The cache, the static list and the bean are all filled before
                            // setIdphotoStrategys runs, so its null checks pass and it uses these
                            // values without reparsing the JSON.
                            SharedUtils.setStrategy(photoInfoActivity.this, new Gson().toJson(idphotoStrategyBean));
                            UserContact.listStrategys = idphotoStrategyBean.getData();
                            setIdphotoStrategys();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlbumSelect:
                // permissionType records which button asked, so onPermission can choose the camera
                // (1) or the gallery (2) once the permission request finishes.
                permissionType = 2;
                launchPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
            case R.id.rlAlbumCamera:
                permissionType = 1;
                launchPermissions(new String[]{Manifest.permission.CAMERA});
                break;
        }
    }


    @Override
    protected void onPermission(Boolean isPermission) {
        // The camera result comes back to onActivityResult under IDPHOTO_CAMERA, with the saved
        // file path in a cameraPath extra.
        if (permissionType == 1) {
            intent = new Intent(this, idPhotoCustomCameraActivity.class);
            if (idphoto != null)
                intent.putExtra("name", idphoto.getName());
            Jump(intent, IDPHOTO_CAMERA);
        }else if(permissionType == 2){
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
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        Intent intent = getIntent();
        // A missing extra gives 0. The later steps guard against a null idphoto from this lookup.
        id = intent.getLongExtra("id", 0);
        navTitle.setText(intent.getStringExtra("name"));
        backType = intent.getIntExtra("backType", 0);
        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);
        // Paths are prepared here because setAlbumPhoto and goDetectionScan build on albumPath and
        // PathConfig.photoPath.
        setPhotoPath();
        initPicture();
    }

    /**
     * 设置照片路径
     */
    private void setPhotoPath() {
        // Creates the album folder if needed, then fixes one timestamped file name for this
        // activity instance; every gallery pick reuses that name.
        albumPath = BaseApplication.AppPath + "/album/";
        if (!FileUtils.isFolderExist(albumPath)) {
            FileUtils.makeFolders(albumPath);
        }
        albumPath += "IMG_" + DateUtils.getCurrentTime(true) + ".jpeg";

        /**
         * 设置拍摄照片路径
         */
        PathConfig.photoPath = BaseApplication.AppPath + "/photo/original/";
        // PathConfig.photoPath is a static folder path. goDetectionScan appends a fresh
        // timestamped file name to it for each photo.
        if (!FileUtils.isFolderExist(PathConfig.photoPath)) {
            FileUtils.makeFolders(PathConfig.photoPath);
        }
    }

    /**
     * 初始化相关数据
     */
    private void initPicture() {
        // This must be registered before goToAlbum opens the selector, because the selector
        // obtains its engine and context through IApp.
        PictureAppMaster.getInstance().setApp(this);
        // uiStyle is read only by goToAlbum, which passes it to setPictureUIStyle.
        uiStyle = PictureSelectorUIStyle.ofSelectTotalStyle();

        uiStyle.picture_statusBarBackgroundColor = ContextCompat.getColor(this, R.color.price_info_bg);
        // 相册列表样式
        uiStyle.picture_container_backgroundColor = Color.parseColor("#FFFFFF");
        uiStyle.picture_navBarColor = ContextCompat.getColor(this, R.color.price_info_bg);//导航后得颜色

        // 顶部标题栏颜色
        uiStyle.picture_top_titleBarBackgroundColor = ContextCompat.getColor(this, R.color.price_info_bg);
        uiStyle.picture_top_titleRightTextColor = new int[]{Color.parseColor("#FFFFFF"),Color.parseColor("#FFFFFF")};
        uiStyle.picture_top_titleTextColor = Color.parseColor("#FFFFFF");
        uiStyle.picture_top_leftBack = R.drawable.picture_icon_back;
        uiStyle.picture_top_titleArrowUpDrawable = R.drawable.picture_icon_arrow_up;
        uiStyle.picture_top_titleArrowDownDrawable = R.drawable.picture_icon_arrow_down;

        //勾选样式
        uiStyle.picture_album_checkDotStyle = R.drawable.picture_oval;
        uiStyle.picture_check_style =  R.drawable.picture_checkbox_blue_selector;
        uiStyle.picture_bottom_previewTextColor = new int[]{Color.parseColor("#9b9b9b"),Color.parseColor("#1977ff")};
        uiStyle.picture_bottom_completeTextColor = new int[]{Color.parseColor("#9b9b9b"),Color.parseColor("#1977ff")};
    }

    @Override
    public void setDatas() {
        setHeaderViewInfo();
        // The banner height keeps a 946:448 ratio to its width. For a 1000 px width the height is
        // 1000 * 448 / 946 = 473 px, since integer division drops the fraction.
        int bannerWidthPx = BaseApplication.width - (int) DisplayUtils.dp2px(this, 64);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bannerWidthPx, bannerWidthPx * 448 / 946);
        lp.setMargins((int) DisplayUtils.dp2px(this, 16), 0, (int) DisplayUtils.dp2px(this, 16), 0);
        bannerStrategy.setLayoutParams(lp);

        System.out.println("走到这0");

        // A null cache means strategies were never stored, so they are fetched and the handler
        // draws the banner when they arrive. Otherwise the banner is drawn from the cache straight
        // away.
        if (SharedUtils.getStrategy(this) == null) {
            System.out.println("走到这");
            getIdphotoStrategys();
        } else {
            System.out.println("走到这1");
            setIdphotoStrategys();
        }


    }

    @Override
    public void setListener() {
        rlAlbumSelect.setOnClickListener(this);
        rlAlbumCamera.setOnClickListener(this);
        //返回
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any backType other than 0, such as 1, opens MainActivity instead of just closing
                // this screen.
                if (backType == 0) {
                    finish();
                } else {
                    Jump(MainActivity.class);
                }
            }
        });
    }

    /**
     * Needs idphoto and daoManager from initDatas. With no idphoto the header keeps its layout
     * defaults and no swatches are drawn.
     */
    private void setHeaderViewInfo() {
        if (idphoto != null) {
            infoTitle.setText(idphoto.getName());
            inchDetail.setText(idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
            pxDetail.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px");
            rpDetail.setText(idphoto.getDpi() + "dpi");
            // Ephoto tests == 0 for the no-support icon and typesetting tests != 0 for the yes
            // icon. In both cases a value of 0 shows the no-support icon.
            ephotoImg.setImageResource(idphoto.getEphoto() == 0 ? R.mipmap.icon_no_support : R.mipmap.icon_yes_support);
            typeSettingImg.setImageResource(idphoto.getTypesetting() != 0 ? R.mipmap.icon_yes_support : R.mipmap.icon_no_support);
            fileSizeText.setText(idphoto.getFileSize());

            // Colours are fetched from the server only when the local table is empty. The handler
            // then saves them and calls setBgColorView.
            idphotoColors = daoManager.getIdphotoColorLists(null);
            if (idphotoColors == null || idphotoColors.size() == 0) {
                getColorLists();
            } else {
                setBgColorView();
            }
        }

    }


    /**
     * 获取策略轮播图
     */
    private void setIdphotoStrategys() {
        // Nothing cached means there is nothing to show. The network path in setDatas fills the
        // cache before calling back here.
        if (SharedUtils.getStrategy(this) == null) return;
        // Either value can be null, for example when the cache came from an earlier run and no
        // response has arrived yet. In that case both are rebuilt from the cached JSON.
        if (UserContact.listStrategys == null||idphotoStrategyBean ==null) {
            System.out.println("UserContact.listStrategys为空");
            idphotoStrategyBean = new Gson().fromJson(SharedUtils.getStrategy(this), IdphotoStrategyBean.class);
            UserContact.listStrategys = idphotoStrategyBean.getData();
        }
        // A new adapter is built on every call from the current static list.
        strategyAdapter = new StrategyAdapter(UserContact.listStrategys, this);
        bannerStrategy.setAdapter(strategyAdapter)
                .addBannerLifecycleObserver(this)
                .setOnBannerListener((data, position) -> {
                    Log.e("setOnBannerListener：", "" + position);
                });
        bannerStrategy.setIndicator(indicator, false);
        bannerStrategy.setIndicatorSelectedWidth(BannerUtils.dp2px(15));
    }

    /**
     * 获取拍照策略
     */
    private void getIdphotoStrategys() {
        sendParams(apiAskService.idphotoStrategys(), 0);
    }

    /**
     * 获取拍照颜色
     */
    private void getColorLists() {
        sendParams(apiAskService.idphotoColorLists(), 0);
    }

    /**
     * 显示可换底的底色列表
     */
    private void setBgColorView() {
        if (idphoto == null) return;
        if (StringUtils.isEmpty(idphoto.getBgColor())) return;
        // bgColor holds comma-separated cloud ids. For example, "1,3" splits into ["1","3"], and
        // the matching colour rows are then looked up by those ids.
        String[] colorIds = idphoto.getBgColor().split(",");
        if (colorIds == null || colorIds.length <= 0) return;
        List<String> colorList = Arrays.asList(colorIds);
        if (colorList == null || colorList.size() <= 0) return;
        idphotoColors = daoManager.getIdphotoColorByCloudIDs(colorList);
        if (idphotoColors == null) return;
        final int size = idphotoColors.size();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(this, 13), (int) DisplayUtils.dp2px(this, 13));
        layoutParams.setMargins((int) DisplayUtils.dp2px(this, 3), (int) DisplayUtils.dp2px(this, 1), (int) DisplayUtils.dp2px(this, 3), (int) DisplayUtils.dp2px(this, 1));
        // Adds one 13 dp square swatch per colour row, in the order returned. Each swatch is
        // filled with the row's val parsed as a colour string and given a radius of 2.
        for (int i = 0; i < size; i++) {
            RadisView radisView = new RadisView(this);
            radisView.setLayoutParams(layoutParams);
            radisView.setBackgroundColor(Color.parseColor(idphotoColors.get(i).getVal()));
            radisView.setRadis(2);
            llBgs.addView(radisView);
        }
    }

    @Override
    public void onSuccess(Response response, int tag) {
        // Runs the base handling first, then forwards the body to the handler. A body of neither
        // type leaves what at 0, which matches no case and is ignored.
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = IDPHOTO_COLOR_LISTS;
        } else if (response.body() instanceof IdphotoStrategyBean) {
            msg.what = IDPHOTO_STRATEGY;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * 选择照片
     */
    public void goToAlbum() {
        // Opens images only, with single selection, no camera entry, no cropping and no
        // compression. The picked items come back in onActivityResult under IDPHOTO_ALBUM.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .setPictureUIStyle(uiStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle())
                .isUseCustomCamera(false)
                .isPageStrategy(true)
                .setRecyclerAnimationMode(-1)
                .maxSelectNum(5)
                .minSelectNum(1)
                .maxVideoSelectNum(1)
                .imageSpanCount(3)
                .isReturnEmpty(false)//是启用空提示 true 开启  false 关闭
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .isAndroidQTransform(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(false)
                .isDisplayOriginalSize(true)
                .isEditorImage(false)
                .selectionMode(PictureConfig.SINGLE)//单选或多选 PictureConfig.SINGLE  PictureConfig.MULTIPLE
                .isSingleDirectReturn(false)
                .isPreviewImage(true)
                .isPreviewVideo(true)//预览视频
                .isEnablePreviewAudio(true)//预览音频
                .isCamera(false)//是否显示拍照按钮（开启后无意义）
                .isZoomAnim(true)//图片列表点击缩放效果 默认为true
                .setCameraImageFormat(".jpeg")//拍照保存图片格式后缀,默认jpeg
                .setCameraVideoFormat(".mp4")
                .setCameraAudioFormat(".amr")
                .isEnableCrop(false) //是否裁剪
                .isCompress(false)//是否压缩
                .synOrAsy(false) //压缩使用异步还是同步
                .isGif(false)
                .freeStyleCropEnabled(true) //裁剪是否可拖动
                .isCropDragSmoothToCenter(true) //裁剪框或图片是否可拖动 可见freeStyleCropEnabled
                .circleDimmedLayer(false)
                .minimumCompressSize(1000) // 小于多少kb的图片不压缩
                .forResult(IDPHOTO_ALBUM);
    }

    /**
     * Activity获取返回值
     *
     * @param requestCode 请求码
     * @param resultCode  resultCode值，-1代表成功
     * @param data        携带从目标Activity传递回来的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall outside this check and leave the screen as it was.
        super.onActivityResult(requestCode, resultCode, data);
        // 结果回调
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IDPHOTO_CAMERA:
                    //camera
                    setCameraPhoto(data);
                    break;
                case IDPHOTO_ALBUM:
                    //album
                    selectList = PictureSelector.obtainMultipleResult(data);
                    setAlbumPhoto();
                    break;
            }
        }
    }

    /**
     * 设置相册选择照片
     */
    public void setAlbumPhoto() {
        // albumPath is reused for every pick, so the copy from an earlier pick is removed first.
        // This way a failed new copy cannot leave an old photo for goDetectionScan.
        if (FileUtils.isFileExist(albumPath)) {
            FileUtils.deleteFile(albumPath);
        }
        if (selectList != null && selectList.size() > 0) {
            for (int i = 0; i < selectList.size(); i++) {
                String path = selectList.get(i).getPath();
                if (StringUtils.isEmpty(path)) continue;
                if (path.startsWith("content://")) {
                    Uri uri = Uri.parse(path);
                    path = UriUtils.getFileAbsolutePath(this, uri);
                }
                // One unusable entry aborts the whole pick with a toast and no scan. Entries whose
                // path is empty before resolution are only skipped.
                if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
                    ToastUtils.show(this, "照片已损坏！");
                    return;
                }
                FileUtils.copyFile(path, albumPath);
            }
        }
        System.out.println("图片路径==" + albumPath);
        // If nothing was copied, the file at albumPath was deleted above, so goDetectionScan shows
        // the broken-photo toast.
        goDetectionScan(albumPath);
    }

    /**
     * 设置拍摄照片
     *
     * @param data
     */
    private void setCameraPhoto(Intent data) {
        // The camera screen returns its file path in the cameraPath extra.
        if (data == null) return;
        cameraPath = data.getStringExtra("cameraPath");
        System.out.println("camera图片路径==" + cameraPath);
        goDetectionScan(cameraPath);
    }

    private void goDetectionScan(String path) {
        // Applies the same broken-photo check as setAlbumPhoto, covering both a bad camera path
        // and a gallery copy that was never made.
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            ToastUtils.show(this, "照片已损坏！");
            return;
        }
        // Each photo gets its own timestamped name. The source file is deleted only when copyFile
        // reports success.
        photoPath = PathConfig.photoPath + "IMG_" + DateUtils.getCurrentTime(true) + ".jpeg";
        if (FileUtils.copyFile(path, photoPath)) {
            FileUtils.deleteFile(path);
        }
        // DetectionScanActivity receives the spec id and the new photo path.
        intent = new Intent(this, DetectionScanActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", photoPath);
        Jump(intent);
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // Returns a new engine instance on every call; the picture selector gets it through IApp.
        return new PictureSelectorEngineImp();
    }

    @Override
    public Context getAppContext() {
        // Returns the activity itself as the context the selector asks for through IApp.
        return this;
    }
}
