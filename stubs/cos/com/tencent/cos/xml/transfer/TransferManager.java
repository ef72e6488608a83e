// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Starts uploads. An object goes to scheme://&lt;bucket&gt;.cos.&lt;region&gt;.myqcloud.com/&lt;key&gt;,
 * or, when the system property threeidphoto.server names a server, to
 * &lt;that base URL&gt;cos/&lt;bucket&gt;/&lt;key&gt;; the result's accessUrl is the first form either way.
 */
public class TransferManager {
    private final CosXmlService cosXmlService;

    public TransferManager(CosXmlService cosXmlService, TransferConfig transferConfig) {
        this.cosXmlService = cosXmlService;
    }

    /** Starts sending srcPath at once on a worker thread; uploadId (for resuming) is not used. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        CosXmlServiceConfig config = cosXmlService.getConfig();
        String key = URLEncoder.encode(cosPath, StandardCharsets.UTF_8).replace("+", "%20").replace("%2F", "/");
        String accessUrl = (config.isHttps() ? "https" : "http") + "://" + bucket + ".cos." + config.getRegion()
                + ".myqcloud.com/" + key;
        String server = System.getProperty("threeidphoto.server");
        String target = server == null || server.isEmpty() ? accessUrl
                : server + (server.endsWith("/") ? "" : "/") + "cos/" + bucket + "/" + key;
        COSXMLUploadTask task = new COSXMLUploadTask(target, accessUrl, srcPath);
        new Thread(task::send, "cos-upload").start();
        return task;
    }
}
