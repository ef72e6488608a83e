/*
 * Reports whether external storage is mounted. A state other than MEDIA_MOUNTED, including a
 * read-only mount, gives false.
 */
package com.telririx.threeidphoto.utils;

import android.os.Environment;

public class SdUtils {

    public static boolean ExistSDCard() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

}
