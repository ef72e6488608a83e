/*
 * Shows a web page in an in-app browser, taking the address and header text from the url and title
 * extras of the launching intent, as SettingActivity supplies them. The WebView gets JavaScript,
 * DOM and database storage, a wide viewport and overview mode. A progress bar appears when a page
 * starts, follows load progress and hides when the page finishes. Links to the QQ chat host are
 * not loaded; they become a chat intent for an installed QQ client, or a toast when none is
 * installed. Without a title extra, the page's own title is passed to setTitle.
 */
package com.telririx.threeidphoto.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.ValidateUtils;
import com.telririx.threeidphoto.R;

/**
 * 协议网页页面
 */
public class UserAgreeMentActivity extends BaseActivity {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.pbCash)
    ProgressBar pbCash;
    @BindView(R.id.webBrowse)
    WebView webBrowse;
    //在线客服QQ
    private String onlineQQ = "123456789";

    private String url;
    private String title;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_useragree_web);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xff121420);
    }

    @Override
    public void initDatas() {
        // The title extra is applied here and again below only when it is non-empty; a missing
        // extra leaves the header empty.
        navTitle.setText(getIntent().getStringExtra("title"));

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            navTitle.setText(getIntent().getStringExtra("title"));
        }

        // Settings and clients are set up before loadUrl so the first page already uses them.
        setWebViewParams();

        // With no url extra nothing is loaded and the page area stays blank.
        if (!StringUtils.isEmpty(url))
            webBrowse.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewParams() {

        //设置支持JavaScript解析相应网页上的脚本程序
        webBrowse.getSettings().setJavaScriptEnabled(true);
        //设置缓存路径
        webBrowse.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        //设置缓存模式
        webBrowse.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置启动数据库存储
        webBrowse.getSettings().setDatabaseEnabled(true);
        //设置启动DOM存储
        webBrowse.getSettings().setDomStorageEnabled(true);
        // 设置支持viewport宽视图
        webBrowse.getSettings().setUseWideViewPort(true);
        //设置此属性，可任意比列缩放。大视图模式
        webBrowse.getSettings().setLoadWithOverviewMode(true);

        // File access is enabled only on Android 10 (API 29) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webBrowse.getSettings().setAllowFileAccess(true);
        }
        webBrowse.getSettings().setPluginState(WebSettings.PluginState.ON);

        webBrowse.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!StringUtils.isEmpty(request.getUrl().toString())) {
                    try {
                        if (request.getUrl().toString().startsWith("http://wpa.qq.com")) {
                            // Everything after uin= becomes the id, including any later
                            // parameters: a link ending in ?uin=555&site=x yields 555&site=x.
                            int startIndex = request.getUrl().toString().indexOf("uin=");
                            if (startIndex > -1) {
                                onlineQQ = request.getUrl().toString().substring(startIndex + 4);
                            }
                            if (ValidateUtils.isQQClientAvailable(UserAgreeMentActivity.this)) {
                                // Builds the chat deep link from the id and hands it to the system
                                // as a view intent.
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                ToastUtils.show(UserAgreeMentActivity.this, "未安装QQ");
                            }
                            return true;
                        }
                    } catch (Exception e) {

                    }
                }
                // Reached for other links and after any exception in the block above, which is
                // swallowed silently.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webBrowse.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Mirrors the WebView's load percentage on the bar.
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);

                // The extra's title takes precedence; the page title is used only when no title
                // extra was given.
                if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        // Only the back button gets a listener; onClick below is left empty.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
