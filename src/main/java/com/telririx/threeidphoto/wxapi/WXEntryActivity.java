package com.telririx.threeidphoto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.config.LoginConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调：WeChat hands the sign-in result here. An authorised SendAuth gives UserContact.wxCode,
 * anything else UserContact.wxErrCode; LoginActivity reads them on its next resume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, LoginConfig.WX_APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that is not a WeChat message has nothing to report.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            UserContact.wxCode = ((SendAuth.Resp) resp).code;
        } else {
            UserContact.wxErrCode = resp.errCode;
        }
        finish();
    }
}
