/*
 * A consent popup whose four text links each forward to one OnAgreeListener callback. The
 * agreement and policy links keep the popup showing, while agree and disagree dismiss it before
 * their callback runs. The listener is optional and can be set at any time; without one, agree and
 * disagree still dismiss but report nothing.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.threeidphoto.R;

/**
 * The first-run consent popup. The links leave it open; agree and disagree dismiss it themselves,
 * since the launcher never does.
 */
public class AgreementView extends BasePopupView implements View.OnClickListener {

    public interface OnAgreeListener {
        void onSeeAgreement();
        void onSeePolicies();
        void onAgreeYes();
        void onAgreeNo();
    }

    private OnAgreeListener onAgreeListener;

    public AgreementView(Context context) {
        super(context);
    }

    public void setOnAgreeListener(OnAgreeListener onAgreeListener) {
        this.onAgreeListener = onAgreeListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_agreement;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tvAgreeAgreement).setOnClickListener(this);
        findViewById(R.id.tvAgreePolicies).setOnClickListener(this);
        findViewById(R.id.tvAgreeYes).setOnClickListener(this);
        findViewById(R.id.tvAgreeNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissal runs before the listener check, so a missing listener can't leave the popup
        // open after agree or disagree.
        if (id == R.id.tvAgreeYes || id == R.id.tvAgreeNo) {
            dismiss();
        }
        if (onAgreeListener == null) {
            return;
        }
        // Each id maps to exactly one callback; a click from any other view calls nothing.
        if (id == R.id.tvAgreeAgreement) {
            onAgreeListener.onSeeAgreement();
        } else if (id == R.id.tvAgreePolicies) {
            onAgreeListener.onSeePolicies();
        } else if (id == R.id.tvAgreeYes) {
            onAgreeListener.onAgreeYes();
        } else if (id == R.id.tvAgreeNo) {
            onAgreeListener.onAgreeNo();
        }
    }
}
