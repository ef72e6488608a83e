/*
 * Runs a web payment page and hands off to the WeChat Pay or Alipay app when the page redirects to
 * their scheme links. The WebViewClient launches those links as view intents and records in isPay
 * that a hand-off happened. isPause and isWxPay keep a WeChat redirect from being launched again
 * while the activity is paused. The screen ends through setPayStatus, which returns RESULT_OK with
 * a code extra of 1 after a hand-off and 0 otherwise. setPayStatus runs when a page under the
 * pay-status address finishes, when the back button or back key is pressed, and 300 ms after any
 * pause that follows a hand-off.
 */
package com.telririx.threeidphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.threeidphoto.R;

/**
 * 支付页面
 */
public class WebPayActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.pbCash)
    ProgressBar pbCash;
    @BindView(R.id.webPay)
    WebView webPay;

    private String url;
    private String title;
    /**
     * Default pay-status prefix; initDatas replaces it with the value kept in SharedUtils before
     * any page loads.
     */
    private String payStatusUrl = "http://m.idphoto.example/pages/paystatus/paystatus";
    /**
     * Set in onPause; while true, WeChat redirects are consumed without launching the app again.
     */
    private boolean isPause = false;
    /**
     * Marks that a WeChat Pay link was seen, so onPause reloads the WeChat return page and
     * ResumeDatas clears the pause guard.
     */
    private boolean isWxPay = false;

    /**
     * Created on the constructing thread's looper and used only for the delayed setPayStatus call.
     */
    private Handler handler = new Handler();

    /**
     * True once any payment app was launched; it decides the code extra returned by setPayStatus.
     */
    private boolean isPay = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_webpay);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xff121420);
    }

    @Override
    public void initDatas() {
        // Placeholder header text shown until a title is known.
        navTitle.setText("跳转中...");

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        payStatusUrl = SharedUtils.getPayStatusUrl(this);

        if (!StringUtils.isEmpty(title)) {
            // A title extra goes through setTitle now; otherwise onReceivedTitle supplies the
            // page's title.
            setTitle(title);
        }

        setWebViewParams();

        if (!StringUtils.isEmpty(url))
            webPay.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewParams() {

        //设置支持JavaScript解析相应网页上的脚本程序
        webPay.getSettings().setJavaScriptEnabled(true);
        //设置缓存路径
        webPay.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        //设置缓存模式
        webPay.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置启动数据库存储
        webPay.getSettings().setDatabaseEnabled(true);
        //设置启动DOM存储
        webPay.getSettings().setDomStorageEnabled(true);
        // 设置支持viewport宽视图
        webPay.getSettings().setUseWideViewPort(true);
        //设置此属性，可任意比列缩放。大视图模式
        webPay.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webPay.getSettings().setAllowFileAccess(true);
        }
        webPay.getSettings().setPluginState(WebSettings.PluginState.ON);

        webPay.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reaching the pay-status page ends the screen at once with the current isPay
                // result.
                if (url.startsWith(payStatusUrl)) {
                    setPayStatus();
                }

                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.isEmpty(url)) {
                    try {
                        //微信支付
                        if (url.startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }
                        // Both scheme links are consumed by returning true, even when the pause
                        // guard skips the launch, so the WebView never tries to load them.
                        if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {

                            //支付宝跳转不受暂停状态限制
                            if (url.startsWith("alipays://")) isPause = false;

                            //防止跳转重复
                            if (!isPause) {
                                // Jump is the base-class launcher; isPay is set only after it
                                // returns, because an exception skips the rest and falls to the
                                // default handling.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                Jump(intent);
                                isPay = true;
                            }

                            return true;
                        }
                    } catch (Exception ex) {

                    }
                }
                // Reached for other links, for an empty url, and after any swallowed exception.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Request-based variant of the same logic, reading the address from the request at
            // each check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!StringUtils.isEmpty(request.getUrl().toString())) {
                    try {
                        if (request.getUrl().toString().startsWith("weixin://wap/pay?")) {
                            isWxPay = true;
                        }
                        if (request.getUrl().toString().startsWith("weixin://wap/pay?") || request.getUrl().toString().startsWith("alipays://")) {

                            //支付宝跳转不受暂停状态限制
                            if (request.getUrl().toString().startsWith("alipays://"))
                                isPause = false;

                            //防止跳转重复
                            if (!isPause) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(request.getUrl().toString()));
                                Jump(intent);
                                isPay = true;
                            }

                            return true;
                        }
                    } catch (Exception ex) {

                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webPay.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors the WebView's load percentage on the bar.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);

                // Page titles apply only when no title extra was given.
                if (!StringUtils.isEmpty(pageTitle) && StringUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    public void setDatas() {

    }

    private void setPayStatus() {
        intent = new Intent();
        // Example: after a launch to a payment app the code is 1, while leaving via back before
        // any launch gives 0; RESULT_OK is returned in both cases.
        intent.putExtra("code", isPay ? 1 : 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void ResumeDatas() {
        // Runs only after a WeChat redirect and resets the flags so the next WeChat link can
        // launch again; an Alipay redirect needs no reset because it clears isPause itself.
        if (isWxPay) {
            isWxPay = false;
            isPause = false;
        }
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the checks below, so a WeChat link arriving while the activity is paused is
        // not launched.
        isPause = true;

        if (isWxPay) {
            // Loads the WeChat return address from SharedUtils while the WeChat app is in front.
            webPay.loadUrl(SharedUtils.getWxPayUrl(this));
        }

        if (isPay) {
            // Example: tapping pay launches WeChat, isPay becomes true, the activity pauses, and
            // 300 ms later setPayStatus finishes it with code 1 without waiting for the user to
            // come back.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setPayStatus();
                }
            }, 300);
        }

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public void onBack() {
        setPayStatus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event ends the screen through onBack; returning true keeps the
        // default back handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        // Other keys, and repeated back events while the key is held, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
