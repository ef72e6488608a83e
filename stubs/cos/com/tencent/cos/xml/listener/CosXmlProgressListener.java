// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
