package com.telririx.threeidphoto.utils;

import com.telririx.bklib.utils.StringUtils;

/**
 * Stands where a wrapper of a native decryption library would be; that library is not in the
 * project. It decodes nothing: the two values are handed on as they are, joined by a comma (the
 * stand-in server sends its COS credentials in plain form).
 */
public class CloudNativeUtils {

    /**
     * "secretId,secretKey", or null when either value is empty.
     */
    public static String toDecrypt(String encSecretId, String encSecretKey) {
        if (StringUtils.isEmpty(encSecretId) || StringUtils.isEmpty(encSecretKey)) {
            return null;
        }
        return encSecretId + "," + encSecretKey;
    }
}
