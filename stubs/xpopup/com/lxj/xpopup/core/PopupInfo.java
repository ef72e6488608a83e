// Stand-in for XPopup (com.lxj.xpopup), written for this project: the settings a Builder gives a popup.
package com.lxj.xpopup.core;

public class PopupInfo {
    public boolean dismissOnBackPressed = true;
    public boolean dismissOnTouchOutside = true;
    /** Whether the confirm button dismisses the popup after calling its listener. */
    public boolean autoDismiss = true;
}
