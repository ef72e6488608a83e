/*
 * Uploads one local file to a cloud object-storage bucket through the cos.xml TransferManager and
 * passes the outcome to a single OnUploadListener kept in a static field. Each upload call loads
 * the cloud config from shared preferences if it is not yet in TencentConfig, decrypts the stored
 * secret pair and builds a new CosXmlService and TransferManager. It then starts an asynchronous
 * upload task. The service, manager, task and listener are static fields shared by every caller,
 * so setOnUploadListener must be called before upload for the result to be heard.
 */
package com.telririx.threeidphoto.utils;

import android.content.Context;
import android.util.Log;

import com.telririx.bklib.config.TencentConfig;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.threeidphoto.listener.OnUploadListener;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public class TencentUtils {

    /**
     * These static fields are replaced on every upload call, so a second call drops its references
     * to the previous service and task.
     */
    private static CosXmlService cosXmlService;
    private static TransferManager transferManager;
    private static COSXMLUploadTask cosxmlTask;
    private static OnUploadListener onUploadListener;

    /**
     * Sets one listener for all uploads. Setting another one redirects the results of uploads that
     * are still running.
     */
    public static void setOnUploadListener(OnUploadListener onUploadListener) {
        TencentUtils.onUploadListener = onUploadListener;
    }

    /**
     * Uploads filepath to the configured bucket. The listener hears nothing when the credentials
     * are empty or split into fewer than two parts, and a failure when setup throws.
     */
    public static void upload(Context context, String filepath, String suffix) {
        try {
            if (TencentConfig.tencentCloudBean == null) {
                // The config is loaded from shared preferences only the first time and is then
                // cached in TencentConfig.
                TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(context);
            }
            // The decrypted value is expected to be an id and a key joined by a comma. The two
            // parts go to the service factory as arr[0] and arr[1].
            String secret = CloudNativeUtils.toDecrypt(TencentConfig.tencentCloudBean.getCloundSecretId(), TencentConfig.tencentCloudBean.getCloundSecretKey());
            if (!StringUtils.isEmpty(secret)) {
                String[] arr = secret.split(",");
                if (arr.length >= 2) {
                    cosXmlService = CosServiceFactory.getCosXmlService(context, TencentConfig.tencentCloudBean.getCloundRegion(), arr[0], arr[1], true);
                    TransferConfig transferConfig = new TransferConfig.Builder().build();
                    // The object key takes the form <packageName>/<DateUtils.today()><suffix>, so
                    // the suffix must carry the file extension.
                    String path = context.getPackageName() + "/" + DateUtils.today() + suffix;
                    transferManager = new TransferManager(cosXmlService, transferConfig);
                    // This call returns at once. The result arrives later through the result
                    // listener set below, so upload itself returns before the file has been sent.
                    cosxmlTask = transferManager.upload(TencentConfig.tencentCloudBean.getCloundBucket(), path, filepath, null);
                    System.out.println("上传图片路径=====" + TencentConfig.tencentCloudBean.getCloundBucket() + path);
                    cosxmlTask.setTransferStateListener(new TransferStateListener() {
                        @Override
                        public void onStateChanged(TransferState state) {

                        }
                    });

                    cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                        @Override
                        public void onProgress(long complete, long target) {
                            Log.e("onProgress", complete + "--" + target);
                        }
                    });
                    // The listener is read when the callback fires, not when upload was called, so
                    // it follows any later setOnUploadListener call.
                    cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
                        @Override
                        public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                            if (onUploadListener != null) {
                                onUploadListener.onUploadSuccess(cosXmlResult);
                            }
                        }

                        @Override
                        public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                            if (onUploadListener != null) {
                                onUploadListener.onUploadFail();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            // Setup errors, such as config that was never saved, surface here as onUploadFail.
            // That is different from the silent return when the secret is empty or has fewer than
            // two parts.
            if (onUploadListener != null) {
                onUploadListener.onUploadFail();
            }
        }
    }
}
