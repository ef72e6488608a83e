/*
 * Wraps one private SharedPreferences file with a getter and setter per key. Strings go through
 * put and get, while flags, the version and the price use typed editors, and the JSON values are
 * parsed with Gson on read. Each getter and its setter must use the same literal key. Every write
 * is an apply, so a read right after a set sees the new value in memory before it reaches disk.
 */
package com.telririx.bklib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.bklib.bean.AreaBean;
import com.telririx.bklib.bean.TencentCloudBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings, in one SharedPreferences file. Getters of absent values return
 * null, except the pay URLs, which are never null.
 */
public class SharedUtils {

    /**
     * The file name; changing it makes every stored value look absent.
     */
    private static final String NAME = "bklib";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // A null value removes the key, which is how the null cases of the user info and search
        // history setters empty their entries.
        sp(context).edit().putString(key, value).apply();
    }

    private static String get(Context context, String key) {
        // The null default is why missing string settings read as null.
        return sp(context).getString(key, null);
    }

    public static boolean getAgreement(Context context) {
        // False until setAgreement(true) has run.
        return sp(context).getBoolean("agreement", false);
    }

    public static void setAgreement(Context context, boolean agree) {
        sp(context).edit().putBoolean("agreement", agree).apply();
    }

    public static void setAgreeUse(Context context, boolean agree) {
        sp(context).edit().putBoolean("agreeUse", agree).apply();
    }

    public static String getUserInfo(Context context) {
        return get(context, "userInfo");
    }

    /**
     * Null clears the stored user.
     */
    public static void setUserInfo(Context context, String json) {
        put(context, "userInfo", json);
    }

    public static String getPhotoID(Context context) {
        return get(context, "photoID");
    }

    public static void setPhotoID(Context context, String photoID) {
        put(context, "photoID", photoID);
    }

    public static void setVersion(Context context, int version) {
        sp(context).edit().putInt("version", version).apply();
    }

    public static String getBaseUrl(Context context) {
        return get(context, "baseUrl");
    }

    public static void setBaseUrl(Context context, String url) {
        put(context, "baseUrl", url);
    }

    public static String getWxPayUrl(Context context) {
        // Unset reads as the empty string instead of null.
        return sp(context).getString("wxPayUrl", "");
    }

    public static void setWxPayUrl(Context context, String url) {
        put(context, "wxPayUrl", url);
    }

    /**
     * The project's pay-status page; before the project config arrives, the default one.
     */
    public static String getPayStatusUrl(Context context) {
        // Falls back to the built-in page until a URL is stored; storing null removes the key and
        // brings the fallback back.
        return sp(context).getString("payStatusUrl", "http://m.idphoto.example/pages/paystatus/paystatus");
    }

    public static void setPayStatusUrl(Context context, String url) {
        put(context, "payStatusUrl", url);
    }

    public static void setMpID(Context context, String mpID) {
        put(context, "mpID", mpID);
    }

    public static TencentCloudBean getTencentCloud(Context context) {
        // Gson returns null for a null string, so with nothing stored this returns null; malformed
        // JSON throws instead.
        return new Gson().fromJson(get(context, "tencentCloud"), TencentCloudBean.class);
    }

    public static void setTencentCloud(Context context, String json) {
        put(context, "tencentCloud", json);
    }

    public static float getBaseMultiPrice(Context context) {
        // Reads 0 until a price has been stored.
        return sp(context).getFloat("baseMultiPrice", 0f);
    }

    public static void setBaseMultiPrice(Context context, float price) {
        sp(context).edit().putFloat("baseMultiPrice", price).apply();
    }

    public static String getTakeAddr(Context context) {
        return get(context, "takeAddr");
    }

    public static void setTakeAddr(Context context, String json) {
        put(context, "takeAddr", json);
    }

    /**
     * The cached [provinces, cities, areas], or null when nothing is cached.
     */
    public static List<List<AreaBean>> getCityData(Context context) {
        // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds lists of
        // AreaBean rather than untyped maps.
        return new Gson().fromJson(get(context, "cityData"), new TypeToken<List<List<AreaBean>>>() {
        }.getType());
    }

    public static void setCityData(Context context, String json) {
        put(context, "cityData", json);
    }

    public static String getStrategy(Context context) {
        return get(context, "strategy");
    }

    public static void setStrategy(Context context, String json) {
        put(context, "strategy", json);
    }

    /**
     * The searched keywords, newest first; empty when none.
     */
    public static List<String> getSearchHistory(Context context) {
        List<String> list = new Gson().fromJson(get(context, "searchHistory"), new TypeToken<List<String>>() {
        }.getType());
        // Turns the null that Gson gives for an absent key into a new empty list, so callers can
        // add to it without a null check.
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * Null or an empty list clears the history.
     */
    public static void setSearchHistory(Context context, List<String> keywords) {
        // Writing null rather than "[]" removes the key, so an empty history is stored the same
        // way as one never set.
        put(context, "searchHistory", keywords == null || keywords.isEmpty() ? null : new Gson().toJson(keywords));
    }
}
