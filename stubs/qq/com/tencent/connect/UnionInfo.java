// Stand-in for the QQ SDK (com.tencent.connect), written for this project: the union id of the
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

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers {"client_id": the app id, "openid", "unionid"} (no "ret", as the real one) on the main
     * thread; without a valid session, onError.
     */
    public void getUnionId(final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid() || !Tencent.TEST_OPENID.equals(token.getOpenId())) {
            main.post(() -> listener.onError(new UiError(100030, "access token invalid")));
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("client_id", token.getAppId());
        answer.put("openid", token.getOpenId());
        answer.put("unionid", Tencent.TEST_UNIONID);
        final JSONObject response = new JSONObject(answer);
        main.post(() -> listener.onComplete(response));
    }
}
