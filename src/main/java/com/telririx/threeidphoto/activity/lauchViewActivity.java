/*
 * Splash screen that gates startup on the user agreement, reports a launch record, refreshes
 * cached login and project settings from the server, and then opens MainActivity once. If the
 * agreement was accepted earlier, initDatas starts the requests right away and setDatas queues a
 * fallback jump; otherwise an agreement popup waits until onAgreeYes does both. Network replies
 * arrive in onSuccess, which tags them by body type and hands them to the handler, so storing user
 * info, storing project settings and jumping all run in handleMessage. The start flag lets only
 * the first queued jump act.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.ProjectInfoBean;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.config.TencentConfig;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.view.AgreementView;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class lauchViewActivity extends BaseActivity implements AgreementView.OnAgreeListener {

    private TextView tvAppName;
    /**
     * Replaced with a new Message on each onSuccess call, so a reply still queued keeps its own
     * what and obj.
     */
    private Message msg;

    private UserLoginBean userLoginBean;
    private static final int INTO_HOME = 20001;
    /**
     * Set by the first INTO_HOME and by onDestroy; later INTO_HOME messages return early, so
     * MainActivity opens at most once even though both the fallback timer and the login reply
     * queue one.
     */
    private boolean start = false;

    /**
     * False only when the popup had to be shown, which shortens the jump delay after the login
     * reply from 1000 ms to 300 ms.
     */
    private boolean isAgree = true;

    private AgreementView agreementView;

    private ProjectInfoBean projectInfoBean;

    /**
     * Bound to the looper of the thread that builds the activity, so replies posted from onSuccess
     * are handled there in order. A what of 1 is a login reply and 2 is a project-info reply; a
     * reply of neither type keeps what 0 and matches no case.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    userLoginBean = (UserLoginBean)msg.obj;
                    // Stored user info is cleared on every failure path: a null body, a nonzero
                    // state code, no data, or data whose status is 0. Only a nonzero status saves
                    // the JSON and sets UserContact.userBean.
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0) {
                        if (userLoginBean.getData() != null){
                            if (userLoginBean.getData().getStatus() != 0){
                                SharedUtils.setUserInfo(lauchViewActivity.this,new Gson().toJson(userLoginBean.getData()));
                                UserContact.userBean = userLoginBean.getData();
                            } else {
                                SharedUtils.setUserInfo(lauchViewActivity.this,null);
                            }
                        } else {
                            SharedUtils.setUserInfo(lauchViewActivity.this,null);
                        }
                    } else {
                        SharedUtils.setUserInfo(lauchViewActivity.this, null);
                    }
                    // The login reply leads to a jump whatever its outcome. For example, after the
                    // popup the user reaches MainActivity about 300 ms after this reply, unless
                    // the 1200 ms message from onAgreeYes fired first.
                    sendEmptyMessageDelayed(INTO_HOME,isAgree ? 1000 : 300);
                    break;

                case 2:
                    // The project reply only updates settings and never triggers the jump.
                    projectInfoBean = (ProjectInfoBean)msg.obj;
                    if (projectInfoBean != null && projectInfoBean.getStateCode() == 0){
                        if (projectInfoBean.getData() != null){
                            UserContact.projectBean = projectInfoBean.getData();
                            setShared();
                        }
                    }
                    break;

                case INTO_HOME:
                    if (start)
                        return;
                    start = true;
                    Jump(MainActivity.class);
                    finish();
                    break;
            }
        }
    };


    /**
     * Copies project settings from projectInfoBean into shared storage. Each string is written
     * only when non-empty, so an empty value keeps the previously stored one. Any exception is
     * swallowed, keeping whatever was written before it.
     */
    private void setShared(){
        try {
            if (!StringUtils.isEmpty(projectInfoBean.getData().getBaseUrl())){
                SharedUtils.setBaseUrl(this,projectInfoBean.getData().getBaseUrl());
            }
            if (!StringUtils.isEmpty(projectInfoBean.getData().getWxPayUrl())){
                SharedUtils.setWxPayUrl(this,projectInfoBean.getData().getWxPayUrl());
            }
            if (!StringUtils.isEmpty(projectInfoBean.getData().getPayStatusUrl())){
                SharedUtils.setPayStatusUrl(this,projectInfoBean.getData().getPayStatusUrl());
            }
            if (!StringUtils.isEmpty(projectInfoBean.getData().getMpId())){
                SharedUtils.setMpID(this,projectInfoBean.getData().getMpId());
            }
            if (projectInfoBean.getData().getTencentCloud() != null){
                TencentConfig.tencentCloudBean = projectInfoBean.getData().getTencentCloud();
                SharedUtils.setTencentCloud(this,new Gson().toJson(projectInfoBean.getData().getTencentCloud()));
            }
            // Written without a check, unlike the strings above.
            SharedUtils.setBaseMultiPrice(this,projectInfoBean.getData().getMultiPrice());
            if (projectInfoBean.getData().getVerCode() != null){
                if (projectInfoBean.getData().getVerCode().getV3() != null){
                    // Overwrites the version startApp stored from the package info, because this
                    // runs only after the project reply to a request startApp sent.
                    SharedUtils.setVersion(this,projectInfoBean.getData().getVerCode().getV3().getQq());
                }
            }

        } catch (Exception e){

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        tvAppName = findViewById(R.id.tvAppName);
        // Created here so it exists before setListener registers this activity on it.
        agreementView = new AgreementView(this);
    }

    @Override
    public void initDatas() {
        tvAppName.setText(getString(R.string.app_name));

        // With the agreement already accepted, the requests start at once. Otherwise the popup,
        // which the back key and outside taps cannot close, stays until onAgreeYes or onAgreeNo.
        if (SharedUtils.getAgreement(this)){
            startApp();
        } else {
            isAgree = false;
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(agreementView)
                    .show();
        }

    }

    @Override
    public void setDatas() {
        if (SharedUtils.getAgreement(this)){
            // Fallback jump after 2000 ms in case the login reply never arrives; whichever
            // INTO_HOME comes first acts.
            handler.sendEmptyMessageDelayed(INTO_HOME, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the jump (back): no queued or later INTO_HOME opens the main screen.
        start = true;
        handler.removeCallbacksAndMessages(null);
    }



    private void startApp(){
        // 发送统计数据
        params = new HashMap<>();

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            params.put("appVer",packageInfo.versionName);
            UserContact.appVer = packageInfo.versionName;
            UserContact.verCode = packageInfo.versionCode;
            SharedUtils.setVersion(this,UserContact.verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("appName", "证件照③QQ");
        params.put("mobileVer", Build.VERSION.RELEASE);
        // Model names longer than 15 characters are sent as a fixed text instead, so a
        // 20-character model name never reaches the server.
        params.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
        params.put("type","1");
        // Stored user info adds userType and unionid, each sent empty when missing from the JSON.
        // Unparsable JSON leaves both keys out, and the request is still sent.
        if (SharedUtils.getUserInfo(this) != null){
            try {
                JSONObject jsonObject = new JSONObject(SharedUtils.getUserInfo(this));
                params.put("userType",jsonObject.has("userType") ? jsonObject.getString("userType") : "");
                params.put("unionid",jsonObject.has("unionid") ? jsonObject.getString("unionid") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both requests use tag 0; onSuccess tells the replies apart by body type, not by tag.
        sendParams(apiAskService.userStart(IdphotoConfig.projectName,params),0);

        appInfo();
    }


    private void appInfo(){
        // appInfo goes to a second API base set up here, separate from apiAskService.
        initOtherApi("https://api.app-vendor.example/");
        sendParams(otherApiService.appInfo(IdphotoConfig.codeId),0);
    }




    @Override
    public void setListener() {
        agreementView.setOnAgreeListener(this);
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        // Bodies of any other type leave what at 0, which the handler ignores.
        if (response.body() instanceof UserLoginBean){
            msg.what = 1;
        } else if (response.body() instanceof ProjectInfoBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSeeAgreement() {
        intent = new Intent(lauchViewActivity.this, UserAgreeMentActivity.class);
        intent.putExtra("url","http://m.app-vendor.example/pages/protocol/protocol?name=" + getString(R.string.app_name));
        intent.putExtra("title","服务协议");
        Jump(intent);
    }

    @Override
    public void onSeePolicies() {
        intent = new Intent(lauchViewActivity.this, UserAgreeMentActivity.class);
        intent.putExtra("url","http://m.app-vendor.example/pages/privacy/privacy?name=" + getString(R.string.app_name)+
                "&a=a1");
        intent.putExtra("title","隐私政策");
        Jump(intent);
    }

    @Override
    public void onAgreeYes() {
        SharedUtils.setAgreement(this,true);
        startApp();
        // Same path that initDatas takes with a prior agreement, plus a 1200 ms fallback jump, as
        // setDatas queues on such a launch.
        handler.sendEmptyMessageDelayed(INTO_HOME, 1200);

        if (SharedUtils.getAgreement(this)) {
            // Crash reporting starts only once the user has agreed.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }

    @Override
    public void onAgreeNo() {
        // Declining closes the splash without sending any request.
        finish();
    }
}
