/*
 * Shows the signed-in user's account screen, with avatar, nickname and bound mobile number, all
 * read from the shared UserContact.userBean. initDatas fills the avatar and nickname once.
 * ResumeDatas rewrites the mobile row, and tapping that row opens BindingInfoActivity with the
 * current number. Views are injected by ButterKnife in initViews, so any method that touches the
 * bound fields needs that bind call to have run first. When userBean is null, each data method
 * returns early and the screen keeps its layout defaults.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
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
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.R;

/**
 * 账号管理
 */
public class AccoutManagerActivity extends BaseActivity {
    /**
     * The fields below are filled by ButterKnife.bind in initViews from the id named in each
     * annotation, and stay null before that call.
     */
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;

    @BindView(R.id.tvAvatar)
    TextView userAvatar;
    @BindView(R.id.ivAvatar)
    ImageView userAvatarImg;
    @BindView(R.id.tvNickTitle)
    TextView userNickTitle;
    @BindView(R.id.tvNickName)
    TextView userNickName;

    @BindView(R.id.rlMobile)
    RelativeLayout rlMobile;
    @BindView(R.id.tvMobileTitle)
    TextView tvMobileTitle;
    @BindView(R.id.tvMobile)
    TextView tvMobile;




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlMobile:
                // With no user there is no account to bind a number to, so the tap is ignored.
                if (UserContact.userBean == null){
                    return;
                }
                intent = new Intent(this,BindingInfoActivity.class);
                // skip is always false from this screen. The mobile extra is added only when a
                // non-empty number is already bound, so an account without a number sends no
                // mobile extra at all.
                intent.putExtra("skip",false);
                if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())){
                    intent.putExtra("mobile",UserContact.userBean.getUserBinding().getMobile());
                }
                Jump(intent);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_accout_manager);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        ButterKnife.bind(this);
    }

    @Override
    public void initDatas() {
        //nav title
        navTitle.setText("账号管理");

        if (UserContact.userBean == null){
            return;
        }
        // The avatar loads only for a non-empty URL. Corners are rounded by 20 dp converted to
        // pixels, and icon_avatar is shown while loading and on error.
        if (UserContact.userBean.getUserAvatar() != null && !StringUtils.isEmpty(UserContact.userBean.getUserAvatar().getImgUrl())){
            //glide 工具类使用
            RoundedCorners roundedCorners=new RoundedCorners((int) DisplayUtils.dp2px(this,20));
            RequestOptions requestOptions=new RequestOptions();
            requestOptions=RequestOptions.bitmapTransform(roundedCorners).error(R.mipmap.icon_avatar).placeholder(R.mipmap.icon_avatar);
            Glide.with(this).load(UserContact.userBean.getUserAvatar().getImgUrl()).apply(requestOptions).into(userAvatarImg);
        }
        // An empty nickname leaves the layout's own text in place.
        if (!StringUtils.isEmpty(UserContact.userBean.getNickname())){
            userNickName.setText(UserContact.userBean.getNickname());
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void ResumeDatas() {
        if (UserContact.userBean == null){
            return;
        }
        // Kept here rather than in initDatas so that each time the base class calls ResumeDatas
        // the row follows the current userBean. An absent binding or empty number shows 未绑定.
        if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())){
            //已绑定
            tvMobile.setText(UserContact.userBean.getUserBinding().getMobile());
        }else {
            //未绑定
            tvMobile.setText("未绑定");
        }
    }

    @Override
    public void setListener() {
        rlMobile.setOnClickListener(this);
        // Back just finishes the activity, while rlMobile is routed through this class's onClick.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
