/*
 * Shows the settings screen with links to the service agreement and privacy pages and, for a
 * logged-in user, rows to delete the account or sign out. Each of these two rows opens a confirm
 * popup, and its confirm button sends an API request through the base class's sendParams.
 * onSuccess receives the reply and posts it to the handler as a Message, choosing the case from
 * the reply's body type. A state code of 0 in either reply clears the stored user info, the static
 * user bean and the token, then closes the screen. The handler also restores the popup library's
 * shared primary color after the account-deletion popup turned it red.
 */
package com.telririx.threeidphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.bean.WithdrawBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.threeidphoto.R;

import retrofit2.Response;

/**
 * 设置中心页面
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvProtocol)
    TextView tvProtocol;
    @BindView(R.id.tvPrivacy)
    TextView tvPrivacy;
    @BindView(R.id.tvWithdraw)
    TextView tvWithdraw;
    @BindView(R.id.rlSignOut)
    RelativeLayout rlSignOut;
    @BindView(R.id.tvSignOut)
    TextView tvSignOut;
    @BindView(R.id.viewWithdraw)
    View viewWithdraw;
    /**
     * Last account-deletion reply, assigned only inside the handler.
     */
    private WithdrawBean withdrawBean;
    /**
     * Last sign-out reply, likewise assigned only inside the handler.
     */
    private CommonBean commonBean;

    /**
     * 恢复弹窗颜色的消息
     */
    private static final int XPOPUP_COLOR = 20001;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_set);
    }

    @Override
    public void initViews() {
        // Fills the bound view fields; every method that touches them needs this to have run
        // first, or the fields are null.
        ButterKnife.bind(this);

        StatusBarUtil.setStatusBarColor(this, 0xff121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText("设置");

        //判定登录，同时隐藏注销功能和退出登录
        if (UserContact.userBean == null) {
            viewWithdraw.setVisibility(View.GONE);
            tvWithdraw.setVisibility(View.GONE);
            rlSignOut.setVisibility(View.GONE);
        }
    }


    /**
     * Holds the latest reply message; onSuccess replaces it with a new Message on each call.
     */
    Message msg;
    /**
     * Bound to the looper of the thread that builds the activity, so reply handling and the color
     * reset run there rather than in the network callback.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    //注销账号回调
                    withdrawBean = (WithdrawBean) message.obj;
                    if (withdrawBean != null) {
                        ToastUtils.show(SettingActivity.this, withdrawBean.getMsg());

                        // State code 0 counts as success; any other code only shows the server's
                        // message and keeps the user logged in.
                        if (withdrawBean.getStateCode() == 0) {
                            SharedUtils.setUserInfo(SettingActivity.this, null);
                            UserContact.userBean = null;
                            UserUtils.token = null;
                            finish();
                        }
                    }
                    break;
                case 2:
                    //退出登录回调
                    commonBean = (CommonBean) message.obj;
                    if (commonBean != null) {
                        ToastUtils.show(SettingActivity.this, commonBean.getMsg());

                        if (commonBean.getStateCode() == 0) {
                            SharedUtils.setUserInfo(SettingActivity.this, null);
                            UserContact.userBean = null;
                            UserUtils.token = null;
                            finish();
                        }
                    }
                    break;
                case XPOPUP_COLOR:
                    // Puts the shared primary color back to the theme color, so popups opened
                    // later, such as the sign-out confirm, are not red.
                    XPopup.setPrimaryColor(ContextCompat.getColor(SettingActivity.this, R.color.theme_black));
                    break;
            }
        }
    };

    @Override
    public void setDatas() {
        // Applies the base-class bold helper to the four row labels.
        setFakeBoldText(tvProtocol);
        setFakeBoldText(tvPrivacy);
        setFakeBoldText(tvWithdraw);
        setFakeBoldText(tvSignOut);
    }

    @Override
    public void setListener() {
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        rlSignOut.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProtocol:
                intent = new Intent(this, UserAgreeMentActivity.class);
                // The app name goes in the name query parameter; UserAgreeMentActivity reads the
                // url and title extras to load and label the page.
                intent.putExtra("url", "http://m.idphoto.example/pages/protocol/protocol?name=" + getString(R.string.app_name));
                intent.putExtra("title", "服务协议");
                Jump(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(this, UserAgreeMentActivity.class);
                intent.putExtra("url", "http://m.idphoto.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a1");
                intent.putExtra("title", "隐私政策");
                Jump(intent);
                break;
            case R.id.tvWithdraw:
                //判定登录
                if (UserContact.userBean == null)
                    return;
                goWithdraw();
                break;
            case R.id.rlSignOut:
                //判定登录
                if (UserContact.userBean == null)
                    return;
                goSignOut();
                break;
        }
    }

    private void goWithdraw() {

        //替换弹窗颜色
        XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_red));
        new XPopup.Builder(this)
                .asConfirm("注销提醒", "注销账号将清空账户下所有数据", "取消", "注销", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Sent with tag 1, like sign-out; onSuccess picks the handler case
                        // by the reply's body type, not by this code.
                        sendParams(apiAskService.withdraw(), 1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
        // One second after the popup is shown, the handler's XPOPUP_COLOR case resets the color,
        // whether or not the user has answered yet.
        handler.sendEmptyMessageDelayed(XPOPUP_COLOR, 1000);
    }

    private void goSignOut() {
        new XPopup.Builder(this)
                .asConfirm("退出提醒", "您确定要退出当前登录账号？", "取消", "退出", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Uses the same tag as account deletion; the reply's body type, not the
                        // tag, selects handler case 2.
                        sendParams(apiAskService.signOut(), 1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);

        // A fresh Message is built per reply, because a message already queued to the handler must
        // not be changed.
        msg = new Message();

        if (response.body() instanceof WithdrawBean) {
            msg.what = 1;
        } else if (response.body() instanceof CommonBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        // Passing the reply through the handler moves the UI work and the logout steps onto the
        // handler's thread.
        handler.sendMessage(msg);
    }
}
