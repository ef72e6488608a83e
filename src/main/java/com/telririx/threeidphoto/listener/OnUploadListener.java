package com.telririx.threeidphoto.listener;

import com.tencent.cos.xml.model.CosXmlResult;

/**
 * The outcome of a TencentUtils upload, called on the COS callback thread.
 */
public interface OnUploadListener {
    void onUploadSuccess(CosXmlResult result);

    void onUploadFail();
}
