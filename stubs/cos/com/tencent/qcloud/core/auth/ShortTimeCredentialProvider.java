// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core.auth), written for this project:
// it holds the id and key; the stand-in signs nothing with them.
package com.tencent.qcloud.core.auth;

public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
    private final String secretId;
    private final String secretKey;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long keyDuration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }
}
