package com.telririx.bklib.utils;

public class UserUtils {
    /**
     * The signed-in user's token: set from each reply that names the user, sent with every
     * request, cleared on sign-out.
     */
    public static String token;
}
