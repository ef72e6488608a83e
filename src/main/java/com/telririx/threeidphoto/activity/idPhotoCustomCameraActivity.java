/*
 * Shows a live camera preview with controls for flash, lens switching and taking a shot, plus an
 * album picker as a second source. A capture is written to cameraPath, and an album pick is copied
 * onto that same path. Both routes end in backResult, which returns the absolute path under the
 * "cameraPath" extra with RESULT_OK and closes the screen. cameraPath is fixed once in initDatas,
 * and the album style is built in initPicture, before any click can need them. The camera is
 * opened in ResumeDatas, closed in onPause and destroyed in onDestroy.
 */
package com.telririx.threeidphoto.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UriUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.engine.GlideEngine;
import com.telririx.threeidphoto.engine.PictureSelectorEngineImp;
import com.telririx.threeidphoto.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class idPhotoCustomCameraActivity extends BaseActivity implements IApp {
    /**
     * Request code shared by goPictureSelector's forResult and the check in onActivityResult.
     */
    private final static int IDPHOTO_ALBUM = 30001;

    @BindView(R.id.ibtnClose)
    ImageButton closeBtn;
    @BindView(R.id.tvCameraTitle)
    TextView cameraTitle;
    @BindView(R.id.ibtnFlash)
    ImageButton flashBtn;
    @BindView(R.id.camera)
    CameraView camera;
    @BindView(R.id.ivAlbum)
    ImageView albumBtn;
    @BindView(R.id.ivCamera)
    ImageView takePhotoBtn;
    @BindView(R.id.ivSwitch)
    ImageView changeCameraBtn;

    private List<LocalMedia> selectList = new ArrayList<>();
    private PictureSelectorUIStyle uiStyle;
    private String cameraPath;
    private String name;

    @Override
    public void onClick(View v) {
        // cameraTitle is also given this listener but has no case, so a tap on it reaches the
        // default branch and does nothing.
        switch (v.getId()) {
            case R.id.ibtnClose:
                finish();
                break;
            case R.id.ibtnFlash:
                // Any flash mode other than OFF, for example AUTO, switches to OFF, so the button
                // only cycles between OFF and ON.
                if (camera.getFlash() == Flash.OFF) {
                    camera.setFlash(Flash.ON);
                    flashBtn.setImageResource(R.mipmap.icon_flash_on);
                } else {
                    camera.setFlash(Flash.OFF);
                    flashBtn.setImageResource(R.mipmap.icon_flash_off);
                }
                break;
            case R.id.ivAlbum:
                // Recorded before launchPermissions so that onPermission can tell this request
                // came from the album button.
                permissionType = 1;
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                launchPermissions(permissions);
                break;
            case R.id.ivCamera:
                // Only starts the capture. The image arrives later in the camera listener's
                // onPictureTaken.
                camera.takePicture();
                break;
            case R.id.ivSwitch:
                if (camera.getFacing() == Facing.BACK) {
                    camera.setFacing(Facing.FRONT);
                } else {
                    camera.setFacing(Facing.BACK);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermission(Boolean result) {
        // Only permissionType 1 leads anywhere; any other value ends the callback without action.
        if (permissionType == 1) {
            goPictureSelector();
        }
    }

    /**
     * 去相册选择功能
     */
    private void goPictureSelector() {
        // 进入相册
        PictureSelector.create(idPhotoCustomCameraActivity.this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .setPictureUIStyle(uiStyle)
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle())// 自定义相册动画
                .isUseCustomCamera(false)// 是否使用自定义相机
                .isPageStrategy(true)// 是否开启分页策略
                .setRecyclerAnimationMode(-1)// 列表动画效果
                .maxSelectNum(5)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(3)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
                .isOriginalImageControl(false)// 是否开启原图功能
                .isDisplayOriginalSize(true)// 是否显示原图大小
                .isEditorImage(false)// 是否编辑
                .selectionMode(PictureConfig.SINGLE)// 单选or多选
                .isSingleDirectReturn(false)// 单选模式下是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setCameraImageFormat(".jpeg")// 照片保存格式
                .setCameraVideoFormat(PictureMimeType.MP4)// 视频保存格式
                .setCameraAudioFormat(PictureMimeType.AMR)// 音频保存格式
                .isEnableCrop(false)// 是否裁剪
                .isCompress(false)// 是否压缩
                .synOrAsy(false)// 同步true或异步false 压缩
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .isCropDragSmoothToCenter(true)// 裁剪框拖动时图片自动跟随居中
                .circleDimmedLayer(false)// 是否圆形裁剪
                .minimumCompressSize(1000)// 小于1000kb的图片不压缩
                .forResult(IDPHOTO_ALBUM);//结果回调onActivityResult code

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_custom_camera);
    }

    @Override
    public void initViews() {
        // Must run before any bound field is used; setListener and initDatas rely on these views.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#121420"));
    }

    @Override
    public void initDatas() {
        // The name extra is optional. When it is null or empty, the title keeps its layout text.
        name = getIntent().getStringExtra("name");
        if (!StringUtils.isEmpty(name)) {
            cameraTitle.setText(name);
        }

        cameraPath = BaseApplication.AppPath + "/camera/";
        // The folder is created once if missing, so the later copy and capture can write into it.
        if (!FileUtils.isFolderExist(cameraPath)) {
            FileUtils.makeFolders(cameraPath);
        }
        // The file name is fixed here once for this activity instance. A capture and an album pick
        // both write to this same file.
        cameraPath += "IMG_" + DateUtils.getCurrentTime(true) + ".jpeg";

        initPicture();
    }

    private void initPicture() {
        // Registers this activity as the IApp for the picture library, which then gets its context
        // and engine from getAppContext and getPictureSelectorEngine.
        PictureAppMaster.getInstance().setApp(this);
        // uiStyle is only read by goPictureSelector, which runs after a later click, so it is
        // always built by then.
        uiStyle = PictureSelectorUIStyle.ofSelectTotalStyle();
        uiStyle.picture_statusBarBackgroundColor = ContextCompat.getColor(this, R.color.price_info_bg);// 状态栏背景色;
        uiStyle.picture_container_backgroundColor = Color.parseColor("#FFFFFF");// 相册列表背景色
        uiStyle.picture_navBarColor = ContextCompat.getColor(this, R.color.price_info_bg);// 导航栏背景色
        uiStyle.picture_top_titleBarBackgroundColor = ContextCompat.getColor(this, R.color.price_info_bg);// 相册标题背景色
        uiStyle.picture_top_titleRightTextColor = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")};// 标题右侧按钮文字色
        uiStyle.picture_top_titleTextColor = Color.parseColor("#FFFFFF");// 标题文字颜色
        uiStyle.picture_top_leftBack = R.drawable.picture_icon_back;// 返回按钮图标
        uiStyle.picture_top_titleArrowUpDrawable = R.drawable.picture_icon_arrow_up;// 标题向上箭头
        uiStyle.picture_top_titleArrowDownDrawable = R.drawable.picture_icon_arrow_down;// 标题向下箭头
        uiStyle.picture_album_checkDotStyle = R.drawable.picture_oval;// 相册列表选中图标
        uiStyle.picture_check_style = R.drawable.picture_checkbox_blue_selector;// 选择框样式
        uiStyle.picture_bottom_previewTextColor = new int[]{Color.parseColor("#9b9b9b"), Color.parseColor("#1977ff")};
        uiStyle.picture_bottom_completeTextColor = new int[]{Color.parseColor("#9b9b9b"), Color.parseColor("#1977ff")};
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // Ties the CameraView to this activity's lifecycle, alongside the explicit open, close and
        // destroy calls further down.
        camera.setLifecycleOwner(this);

        closeBtn.setOnClickListener(this);
        cameraTitle.setOnClickListener(this);
        flashBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        takePhotoBtn.setOnClickListener(this);
        changeCameraBtn.setOnClickListener(this);

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                if (result != null) {
                    result.toFile(new File(cameraPath), fileCallback);
                }
            }

            @Override
            public void onVideoTaken(VideoResult result) {

            }
        });
    }

    /**
     * A null file means no image was written; nothing happens and the user can shoot again.
     */
    private FileCallback fileCallback = new FileCallback() {
        @Override
        public void onFileReady(File file) {
            if (file != null) {
                backResult(file.getAbsolutePath());
            }
        }
    };

    /**
     * The caller receives the absolute file path under the "cameraPath" key. The intent field
     * itself is declared in BaseActivity.
     */
    private void backResult(String path) {
        intent = new Intent();
        intent.putExtra("cameraPath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored, so the camera screen stays open.
        if (resultCode == RESULT_OK) {
            if (requestCode == IDPHOTO_ALBUM) {
                selectList = PictureSelector.obtainMultipleResult(data);
                setAlbumPhoto();
            }
        }
    }

    /**
     * Any earlier file at cameraPath is deleted first, so the existence check below passes only if
     * a copy from this selection worked.
     */
    private void setAlbumPhoto() {
        if (FileUtils.isFileExist(cameraPath)) {
            FileUtils.deleteFile(cameraPath);
        }

        if (selectList != null && selectList.size() > 0) {
            // Each usable entry is copied onto the same cameraPath, so with several entries the
            // last successful copy is what remains. In SINGLE mode there is at most one entry.
            for (LocalMedia localMedia : selectList) {
                String photo_path = localMedia.getPath();
                if (StringUtils.isEmpty(photo_path)) {
                    continue;
                }
                if (photo_path.startsWith("content://")) {
                    photo_path = UriUtils.getFileAbsolutePath(this, Uri.parse(photo_path));
                }

                if (!StringUtils.isEmpty(photo_path)) {
                    FileUtils.copyFile(photo_path, cameraPath);
                }
            }
        }

        // Example: a single entry whose path could not be resolved copies nothing, so the file is
        // missing and the toast is shown instead of returning.
        if (!FileUtils.isFileExist(cameraPath)) {
            ToastUtils.show(this, "选择照片已损坏！");
            return;
        }

        backResult(cameraPath);
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // A new engine object is created on every call; none is cached.
        return new PictureSelectorEngineImp();
    }

    @Override
    public void ResumeDatas() {
        // Reopens the preview each time the screen resumes, which balances the close in onPause.
        camera.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.close();
    }

    @Override
    protected void onDestroy() {
        // The camera's resources are released after the base class finishes its own destroy work.
        super.onDestroy();
        camera.destroy();
    }

    @Override
    public Context getAppContext() {
        // Hands the activity itself to the picture library as its context.
        return this;
    }
}
