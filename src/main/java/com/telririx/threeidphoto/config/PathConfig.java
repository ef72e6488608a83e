package com.telririx.threeidphoto.config;

/**
 * The non-final paths stay null until assigned at runtime; only the COS paths are fixed.
 */
public class PathConfig {
    /**
     * 存储路径
     */
    public static String photoPath;//下载证件照图片
    public static String picturePath;//拍摄证件照图片
    public static String facePath;//选择背景图片


    /**
     * 输出路径
     */
    public static String mattingOriginalPath;//证件照输出的原始照片
    public static String mattingInchPath;//大图原始寸照片
    public static String mattingCropPath;//大图裁切照片
    public static String mattingCropWatermarkPath;//大图裁切水印照片
    public static String mattingBeautyPath;//大图美颜照片
    public static String mattingBeautyWatermarkPath;//大图美颜水印照片
    public static String mattingInchWatermarkPath;//大图5寸水印照片
    public static String mattingWatermarkPath;//生成水印照片
    public static String mattingPath;//生成照片
    public static String mattingOnceInchPath;//下载证件照5寸图片(每次的)

    /**
     * Order paths mirror the matting paths, with a plain and a watermarked file for each image.
     */
    public static String orderOriginalPath;//订单原始照片
    public static String orderCutPath;//订单产品裁剪图
    public static String orderCCutPath;//订单裁剪产品裁剪图
    public static String orderCutWatermarkPath;//订单产品水印图
    public static String orderCCutWatermarkPath;//订单裁剪产品水印图
    public static String orderPhotoPath;//订单美颜照片
    public static String orderWatermarkPhotoPath;//订单美颜水印照片

    public static String orderOncePhotoPath;//单次照片

    /**
     * COS对象存储路径
     */
    //原始图像(test)
    public static final String cosOriginalPath="/origil/";
    //寸照片（test）
    public static final String cosInchPath="/inch/";
}
