// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * One upload: the file is sent with HTTP PUT on a worker thread; a 2xx reply is a success, any
 * other reply or an IO error a failure. Listeners are called on that thread; a result listener
 * set after the upload ended still hears the result, once.
 */
public class COSXMLUploadTask {
    private final String target;
    private final String accessUrl;
    private final String srcPath;
    private volatile TransferStateListener stateListener;
    private volatile CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;
    private boolean done;
    private boolean delivered;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(String target, String accessUrl, String srcPath) {
        this.target = target;
        this.accessUrl = accessUrl;
        this.srcPath = srcPath;
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            resultListener = listener;
        }
        deliver();
    }

    /**
     * Sends the whole file as one unsigned PUT with no Authorization header, and this task has no
     * pause, resume or cancel. The COS SDK is different: it signs each request with the service's
     * credentials, uploads large files in parts, and lets a task be paused, resumed or cancelled.
     */
    void send() {
        state(TransferState.IN_PROGRESS);
        CosXmlResult ok = null;
        CosXmlClientException clientError = null;
        CosXmlServiceException serviceError = null;
        HttpURLConnection conn = null;
        try (InputStream in = new FileInputStream(srcPath)) {
            long length = new File(srcPath).length();
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(length);
            String type = URLConnection.guessContentTypeFromName(srcPath);
            conn.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                long sent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    sent += n;
                    CosXmlProgressListener progress = progressListener;
                    if (progress != null) progress.onProgress(sent, length);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                ok = new CosXmlResult();
                ok.accessUrl = accessUrl;
            } else {
                serviceError = new CosXmlServiceException("HTTP " + code + " " + conn.getResponseMessage());
            }
        } catch (IOException | RuntimeException e) {
            clientError = new CosXmlClientException(e.toString(), e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        finish(ok, clientError, serviceError);
    }

    private void finish(CosXmlResult result, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        synchronized (this) {
            this.result = result;
            this.clientException = clientException;
            this.serviceException = serviceException;
            done = true;
        }
        state(result != null ? TransferState.COMPLETED : TransferState.FAILED);
        deliver();
    }

    private void state(TransferState state) {
        TransferStateListener listener = stateListener;
        if (listener != null) listener.onStateChanged(state);
    }

    private void deliver() {
        CosXmlResultListener listener;
        synchronized (this) {
            if (!done || delivered || resultListener == null) return;
            delivered = true;
            listener = resultListener;
        }
        if (result != null) {
            listener.onSuccess(new CosXmlRequest(), result);
        } else {
            listener.onFail(new CosXmlRequest(), clientException, serviceException);
        }
    }
}
