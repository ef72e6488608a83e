// Stand-in for the QQ SDK (com.tencent.connect), written for this project: the request codes.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
}
