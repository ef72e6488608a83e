/*
 * Holds beauty-setting constants: four type codes for skin, slim, smooth and eye, and a displayed
 * maximum for each. Skin, smooth and eye also have a separate real maximum; slim has none.
 */
package com.telririx.threeidphoto.config;

public class BeautyConfig {
    public static final int SKINTYPE=10001;
    public static final int SLIMTYPE=10002;
    public static final int SMOOTHTYPE=10003;
    public static final int EYETYPE=10004;
    public static final int MAXSKIN=100;//显示最大美白值，实际为10
    public static final int MAXSLIM=8;
    public static final int MAXSMOOTH=100;//实际为1000
    public static final int MAXEYE=100;//实际为4
    public static final float MAXREALSKIN=10f;
    public static final float MAXREALSMOOTH=1000f;
    public static final float MAXREALEYE=4f;
}
