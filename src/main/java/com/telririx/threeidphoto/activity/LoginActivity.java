/*
 * Signs the user in with WeChat or QQ once the user agreement is accepted, then sends the obtained
 * credentials to the app's server and stores the returned user. A click on a login button either
 * starts the chosen SDK flow or, without agreement, shows the agreement popup and remembers the
 * choice in loginType so onAgree can resume it. WeChat results arrive through the shared
 * UserContact.wxCode and wxErrCode values, read in ResumeDatas. QQ results arrive through the
 * IUiListener callbacks, where qqType steps through the openid, profile and unionid requests.
 * Server replies and failures go to the handler, which saves the user and dismisses the loading
 * title.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.ValidateUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.LoginConfig;
import com.telririx.threeidphoto.view.UserAgreeView;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as its own listener both for the QQ SDK callbacks and for the agreement popup's accept and
 * decline actions.
 */
public class LoginActivity extends BaseActivity implements IUiListener, UserAgreeView.OnUserAgreeListener {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvLoginTitle)
    TextView loginTitle;
    @BindView(R.id.rlWX)
    RelativeLayout  WXlogin;
    @BindView(R.id.rlQQ)
    RelativeLayout QQlogin;
    @BindView(R.id.llUserAgree)
    LinearLayout llUserAgree;
    @BindView(R.id.ivUserAgree)
    ImageView  userAgreeImg;
    @BindView(R.id.tvProtocol)
    TextView   protocolText;
    @BindView(R.id.tvPrivacy)
    TextView   privacyText;
    private Tencent mTencent;
    private IWXAPI iwxapi;
    private int loginType = 0;//1微信 2 qq
    private int qqType = LoginConfig.QQTYPELOGIN;//0 取openid 1 取用户信息 2 取unionid
    private boolean isUserAgree = false;
    private UserLoginBean userLoginBean;
    /**
     * Reused for each server reply that onSuccess posts to handler.
     */
    private Message msg;
    private UserAgreeView userAgreeView;
    private BasePopupView userAgreePopup;
    private UserInfo mInfo;
    /**
     * Profile values gathered across the QQ user-info and unionid callbacks and sent together in
     * the final login request.
     */
    private String nickname, year, sex, figureurl, unionID, openid, addr;
    /**
     * Set when a WeChat request is sent, so ResumeDatas can tell that the user came back without a
     * code and stop the loading title.
     */
    private boolean isWxLogin = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUserAgree:
                // Toggles the agreement, persists it, then swaps the checkbox image to match.
                isUserAgree = !isUserAgree;
                SharedUtils.setAgreeUse(this, isUserAgree);
                userAgreeImg.setImageResource(isUserAgree ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
                break;
            case R.id.rlQQ:
                // Without agreement the login is deferred: the type is kept and the login is
                // started by onAgree once the popup is accepted.
                if (!isUserAgree) {
                    loginType = 2;
                    goAgree();
                } else {
                    goQQLogin();
                }
                break;
            case R.id.rlWX:
                if (!isUserAgree) {
                    loginType = 1;
                    goAgree();
                } else {
                    goWxLogin();
                }
                break;
            case R.id.tvProtocol:
                onProtocol();
                break;
            case R.id.tvPrivacy:
                onPrivacy();
                break;
        }
    }

    private void goWxLogin() {
        if (ValidateUtils.isWeixinAvilible(LoginActivity.this)) {
            isWxLogin = true;
            showLoadingTitle("登录中...");
            final SendAuth.Req req = new SendAuth.Req();
            // Asks for user-info scope; this activity learns the outcome only through UserContact
            // in ResumeDatas.
            req.scope = "snsapi_userinfo";
            req.state = "WordLine";
            iwxapi.sendReq(req);
        } else {
            ToastUtils.show(LoginActivity.this, "手机没有安装微信");
        }
    }

    private void goQQLogin() {
        if (ValidateUtils.isQQClientAvailable(LoginActivity.this)) {
            // Clears any token and openid from an earlier sign-in before the session check; if the
            // SDK still reports a valid session, no login starts and no loading title is shown.
            mTencent.setAccessToken(null, null);
            mTencent.setOpenId(null);
            if (!mTencent.isSessionValid()) {
                // Resets the QQ state so onComplete reads the first reply as the openid response.
                qqType = LoginConfig.QQTYPELOGIN;
                showLoadingTitle("登录中...");
                mTencent.login(LoginActivity.this, "all", this);
            }
        } else {
            ToastUtils.show(LoginActivity.this, "手机没有安装QQ");
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        // Created here because setListener registers its listener and goAgree shows it, so both
        // need this to have run first.
        userAgreeView = new UserAgreeView(this);
    }

    private void goAgree() {
        // Back press and outside taps do not close the popup; onAgreeNo dismisses it.
        userAgreePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false) // 按返回键是否关闭弹窗
                .dismissOnTouchOutside(false)
                .asCustom(userAgreeView) //加载自定义View
                .show();
    }

    @Override
    public void initDatas() {
        navTitle.setText("用户登录");
        // goQQLogin and goWxLogin use mTencent and iwxapi, so both must be created before any
        // login click.
        mTencent = Tencent.createInstance(LoginConfig.QQ_APP_ID, getApplicationContext(), getPackageName() + ".file.provider");
        iwxapi = WXAPIFactory.createWXAPI(this, LoginConfig.WX_APP_ID, true);
        iwxapi.registerApp(LoginConfig.WX_APP_ID);
    }

    @Override
    public void setDatas() {
        loginTitle.setText(getString(R.string.app_name));
    }

    @Override
    public void ResumeDatas() {
        // Returning from WeChat with no code means the flow ended without a result, so the loading
        // title is dismissed.
        if (isWxLogin && StringUtils.isEmpty(UserContact.wxCode)) {
            isWxLogin = false;
            handler.sendEmptyMessageDelayed(1002, 200);
        }
        // A code is sent to the server once as a WX login and then cleared, so a later resume does
        // not send it again.
        if (!StringUtils.isEmpty(UserContact.wxCode)) {
            params = new HashMap<>();
            params.put("userType",  "WX");
            params.put("code",      UserContact.wxCode);
            params.put("source",    "证件照③QQ");
            sendParams(apiAskService.userLogin(IdphotoConfig.projectName, params), 0);
            UserContact.wxCode = null;
        }
        // A nonzero error code dismisses loading, is reported through wxMsg, and is then reset to
        // zero so it is shown only once.
        if (UserContact.wxErrCode != 0) {
            handler.sendEmptyMessageDelayed(1002, 200);
            wxMsg();
            UserContact.wxErrCode = 0;
        }
    }

    @Override
    public void setListener() {
        QQlogin.setOnClickListener(this);
        WXlogin.setOnClickListener(this);
        llUserAgree.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        userAgreeView.setOnUserAgreeListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onAgree() {
        // Accepting in the popup also ticks the on-screen agreement and persists it, then starts
        // the login recorded in loginType, if there is one.
        isUserAgree = true;
        SharedUtils.setAgreeUse(this, true);
        userAgreeImg.setImageResource(isUserAgree ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
        if (loginType == 1) {
            goWxLogin();
        } else if (loginType == 2) {
            goQQLogin();
        }
        loginType = 0;
        // Reused here to reset loginType and close the popup.
        onAgreeNo();
    }

    @Override
    public void onAgreeNo() {
        loginType = 0;
        if (userAgreePopup != null)
            userAgreePopup.dismiss();
    }

    @Override
    public void onProtocol() {
        intent = new Intent(this, UserAgreeMentActivity.class);
        // The app name is appended as the name query parameter; UserAgreeMentActivity receives the
        // url and title extras.
        intent.putExtra("url", "http://m.app.example/pages/protocol/protocol" + "?name=" + getString(R.string.app_name));
        intent.putExtra("title",    "服务协议");
        Jump(intent);
    }

    @Override
    public void onPrivacy() {
        intent = new Intent(this, UserAgreeMentActivity.class);
        intent.putExtra("url", "http://m.app.example/pages/privacy/privacy" + "?name=" + getString(R.string.app_name)+"&a=a1");
        intent.putExtra("title",    "隐私政策");
        Jump(intent);
    }

    private void wxMsg() {
        String toast = "未知错误";
        // A code of -1 returns with no toast; denied and cancelled get their own messages, and any
        // other code shows the unknown-error text.
        if (UserContact.wxErrCode == -1) {
            return;
        } else if (UserContact.wxErrCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            toast = "授权被拒绝";
        } else if (UserContact.wxErrCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            toast = "授权取消";
        }
        ToastUtils.show(LoginActivity.this, toast);
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        // Only a UserLoginBean body gets what 1; any other body keeps what 0, which handleMessage
        // does not act on.
        if (response.body() instanceof UserLoginBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errorMsg, int tag) {
        super.onFailure(errorMsg, tag);
        // A failed request only dismisses the loading title; no message is shown here.
        handler.sendEmptyMessageDelayed(1002, 200);
    }

    /**
     * Every QQ step reports here, so qqType decides how a reply is read. In LOGIN, a reply with
     * ret 0 and an openid stores the token and requests the profile. In USER, a reply with ret 0
     * supplies the profile and leads to the unionid request. A reply without ret 0 carries the
     * unionid and starts the server login.
     */
    @Override
    public void onComplete(Object response) {
        try {
            JSONObject object = new JSONObject(response.toString());
            if (object.has("ret") && object.getInt("ret") == 0) {
                if (qqType == LoginConfig.QQTYPELOGIN && object.has("openid")) {
                    openid = object.getString("openid");
                    // Missing access_token or expires_in fields are stored as empty strings.
                    mTencent.setAccessToken(object.has("access_token") ? object.getString("access_token") : "", object.has("expires_in") ? object.getString("expires_in") : "");
                    mTencent.setOpenId(openid);
                    qqType = LoginConfig.QQTYPEUSER;
                    mInfo = new UserInfo(this, mTencent.getQQToken());
                    mInfo.getUserInfo(this);
                } else if (qqType == LoginConfig.QQTYPEUSER) {
                    qqType = LoginConfig.QQTYPEUNIONID;
                    figureurl = object.has("figureurl_qq_2") ? object.getString("figureurl_qq_2") : "";
                    sex = object.has("gender") ? object.getString("gender") : "";
                    // Only the exact value 女 maps to 2; for example 男, or a missing gender read as
                    // an empty string, gives 1.
                    sex = sex.equals("女") ? "2" : "1";
                    nickname = object.has("nickname") ? object.getString("nickname") : "";
                    // Unlike the other fields, year is read without a has check, so a reply
                    // lacking it throws and lands in the catch, which only dismisses loading.
                    year = object.getString("year");
                    // Province and city are joined with no separator, and a missing one adds
                    // nothing; a reply with only a city gives just the city.
                    addr = (object.has("province") ? object.getString("province") : "") + (object.has("city") ? object.getString("city") : "");
                    UnionInfo mUnionInfo = new UnionInfo(this, mTencent.getQQToken());
                    mUnionInfo.getUnionId(this);
                }
            } else {
                // A reply here is accepted as the unionid answer only when it names this app's
                // client_id while the state is UNIONID; anything else is reported as an
                // authorization failure.
                if (object.has("client_id") && object.getString("client_id").equals(LoginConfig.QQ_APP_ID) && qqType == LoginConfig.QQTYPEUNIONID) {
                    unionID = object.has("unionid") ? object.getString("unionid") : "";
                    params = new HashMap<>();
                    params.put("unionid",     unionID);
                    params.put("nickname",     nickname);
                    params.put("imgUrl",    figureurl);
                    params.put("brith",     year);
                    params.put("sex",       sex);
                    params.put("addr",      addr);
                    params.put("userType",  "QQ");
                    params.put("source",    "证件照③QQ");
                    sendParams(apiAskService.userLogin(IdphotoConfig.projectName, params), 0);
                } else {
                    handler.sendEmptyMessageDelayed(1002, 200);
                    ToastUtils.show(LoginActivity.this, "授权失败");
                }
                // Both outcomes return the state to LOGIN, so the next QQ login starts again from
                // the openid step.
                qqType = LoginConfig.QQTYPELOGIN;
            }
        } catch (Exception e) {
            // JSON parse errors and missing required fields end here, dismissing the loading title
            // without a toast.
            handler.sendEmptyMessageDelayed(1002, 200);
        }
    }

    @Override
    public void onError(UiError uiError) {
        handler.sendEmptyMessageDelayed(1002, 200);
    }

    @Override
    public void onCancel() {
        handler.sendEmptyMessageDelayed(1002, 200);
    }
    /**
     * Created on the looper of the thread that constructs the activity; what 1 handles a server
     * login reply and 1002 dismisses the loading title.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null) {
                        ToastUtils.show(LoginActivity.this, userLoginBean.getMsg());
                        // Success needs state code 0 and non-null data; the user is then kept in
                        // UserContact.userBean and saved as JSON through SharedUtils.
                        if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                            UserContact.userBean = userLoginBean.getData();
                            SharedUtils.setUserInfo(LoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                            // Without a binding or a mobile number the user is sent to
                            // BindingInfoActivity with skip set to true; the login screen finishes
                            // in both cases.
                            if (userLoginBean.getData().getUserBinding() == null || StringUtils.isEmpty(userLoginBean.getData().getUserBinding().getMobile())) {
                                intent = new Intent(LoginActivity.this, BindingInfoActivity.class);
                                intent.putExtra("skip", true);
                                Jump(intent);
                            }
                            finish();
                        }
                    }
                    // Posted whatever the reply held, so loading is dismissed even after a
                    // rejected login.
                    sendEmptyMessageDelayed(1002, 100);
                    break;
                case 1002:
                    disMissTitleLoading();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ login and app bar request codes are handed to the SDK, with this activity as
        // the listener for onComplete, onError and onCancel.
        if (requestCode == Constants.REQUEST_LOGIN ||
                requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
