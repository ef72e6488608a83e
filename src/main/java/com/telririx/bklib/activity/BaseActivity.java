/*
 * Serves as the shared base for the app's screens: it builds the backend Retrofit service before
 * the subclass hooks run, sends each sendParams reply to onSuccess or onFailure on the UI thread,
 * and offers helpers for navigation, a loading dialog, a status bar spacer, runtime permissions
 * and the soft keyboard. Every Retrofit instance built here shares one lazily created
 * OkHttpClient. On each request, its interceptor can move the request to the host named by the
 * SERVER_SETTING system property, and it adds the stored photo ID and the current token as
 * headers. The token reaches that interceptor through UserUtils.token, which sendParams sets from
 * successful UserLoginBean replies before the subclass sees them.
 */
package com.telririx.bklib.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.api.OtherApiService;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of every screen. onCreate runs setContentView, initViews, initDatas, setDatas and
 * setListener in that order; every resume runs ResumeDatas. It owns the Retrofit services,
 * whose replies come back on the main thread through onSuccess and onFailure.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The setting that points every request at another server (base URL, path and query kept).
     */
    public static final String SERVER_SETTING = "threeidphoto.server";
    /**
     * Used when SharedUtils holds no saved base URL. Retrofit's baseUrl rejects a URL whose path
     * does not end in '/', so any replacement must keep the trailing slash.
     */
    private static final String DEFAULT_BASE_URL = "https://api.app-vendor.example/";
    /**
     * Lets onRequestPermissionsResult ignore the results of permission requests that
     * launchPermissions did not start.
     */
    private static final int PERMISSION_REQUEST = 10086;

    /**
     * One client for every Retrofit instance this class builds; it is created on the first
     * httpClient call and guarded by that method's lock.
     */
    private static OkHttpClient client;
    /** The running application, whose stored photo ID the client sends (a test host replaces it). */
    private static Context appContext;
    /**
     * Bound to the main looper, so posting to it moves Retrofit callbacks onto the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected Map<String, String> params;
    protected Intent intent;
    protected int permissionType;
    protected LinearLayoutManager linearLayoutManager;
    protected ApiAskService apiAskService;
    protected OtherApiService otherApiService;

    /**
     * Built on the first showLoadingTitle call and reused after that; loadingTitle is its text
     * view.
     */
    private Dialog loadingDialog;
    private TextView loadingTitle;

    /**
     * Builds apiAskService before the subclass hooks, so initViews and the later hooks can already
     * send requests; otherApiService stays null until initOtherApi is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String baseUrl = SharedUtils.getBaseUrl(this);
        // An empty saved URL falls back to the default; a non-empty one is used exactly as stored.
        apiAskService = createRetrofit(this, StringUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl)
                .create(ApiAskService.class);
        setContentView();
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    /**
     * ResumeDatas runs on every resume, including the first one right after onCreate, so work
     * placed there repeats each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public void ResumeDatas() {
    }

    /**
     * A reply of any call made with sendParams, on the main thread.
     */
    public void onSuccess(Response response, int tag) {
    }

    /**
     * A call made with sendParams that got no reply, on the main thread.
     */
    public void onFailure(String errorMsg, int tag) {
    }

    /**
     * Called when every permission asked for by launchPermissions is granted.
     */
    protected void onPermission(Boolean allGranted) {
    }

    /**
     * Must be called before otherApiService is used, since onCreate never sets it. Each call
     * builds a new Retrofit but reuses the shared client, and baseUrl must end in '/'.
     */
    public void initOtherApi(String baseUrl) {
        otherApiService = createRetrofit(this, baseUrl).create(OtherApiService.class);
    }

    /**
     * Runs the call asynchronously. tag comes back unchanged so a screen with several calls can
     * tell the replies apart. Retrofit calls onResponse for any HTTP reply, including error codes
     * whose body is null, and calls onFailure only when sending the request or reading the reply
     * fails.
     */
    public <T> void sendParams(Call<T> call, final int tag) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The signed-in user's token comes with every login or start reply that names a user.
                if (response.body() instanceof UserLoginBean) {
                    // Only a reply whose state code is 0 and whose data holds a non-empty token
                    // changes UserUtils.token; any other reply leaves the previous token in place.
                    UserLoginBean bean = (UserLoginBean) response.body();
                    if (bean.getStateCode() == 0 && bean.getData() != null && !StringUtils.isEmpty(bean.getData().getToken())) {
                        // Set before the destroyed check below, so the token is kept even if the
                        // screen closed while the call was running; the interceptor adds it to
                        // every later request.
                        UserUtils.token = bean.getData().getToken();
                    }
                }
                // Replies that arrive after the screen is destroyed are dropped, so subclass
                // handlers never touch its views.
                if (!isDestroyed()) {
                    onSuccess(response, tag);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (!isDestroyed()) {
                    // String.valueOf turns a missing message into the text "null" rather than
                    // passing null on.
                    BaseActivity.this.onFailure(String.valueOf(t.getMessage()), tag);
                }
            }
        });
    }

    /**
     * Every instance delivers its callbacks through mainHandler and parses JSON into the bean
     * classes with Gson. It passes the application context on, so the static client never holds an
     * activity.
     */
    private static Retrofit createRetrofit(Context context, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient(context.getApplicationContext()))
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Stores the context on every call but builds the client only once, so the interceptor, which
     * reads appContext at request time, uses the most recently stored context.
     */
    private static synchronized OkHttpClient httpClient(Context context) {
        appContext = context;
        if (client == null) {
            // This interceptor runs for each request of every service built in this class.
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // Read on every request, so setting or clearing the property takes effect on the
                // next call without rebuilding anything.
                String server = System.getProperty(SERVER_SETTING);
                if (!StringUtils.isEmpty(server)) {
                    // HttpUrl.get throws on a string that is not a well-formed http or https URL.
                    HttpUrl target = HttpUrl.get(server);
                    builder.url(request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build());
                }
                // Read on every request, so a photo ID saved later is sent without rebuilding the
                // client.
                String photoId = SharedUtils.getPhotoID(appContext);
                if (!StringUtils.isEmpty(photoId)) {
                    // header replaces any existing value with this name rather than adding a
                    // second one.
                    builder.header("X-Photo-Id", photoId);
                }
                // Read at request time from the static field that sendParams updates.
                if (!StringUtils.isEmpty(UserUtils.token)) {
                    builder.header("X-Token", UserUtils.token);
                }
                return chain.proceed(builder.build());
            }).build();
        }
        return client;
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    /**
     * The result comes back through onActivityResult with this requestCode.
     */
    public void Jump(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows a spinner with an optional title. Calls made while the dialog is already showing only
     * change the text.
     */
    public void showLoadingTitle(String title) {
        if (loadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) DisplayUtils.dp2px(this, 20);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            loadingTitle = new TextView(this);
            layout.addView(loadingTitle);
            loadingDialog = new Dialog(this);
            // Back presses and outside touches do not close it; only disMissTitleLoading or
            // onDestroy does.
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        loadingTitle.setText(title);
        // An empty title hides the text view, which leaves only the spinner.
        loadingTitle.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // Showing a dialog on an activity that is finishing can fail to attach its window, so that
        // case is skipped.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void disMissTitleLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setFakeBoldText(TextView tv) {
        tv.getPaint().setFakeBoldText(true);
    }

    /**
     * Gives a placeholder view the height of the status bar.
     */
    public void setStautsHeight(View v) {
        // Looks up the system's status_bar_height dimension by name. id is 0 when the platform
        // does not define it, and the height is then set to 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The view must already have layout params, as it does once it is inflated inside a
        // parent.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        v.setLayoutParams(lp);
    }

    /**
     * Asks only for the permissions not yet granted. When none are missing, including when the
     * array is empty, onPermission(true) is called at once with no system dialog.
     */
    public void launchPermissions(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermission(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    /**
     * Handles only results for PERMISSION_REQUEST; a single denied permission returns without
     * calling onPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onPermission(true);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Needs a focused view for its window token; when nothing has focus, nothing is hidden.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so the dialog is not left attached to a window that is
        // being removed.
        disMissTitleLoading();
        super.onDestroy();
    }
}
