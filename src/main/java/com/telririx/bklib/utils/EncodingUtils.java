package com.telririx.bklib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodingUtils {

    /**
     * Encodes like JavaScript's encodeURIComponent.
     */
    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder writes spaces as + and escapes ! ' ( ) ~, and undoing those matches
            // encodeURIComponent, so "a b!" becomes "a+b%21" and then "a%20b!".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
