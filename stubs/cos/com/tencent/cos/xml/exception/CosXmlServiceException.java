// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.exception;

/** The server refused the upload. */
public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
