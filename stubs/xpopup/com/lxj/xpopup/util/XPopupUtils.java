// Stand-in for XPopup (com.lxj.xpopup), written for this project: the one helper the app calls.
package com.lxj.xpopup.util;

import android.content.res.Resources;

public class XPopupUtils {

    /** The status bar height in pixels, read from the system resources (0 when none is defined). */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
