/*
 * Shows one contact row. Tapping it opens a chat with the service account in the installed QQ
 * client through an mqqwpa link, or shows a toast when that can't be done.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.ValidateUtils;
import com.telririx.threeidphoto.R;

/**
 * 联系客服：one row that opens a QQ chat with the online service, as UserAgreeMentActivity does for
 * a wpa.qq.com link.
 */
public class CustomerActivity extends BaseActivity {
    private TextView navTitle;
    private ImageButton backBtn;
    private TextView tvQQService;
    //在线客服QQ
    private String onlineQQ = "123456789";

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_customer);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        navTitle = findViewById(R.id.tvTitle);
        backBtn = findViewById(R.id.ibtnBack);
        tvQQService = findViewById(R.id.tvQQService);
    }

    @Override
    public void initDatas() {
        navTitle.setText("联系客服");
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        tvQQService.setOnClickListener(this);
        // Back closes the screen directly instead of going through onClick.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvQQService:
                // The client check comes first. The catch covers the case where no activity
                // accepts the link even so, and both paths give the same toast.
                if (ValidateUtils.isQQClientAvailable(this)) {
                    try {
                        // onlineQQ is appended as the uin query value, so changing the service
                        // account only means changing that field.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ)));
                    } catch (Exception e) {
                        ToastUtils.show(this, "未安装QQ");
                    }
                } else {
                    ToastUtils.show(this, "未安装QQ");
                }
                break;
        }
    }
}
