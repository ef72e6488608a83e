// Stand-in for the Tencent COS SDK (com.tencent.qcloud.core.auth), written for this project.
package com.tencent.qcloud.core.auth;

/** Where a COS service takes its credentials from. */
public interface QCloudCredentialProvider {
}
