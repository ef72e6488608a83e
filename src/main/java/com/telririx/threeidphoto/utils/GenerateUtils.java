/*
 * Builds the image files for an ID-photo order and counts how many it should yield. generatePhoto
 * runs on a new thread and writes every file into one folder per order number under
 * PathConfig.orderOncePhotoPath. For each order entry it finds a cut-out PNG under orderCutPath or
 * orderCCutPath, either copies it as is or draws it onto colours through
 * ImageUtils.generateInchOneBitmap. The colours are the entry's separately chosen colour and the
 * background colours of the Idphoto looked up in DaoManager. generateCount uses the same
 * DaoManager lookups and the same rule for skipping a colour, so callers can know the number of
 * files ahead of time. Progress is reported only through OnGenerateListener, once, as success or
 * fail.
 */
package com.telririx.threeidphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telririx.bklib.utils.StringUtils;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.listener.OnGenerateListener;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoOrderInfo;
import com.telririx.threeidphoto.sqlite.IdphotoPrint;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GenerateUtils {

    /**
     * Returns 0 when either argument is null. Otherwise it starts from 1 for the main image. Only
     * when comType is 1 does it add, for each non-null entry, the number of background colours of
     * that entry's Idphoto, minus one if the entry has its own cloud colour. An Idphoto that is
     * not found adds nothing.
     */
    public static int generateCount(IdphotoOrder idphotoOrder, DaoManager daoManager) {
        if (idphotoOrder == null || daoManager == null) {
            return 0;
        }
        int size = 1;
        if (idphotoOrder.getComType() == 1) {
            List<IdphotoOrderInfo> orderInfos = idphotoOrder.getOrderInfos();
            if (orderInfos != null && orderInfos.size() > 0) {
                int osize = orderInfos.size();
                for (int i = 0; i < osize; i++) {
                    IdphotoOrderInfo idphotoOrderInfo = orderInfos.get(i);
                    if (idphotoOrderInfo != null) {
                        // A keyId of zero or less falls back to cloud ID 1, the same spec
                        // generatePhoto uses for these entries.
                        Idphoto idphoto = daoManager.getIdphotoByCloudID(idphotoOrderInfo.getKeyId() > 0 ? idphotoOrderInfo.getKeyId() : 1);
                        List<IdphotoColor> idphotoColors = null;
                        if (idphoto != null) {
                            // bgColor holds colour cloud IDs separated by commas, and they are
                            // resolved in a single DaoManager query.
                            String[] bgcolorStr = idphoto.getBgColor().split(",");
                            if (bgcolorStr != null && bgcolorStr.length > 0) {
                                idphotoColors = daoManager.getIdphotoColorByCloudIDs(Arrays.asList(bgcolorStr));
                            }
                        }
                        if (idphotoColors != null) {
                            size += idphotoColors.size();
                            // The minus one matches generatePhoto, which skips a background colour
                            // whose id equals the entry's separate colour. Example: one entry with
                            // 3 background colours and cloudColorId 5 gives 1 + 3 - 1 = 3.
                            if (idphotoOrderInfo.getCloudColorId() > 0) {
                                size--;
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * 生成证件照
     *
     * @param idphotoOrder
     * @param onGenerateListener
     */
    public static void generatePhoto(IdphotoOrder idphotoOrder, Context context, OnGenerateListener onGenerateListener) {
        // A null order returns at once, and the listener hears neither success nor fail.
        if (idphotoOrder == null) {
            System.out.println("asdasdasdada");
            return;
        }
        System.out.println("xcvxcvxcv");
        // All file and database work runs here, so both listener callbacks arrive on this worker
        // thread and not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager daoManager = DaoManager.getInstance(context);
                    // The trailing slash lets file names be added straight on, for example
                    // <orderNo>/<name>.png.
                    String path = PathConfig.orderOncePhotoPath + idphotoOrder.getNo() + "/";
                    if (FileUtils.isFolderExist(path)) {
                        FileUtils.deleteFile(new File(path), true);
                    } else {
                        FileUtils.makeFolders(path);
                    }
                    List<IdphotoOrderInfo> orderInfos = idphotoOrder.getOrderInfos();
                    if (orderInfos != null && orderInfos.size() > 0) {
                        int osize = orderInfos.size();
                        for (int i = 0; i < osize; i++) {
                            IdphotoOrderInfo info = orderInfos.get(i);
                            // The entry's name is the base of every input and output file name, so
                            // an entry without one is skipped.
                            if (StringUtils.isEmpty(info.getIdphotoName())) {
                                continue;
                            }
                            Bitmap cutBitmap = null;
                            // Only comType 1 loads the cut-out here. A keyed entry reads
                            // orderCutPath when it has a separate colour or stype is 2, and
                            // otherwise reads orderCCutPath. An unkeyed entry always reads
                            // orderCutPath.
                            if (idphotoOrder.getComType() == 1) {
                                if (info.getKeyId() > 0) {
                                    if (info.getCloudColorId() > 0 || idphotoOrder.getStype() == 2) {
                                        if (FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png")) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png");
                                        }
                                    } else {
                                        if (FileUtils.isFileExist(PathConfig.orderCCutPath + info.getIdphotoName() + ".png")) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + info.getIdphotoName() + ".png");
                                        }
                                    }
                                } else {
                                    if (FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png")) {
                                        cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png");
                                    }
                                }
                            }
                            //单独加色
                            IdphotoColor saveIdphotoColor = null;
                            // The separately chosen colour is fetched only for a positive
                            // cloudColorId. Its id later keeps the same colour out of the
                            // background loops.
                            if (info.getCloudColorId() > 0) {
                                saveIdphotoColor = daoManager.getIdphotoColorByCloudID(info.getCloudColorId());
                            }
                            //底色
                            Idphoto idphoto = daoManager.getIdphotoByCloudID(info.getKeyId() > 0 ? info.getKeyId() : 1);
                            List<IdphotoColor> idphotoColors = null;
                            if (idphoto != null) {
                                String[] bgcolorStr = idphoto.getBgColor().split(",");
                                if (bgcolorStr != null && bgcolorStr.length > 0) {
                                    idphotoColors = daoManager.getIdphotoColorByCloudIDs(Arrays.asList(bgcolorStr));
                                }
                            }
                            //规格
                            IdphotoPrint idphotoPrint = null;
                            if (idphoto != null) {
                                // The print spec is looked up by the Idphoto's pId. It is used
                                // only as a required non-null condition before the keyed
                                // background renders.
                                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
                            }
                            //判断一寸照
                            if (info.getKeyId() <= 0) {
                                // With no separate colour, the cut-out PNG is copied unchanged to
                                // <name>.png, and a file already there is kept.
                                if (info.getCloudColorId() == 0) {
                                    if (FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png") && !FileUtils.isFileExist(path + info.getIdphotoName() + ".png")) {
                                        FileUtils.copyFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png", path + info.getIdphotoName() + ".png");
                                    }
                                } else {
                                    // For comType other than 1 the cut-out was not loaded above,
                                    // so it is loaded here before being drawn on the separate
                                    // colour.
                                    if (cutBitmap == null) {
                                        if (FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png")) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png");
                                        }
                                    }
                                    if (cutBitmap != null && saveIdphotoColor != null) {
                                        System.out.println("11111111111111");
                                        // Color.parseColor throws on a value it cannot parse. The
                                        // outer catch then reports onGenerateFail and the
                                        // remaining entries are not processed.
                                        Bitmap bitmap1 = ImageUtils.generateInchOneBitmap(cutBitmap, cutBitmap.getWidth(), cutBitmap.getHeight(), Color.parseColor(saveIdphotoColor.getVal()));
                                        if (bitmap1 != null && !FileUtils.isFileExist(path + info.getIdphotoName() + ".png")) {
                                            System.out.println("保存1");
                                            ImageUtils.writeFile(path + info.getIdphotoName() + ".png", bitmap1);
                                        }
                                    }
                                }
                                // Each background colour gives one more file, named <name>-<colour
                                // cloudId>.png. Example: colours with ids 3 and 7 and a separate
                                // colour with id 7 produce only the file for id 3, because
                                // <name>.png already holds the id 7 version.
                                if (idphotoOrder.getComType() == 1) {
                                    if (cutBitmap == null) {
                                        if (FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png")) {
                                            cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png");
                                        }
                                    }
                                    if (idphotoColors != null && cutBitmap != null) {
                                        int csize = idphotoColors.size();
                                        for (int j = 0; j < csize; j++) {
                                            if (saveIdphotoColor != null && saveIdphotoColor.getId() == idphotoColors.get(j).getId()) {
                                                continue;
                                            }
                                            System.out.println("222222222222222222");
                                            Bitmap bitmap1 = ImageUtils.generateInchOneBitmap(cutBitmap, cutBitmap.getWidth(), cutBitmap.getHeight(), Color.parseColor(idphotoColors.get(j).getVal()));
                                            if (bitmap1 != null && !FileUtils.isFileExist(path + info.getIdphotoName() + "-" + idphotoColors.get(j).getCloudId() + ".png")) {
                                                System.out.println("保存2");
                                                ImageUtils.writeFile(path + info.getIdphotoName() + "-" + idphotoColors.get(j).getCloudId() + ".png", bitmap1);
                                            }
                                        }
                                    }
                                }
                            } else {
                                System.out.println("333333333333333333");
                                // For keyed entries, stype 2 with no separate colour copies the
                                // raw cut-out. Otherwise the file copied is <name>.png from the
                                // root of orderOncePhotoPath, not from this order's subfolder.
                                if (idphotoOrder.getStype() == 2 && info.getCloudColorId() == 0) {
                                    if (!FileUtils.isFileExist(path + info.getIdphotoName() + ".png") && FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png")) {
                                        System.out.println("444444444444");
                                        FileUtils.copyFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png", path + info.getIdphotoName() + ".png");
                                    }
                                } else {
                                    if (!FileUtils.isFileExist(path + info.getIdphotoName() + ".png") && FileUtils.isFileExist(PathConfig.orderOncePhotoPath + info.getIdphotoName() + ".png")) {
                                        System.out.println("555555555555");
                                        FileUtils.copyFile(PathConfig.orderOncePhotoPath + info.getIdphotoName() + ".png", path + info.getIdphotoName() + ".png");
                                    }
                                }
                                if (idphotoOrder.getComType() == 1) {
                                    if (cutBitmap == null) {
                                        System.out.println("6666666666666666");
                                        if (info.getCloudColorId() > 0 || idphotoOrder.getStype() == 2) {
                                            System.out.println("77777777777777");
                                            if (FileUtils.isFileExist(PathConfig.orderCutPath + info.getIdphotoName() + ".png")) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + info.getIdphotoName() + ".png");
                                            }
                                        } else {
                                            System.out.println("88888888888");
                                            if (FileUtils.isFileExist(PathConfig.orderCCutPath + info.getIdphotoName() + ".png")) {
                                                cutBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + info.getIdphotoName() + ".png");
                                            }
                                        }
                                    }
                                    // Keyed entries also need the Idphoto and its print spec. They
                                    // are drawn at the Idphoto's pWidth by pHeight instead of the
                                    // cut-out's size.
                                    if (idphotoColors != null && cutBitmap != null && idphoto != null && idphotoPrint != null) {
                                        int csize = idphotoColors.size();
                                        System.out.println("9999999999999999");
                                        for (int j = 0; j < csize; j++) {
                                            if (saveIdphotoColor != null && saveIdphotoColor.getId() == idphotoColors.get(j).getId()) {
                                                continue;
                                            }
                                            Bitmap bitmap1 = ImageUtils.generateInchOneBitmap(cutBitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.parseColor(idphotoColors.get(j).getVal()));
                                            if (bitmap1 != null) {
                                                System.out.println("eeeeeeeeeeeee");
                                                if (bitmap1 != null && !FileUtils.isFileExist(path + info.getIdphotoName() + "-" + idphotoColors.get(j).getCloudId() + ".png")) {
                                                    System.out.println("保存3");
                                                    ImageUtils.writeFile(path + info.getIdphotoName() + "-" + idphotoColors.get(j).getCloudId() + ".png", bitmap1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported after the loop even if missing cut-out files meant some
                    // entries wrote nothing.
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateSuccess();
                    }
                } catch (Exception e) {
                    if (onGenerateListener != null) {
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        }).start();
    }
}
