/*
 * Lets the user enter a mobile number, checks it locally and sends it to the server with tag 1. On
 * a zero state code the number is written into the signed-in user and the screen closes. Responses
 * travel from onSuccess to the handler as messages, and the number that was sent is kept in a
 * field between the request and the reply. The skip link and the back button close the screen
 * without binding.
 */
package com.telririx.threeidphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.ValidateUtils;
import com.telririx.threeidphoto.R;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 绑定手机：extras "skip" (true after login: the screen may be skipped) and "mobile" (the number
 * bound now). The number is bound on the server and then kept in the signed-in user.
 */
public class BindingInfoActivity extends BaseActivity {
    private TextView navTitle;
    private ImageButton backBtn;
    private EditText etMobile;
    private Button btnBind;
    private TextView tvSkip;

    /**
     * The trimmed number from the last tap on bind, read again by setUserMobile once the server
     * accepts it.
     */
    private String mobile;
    /**
     * Replaced by a new Message on every response, so an earlier message still in the queue is not
     * changed.
     */
    private Message msg;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CommonBean commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        // The server's message is shown whatever the state code. Only a zero code
                        // saves and closes, so a failure leaves the screen open for another try.
                        ToastUtils.show(BindingInfoActivity.this, commonBean.getMsg());
                        if (commonBean.getStateCode() == 0) {
                            setUserMobile();
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_binding_info);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        navTitle = findViewById(R.id.tvTitle);
        backBtn = findViewById(R.id.ibtnBack);
        etMobile = findViewById(R.id.etMobile);
        btnBind = findViewById(R.id.btnBind);
        tvSkip = findViewById(R.id.tvSkip);
    }

    @Override
    public void initDatas() {
        navTitle.setText("绑定手机");
        // A number passed in is put in the field, so the user edits the number bound now rather
        // than typing it afresh.
        String bound = getIntent().getStringExtra("mobile");
        if (!StringUtils.isEmpty(bound)) {
            etMobile.setText(bound);
        }
        tvSkip.setVisibility(getIntent().getBooleanExtra("skip", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        btnBind.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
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
            case R.id.btnBind:
                mobile = etMobile.getText().toString().trim();
                // An invalid number stops here with a toast and sends no request.
                if (!ValidateUtils.isMobile(mobile)) {
                    ToastUtils.show(this, "请输入正确的手机号");
                    return;
                }
                params = new HashMap<>();
                params.put("mobile", mobile);
                sendParams(apiAskService.bindMobile(params), 1);
                break;
            case R.id.tvSkip:
                finish();
                break;
        }
    }

    /**
     * The bound number goes into the signed-in user and its stored copy, which the profile and
     * account screens read on resume.
     */
    private void setUserMobile() {
        // With no signed-in user nothing is stored, though the screen still closes after the
        // toast.
        if (UserContact.userBean == null) {
            return;
        }
        UserBean.UserBinding binding = UserContact.userBean.getUserBinding();
        // A user without a binding object gets a new empty one, so the number always has somewhere
        // to go.
        if (binding == null) {
            binding = new UserBean.UserBinding();
            UserContact.userBean.setUserBinding(binding);
        }
        binding.setMobile(mobile);
        // The whole user is serialised again, so the stored copy matches the in-memory one field
        // for field.
        SharedUtils.setUserInfo(this, new Gson().toJson(UserContact.userBean));
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof CommonBean) {
            // Other body types keep what 0, which the handler's switch ignores.
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
