/*
 * Sets up the process at startup in a fixed order: it stores a photo ID once, prepares the
 * image-processing singletons, and fills the static PathConfig folder paths that the activities
 * later read. Each path is BaseApplication.AppPath plus a fixed relative folder ending in "/", and
 * each missing folder is created on the spot. Crash reporting starts only when
 * SharedUtils.getAgreement returns true. PhotoProcessing is also prepared only under that
 * condition. DaoManager is called last, after every path has been assigned.
 */
package com.telririx.threeidphoto.activity;

import android.os.Environment;

import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.utils.KeyUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.utils.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class idPhotoApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // The base class runs first, so any state it sets up is in place before the steps below
        // read BaseApplication.AppPath or SharedUtils.
        super.onCreate();
        // Runs before the other steps so the stored photo ID exists before any later startup code
        // or screen asks for it.
        setPhotoID();
        init();
        initPath();

        // Reads the same agreement flag that init checks, so crash reporting and PhotoProcessing
        // are both skipped until it returns true.
        if (SharedUtils.getAgreement(this)) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        // Runs after initPath, so any code reached from here already sees every PathConfig folder
        // field assigned.
        DaoManager.getInstance(this).delOvertimeOrder();
    }

    /**
     * The returned instances are not kept; the calls run only for what getInstance does on its
     * first use.
     */
    private void init() {
        // An exception from either getInstance call is caught and dropped, and onCreate goes on to
        // initPath.
        try {
            BeautyProcessing.getInstance();
            if (SharedUtils.getAgreement(this)) {
                PhotoProcessing.getInstance();
            }
        } catch (Exception e) {
        }
    }

    /**
     * One try covers every step, so an exception part way through leaves the later PathConfig
     * fields unassigned and the remaining folders uncreated.
     */
    private void initPath() {
        try {
            // Example: with AppPath "/x" this gives "/x/photo/original/". Every other field
            // follows the same pattern of base plus a fixed folder.
            PathConfig.photoPath = BaseApplication.AppPath + "/photo/original/";
            // The existence check keeps repeated launches from redoing folder creation; an
            // existing folder is left as it is.
            if (!FileUtils.isFolderExist(PathConfig.photoPath)) {
                FileUtils.makeFolders(PathConfig.photoPath);
            }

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

            PathConfig.mattingBeautyPath = BaseApplication.AppPath + "/matting/beauty/";
            if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                FileUtils.makeFolders(PathConfig.mattingBeautyPath);
            }

            PathConfig.mattingBeautyWatermarkPath = BaseApplication.AppPath + "/matting/wbeauty/";
            if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
            }

            PathConfig.mattingCropPath = BaseApplication.AppPath + "/matting/crop/";
            if (!FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                FileUtils.makeFolders(PathConfig.mattingCropPath);
            }

            PathConfig.mattingCropWatermarkPath = BaseApplication.AppPath + "/matting/wcrop/";
            if (!FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingCropWatermarkPath);
            }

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

            // Unlike the fields above, this points under the shared Pictures directory and is
            // named after the app_name string resource. No folder is created for it here.
            PathConfig.picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).
                    getAbsolutePath() + "/" + getString(R.string.app_name) + "/";

        } catch (Exception ex) {
        }
    }

    /**
     * Runs only while no ID is stored, so after one save the stored value is never replaced.
     */
    private void setPhotoID() {
        if (StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
            String photo_id = KeyUtils.getPhotoID();
            // An empty ID from KeyUtils saves nothing, and the lookup is tried again on the next
            // launch.
            if (!StringUtils.isEmpty(photo_id)) {
                // A longer ID is saved as its first 32 characters. An ID of 32 characters or fewer
                // is saved whole.
                SharedUtils.setPhotoID(this, photo_id.length() > 32 ? photo_id.substring(0, 32) : photo_id);
            }
        }
    }
}
