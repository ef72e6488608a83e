package com.telririx.threeidphoto.utils;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

/**
 * Builds the COS service for a region and a pair of credentials.
 */
public class CosServiceFactory {

    /** How long, in seconds, a signature made from the credentials is valid. */
    private static final long KEY_DURATION = 300;

    public static CosXmlService getCosXmlService(Context context, String region, String secretId, String secretKey, boolean isHttps) {
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(isHttps)
                .builder();
        QCloudCredentialProvider provider = new ShortTimeCredentialProvider(secretId, secretKey, KEY_DURATION);
        return new CosXmlService(context, config, provider);
    }
}
