/*
 * Search type codes; only the ID photo type, 0, is defined.
 */
package com.telririx.threeidphoto.config;

public class SearchTypeConfig {
    public static final int IDPHOTO=0;//证件照
}
