/*
 * Holds four int codes for loading modes, running 0 to 3: NOLOAD, SUBMITLOAD, PAGELOAD,
 * SUBMITTITLELOAD.
 */
package com.telririx.threeidphoto.utils;

public class LoadingUtils {

    public final static int NOLOAD=0;
    public final static int SUBMITLOAD=1;
    public final static int PAGELOAD=2;
    public final static int SUBMITTITLELOAD=3;

}
