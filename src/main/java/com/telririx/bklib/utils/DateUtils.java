package com.telririx.bklib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Today as yyyyMMdd.
     */
    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * The current time, safe in a file name: yyyyMMddHHmmss, with milliseconds when asked.
     */
    public static String getCurrentTime(boolean millis) {
        return new SimpleDateFormat(millis ? "yyyyMMddHHmmssSSS" : "yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static String orderStampToDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
