// Stand-in for the Tencent COS SDK (com.tencent.cos.xml), written for this project.
package com.tencent.cos.xml.model;

/** The request a result answers; the stand-in's carries nothing. */
public class CosXmlRequest {
}
