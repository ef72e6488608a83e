/*
 * Collects a contact handle and feedback text, checks that both are non-empty, and sends them
 * through the inherited API service. The response arrives in onSuccess, which passes the body to a
 * handler. The handler shows the server's message and closes the screen when the state code is 0.
 * The submit button is routed to this class's onClick, while the back button only finishes the
 * activity.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.threeidphoto.R;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;

    @BindView(R.id.etContact)
    EditText etContact;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    private CommonBean commonBean;
    private Message msg;

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage, and the
     * toast and finish it calls, run on that thread whatever thread onSuccess ran on.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only onSuccess sets what to 1, and only for a CommonBean body; any other message
                // falls through the switch untouched.
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(FeedbackActivity.this, commonBean.getMsg());
                        // A non-zero state code leaves the screen open after the toast, so the
                        // typed text stays and can be sent again.
                        if (commonBean.getStateCode() == 0) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText("意见反馈");
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        btnSubmit.setOnClickListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Contact is checked before content, so with both fields empty only the contact
                // prompt is shown.
                if (StringUtils.isEmpty(etContact.getText().toString())) {
                    ToastUtils.show(FeedbackActivity.this, "请输入微信|QQ");
                    return;
                }
                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show(FeedbackActivity.this, "请输入反馈内容");
                    return;
                }
                // A fresh map on each submit; contactUs and description are the request keys
                // handed to userFeedback, and the tag 1 travels with the call although onSuccess
                // chooses the handler case by body type.
                params = new HashMap<>();
                params.put("contactUs", etContact.getText().toString());
                params.put("description", etContent.getText().toString());
                sendParams(apiAskService.userFeedback(params), 1);
                break;
        }
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        // A body of any other type, including a null body, leaves what at its default of 0, which
        // the handler has no case for.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
