// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.exception;

/** The upload failed on this side (the file or the connection). */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
