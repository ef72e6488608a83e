package com.telririx.threeidphoto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.UserUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.StubServer;

/**
 * What the app's tests share: the stand-in server, started once on a free loopback port with
 * the app pointed at it, and a wait for replies that arrive through the main looper.
 */
public final class TestApp {

    private static StubServer server;

    private TestApp() {
    }

    /**
     * The running stand-in server; the app's signed-in state starts empty.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox has its own copy of this class and server; the setting is the
        // JVM's, so it follows the sandbox that asks.
        System.setProperty(BaseActivity.SERVER_SETTING, server.baseUrl());
        UserContact.userBean = null;
        UserUtils.token = null;
        return server;
    }

    /**
     * A service of the app's API on the stand-in server, called as the running app's guest (its
     * stored photo ID, no token).
     */
    public static <T> T api(Class<T> service) {
        String photoId = SharedUtils.getPhotoID(RuntimeEnvironment.getApplication());
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(photoId == null
                ? chain.request() : chain.request().newBuilder().header("X-Photo-Id", photoId).build())).build();
        return new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    /**
     * Waits until the app has no request in flight and the replies have run on the main looper.
     */
    public static void settle() {
        waitUntil(() -> ((OkHttpClient) ReflectionHelpers.getStaticField(BaseActivity.class, "client"))
                .dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock moving on 50 ms a round, until the condition holds; fails
     * after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
