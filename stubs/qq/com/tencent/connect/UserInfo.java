// Stand-in for the QQ SDK (com.tencent.connect), written for this project: the profile of the
// local test account signed in by the Tencent stand-in.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers {"ret":0,"nickname","gender","year","province","city"} on the main thread (the test
     * account has no avatar, so no "figureurl_qq_2"); without a valid session, onError.
     */
    public void getUserInfo(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid() || !Tencent.TEST_OPENID.equals(token.getOpenId())) {
            main.post(() -> listener.onError(new UiError(100030, "access token invalid")));
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("ret", 0);
        answer.put("msg", "");
        answer.put("nickname", Tencent.TEST_NICKNAME);
        answer.put("gender", "男");
        answer.put("year", "1990");
        answer.put("province", "广东");
        answer.put("city", "深圳");
        final JSONObject response = new JSONObject(answer);
        main.post(() -> listener.onComplete(response));
    }
}
