/*
 * Profile screen that shows the logged-in user's avatar, nickname and bound mobile, or a login
 * prompt, and routes taps to the account, order, feedback, support and settings screens.
 * ButterKnife binds the views in initViews. ResumeDatas rebuilds the header from the shared
 * UserContact.userBean on each call, so a login made on another screen shows up on return. Taps on
 * the header and on the account and feedback rows check that same field to choose between login
 * and the target screen.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.R;

public class personalActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;

    @BindView(R.id.rlUserInfo)
    RelativeLayout rlUserInfo;
    @BindView(R.id.ivAvatar)
    ImageView userAvatarImg;
    @BindView(R.id.tvNickName)
    TextView userNickNameText;
    @BindView(R.id.tvMobile)
    TextView userMobileText;

    @BindView(R.id.tvAccount)
    TextView accountText;

    @BindView(R.id.tvOrder)
    TextView tvOrder;
    @BindView(R.id.tvCustomer)
    TextView tvCustomer;
    @BindView(R.id.tvFeedback)
    TextView tvFeedback;
    @BindView(R.id.tvSetting)
    TextView tvSetting;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal);
    }

    @Override
    public void initViews() {
        // Fills the @BindView fields; any code reading them before this line sees null.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText("我的");

    }

    @Override
    public void ResumeDatas() {
        if (UserContact.userBean != null){
            // The avatar loads only for a non-empty URL; otherwise the view keeps whatever image
            // it last had.
            if (UserContact.userBean.getUserAvatar() != null && !StringUtils.isEmpty(UserContact.userBean.getUserAvatar().getImgUrl())){
                // Corner radius of 30 dp converted to pixels for the device. The default avatar
                // also covers the loading period and load failures.
                RoundedCorners corners = new RoundedCorners((int)DisplayUtils.dp2px(this,30));
                RequestOptions options = new RequestOptions();
                options = RequestOptions.bitmapTransform(corners)
                        .error(R.mipmap.icon_avatar)
                        .placeholder(R.mipmap.icon_avatar);
                Glide.with(this)
                        .load(UserContact.userBean.getUserAvatar().getImgUrl())
                        .apply(options)
                        .into(userAvatarImg);
            }
            // An empty nickname clears the logged-out prompt.
            if (!StringUtils.isEmpty(UserContact.userBean.getNickname())){
                userNickNameText.setText(UserContact.userBean.getNickname());
            } else {
                userNickNameText.setText("");
            }
            // Shown again here because the logged-out branch hides it.
            userMobileText.setVisibility(View.VISIBLE);
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())){
                userMobileText.setText(UserContact.userBean.getUserBinding().getMobile());
            } else {
                userMobileText.setText("未绑定手机");
            }
        } else {
            // Logging out resets all three header views, so data from an earlier session does not
            // linger.
            userAvatarImg.setImageResource(R.mipmap.icon_avatar);
            userNickNameText.setText("点击登录");
            userMobileText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // This activity handles these six views in onClick; the back button gets its own listener
        // below.
        rlUserInfo.setOnClickListener(this);
        accountText.setOnClickListener(this);
        tvOrder.setOnClickListener(this);
        tvCustomer.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvSetting.setOnClickListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The header sends a logged-out user straight to LoginActivity, while the account and
            // feedback rows ask first through login().
            case R.id.rlUserInfo:
                if (UserContact.userBean == null){
                    Jump(LoginActivity.class);
                } else {
                    Jump(AccoutManagerActivity.class);
                }

                break;
            // Orders, support and settings open without a login check.
            case R.id.tvOrder:
                Jump(MyOrderActivity.class);
                break;

            case R.id.tvAccount:
                if (UserContact.userBean == null){
                    login();
                } else {
                    Jump(AccoutManagerActivity.class);
                }
                break;
            case R.id.tvFeedback:
                if (UserContact.userBean == null){
                    login();
                } else {
                    Jump(FeedbackActivity.class);
                }

                break;
            case R.id.tvCustomer:
                Jump(CustomerActivity.class);
                break;
            case R.id.tvSetting:
                Jump(SettingActivity.class);
                break;
        }
    }


    /**
     * Confirm popup whose confirm button opens LoginActivity; cancel only closes the popup.
     */
    public void login(){
        new XPopup.Builder(this)
                .asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Jump(LoginActivity.class);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }
}
