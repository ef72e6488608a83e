package com.telririx.bklib.utils;

import java.util.UUID;

/**
 * Unique keys: the guest photo ID and file-name tokens.
 */
public class KeyUtils {

    public static String getPhotoID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getCode() {
        return System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
    }
}
