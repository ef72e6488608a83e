/*
 * Wires four buttons of the consent layout to OnUserAgreeListener: the agreement link, the
 * policies link, agree and decline. onCreate attaches this as their click handler after the layout
 * is inflated, and onClick turns the clicked id into one callback.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.threeidphoto.R;

/** The login consent popup. Its buttons only call the listener: LoginActivity dismisses it. */
public class UserAgreeView extends BasePopupView implements View.OnClickListener {

    public interface OnUserAgreeListener {
        void onAgree();
        void onAgreeNo();
        void onProtocol();
        void onPrivacy();
    }

    private OnUserAgreeListener onUserAgreeListener;

    public UserAgreeView(Context context) {
        super(context);
    }

    public void setOnUserAgreeListener(OnUserAgreeListener onUserAgreeListener) {
        this.onUserAgreeListener = onUserAgreeListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_user_agree;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tvUserAgreeAgreement).setOnClickListener(this);
        findViewById(R.id.tvUserAgreePolicies).setOnClickListener(this);
        findViewById(R.id.tvUserAgreeYes).setOnClickListener(this);
        findViewById(R.id.tvUserAgreeNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks do nothing at all, and since this class never dismisses, the
        // popup stays open.
        if (onUserAgreeListener == null) {
            return;
        }
        int id = v.getId();
        // The agreement link reports as onProtocol and the policies link as onPrivacy; ids not
        // matched below are ignored.
        if (id == R.id.tvUserAgreeAgreement) {
            onUserAgreeListener.onProtocol();
        } else if (id == R.id.tvUserAgreePolicies) {
            onUserAgreeListener.onPrivacy();
        } else if (id == R.id.tvUserAgreeYes) {
            onUserAgreeListener.onAgree();
        } else if (id == R.id.tvUserAgreeNo) {
            onUserAgreeListener.onAgreeNo();
        }
    }
}
