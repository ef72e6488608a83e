// Stand-in for the QQ SDK (com.tencent.tauth), written for this project: signs in one local test
// account at once, without the QQ app or the network, and answers in the JSON forms of the real SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    /** The local test account. */
    public static final String TEST_OPENID = "QQTEST0000000000000000000000OPEN";
    public static final String TEST_ACCESS_TOKEN = "QQTESTACCESSTOKEN000000000000000";
    public static final String TEST_UNIONID = "UID_QQTEST00000000000000000UNION";
    public static final String TEST_NICKNAME = "QQ测试用户";
    private static final String EXPIRES_IN = "7776000";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * The test account grants at once: the listener gets {"ret":0,"openid","access_token",
     * "expires_in"} on the main thread, as after the QQ app's authorisation.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("ret", 0);
        answer.put("openid", TEST_OPENID);
        answer.put("access_token", TEST_ACCESS_TOKEN);
        answer.put("expires_in", EXPIRES_IN);
        final JSONObject response = new JSONObject(answer);
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        return 0;
    }

    /**
     * login answers directly, so no activity result carries a sign-in here.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
