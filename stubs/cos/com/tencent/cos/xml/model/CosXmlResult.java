// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    /** scheme://host/key of the stored object. */
    public String accessUrl;
}
