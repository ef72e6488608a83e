package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.bean.CloudOrderInfoBean;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.bean.OrderInfoBean;
import com.telririx.bklib.bean.OrderUpdateInfoBean;
import com.telririx.bklib.bean.UpdateOrderBean;
import com.telririx.bklib.bean.UpdateOrderStatusBean;
import com.telririx.bklib.bean.UserBean;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The stand-in server's rules, through the app's own ApiAskService. */
public class StubServerTest {
    private StubServer server;
    private ApiAskService api;
    private OkHttpClient client;
    private String photoId, token;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder b = chain.request().newBuilder();
            if (photoId != null) b.header("X-Photo-Id", photoId);
            if (token != null) b.header("X-Token", token);
            return chain.proceed(b.build());
        }).build();
        api = new Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiAskService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    private CreateOrderBean guestOrder(String type, String keyId, String comType) throws Exception {
        return api.createOrder("threeidphoto", form("type", type, "keyId", keyId, "comType", comType, "source", "证件照③QQ")).execute().body();
    }

    private String page(String url) throws Exception {
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void guestAndUserOrdersAreNumberedAndCheckedByCaller() throws Exception {
        assertEquals(StubServer.NO_PHOTO_ID, guestOrder("1", "1", "0").getStateCode());
        photoId = "photo-a";
        OrderBean guest = guestOrder("1", "1", "0").getData();
        assertTrue(guest.getNo().startsWith("T"));
        assertEquals(0, guest.getStatus());
        assertEquals(0, api.orderDetails(guest.getId()).execute().body().getStateCode());
        photoId = "photo-b";
        assertEquals(StubServer.NOT_FOUND, api.orderDetails(guest.getId()).execute().body().getStateCode());

        Map<String, String> order = form("type", "1", "keyId", "1", "comType", "0", "source", "证件照③QQ");
        assertEquals(StubServer.NO_LOGIN, api.createUserOrder(order).execute().body().getStateCode());
        UserBean user = api.userLogin("threeidphoto", form("userType", "QQ", "unionid", "qq-1", "nickname", "小明")).execute().body().getData();
        assertNull(user.getUserBinding());
        token = user.getToken();
        OrderBean mine = api.createUserOrder(order).execute().body().getData();
        assertTrue(mine.getNo().startsWith("U"));
        assertEquals(0, api.orderUserDetails(mine.getId(), mine.getNo()).execute().body().getStateCode());
        assertEquals(StubServer.NOT_FOUND, api.orderUserDetails(mine.getId(), guest.getNo()).execute().body().getStateCode());
        assertEquals(StubServer.NOT_FOUND, api.orderDetails(mine.getId()).execute().body().getStateCode());

        api.signOut().execute();
        assertEquals(StubServer.NO_LOGIN, api.orderUserDetails(mine.getId(), mine.getNo()).execute().body().getStateCode());
    }

    @Test
    public void bundlePriceAndCancelHoldOnlyWhileUnpaid() throws Exception {
        photoId = "photo-a";
        OrderBean order = guestOrder("1", "1", "1").getData();
        assertEquals(9.9f + 5f, order.getTotal(), 0.001f);
        UpdateOrderBean single = api.updateOrder(order.getId(), 0).execute().body();
        assertEquals(9.9f, single.getData().getTotal(), 0.001f);

        server.orders().get(order.getId()).status = Order.PAID;
        UpdateOrderStatusBean cancel = api.updateOrderStatus(order.getId(), 2).execute().body();
        assertEquals(StubServer.REFUSED, cancel.getStateCode());
        assertEquals(StubServer.REFUSED, api.updateOrder(order.getId(), 1).execute().body().getStateCode());
        assertEquals(1, api.orderDetails(order.getId()).execute().body().getData().getStatus());

        OrderBean other = guestOrder("1", "2", "0").getData();
        assertEquals(2, api.updateOrderStatus(other.getId(), 2).execute().body().getData().getStatus());
        assertEquals(StubServer.REFUSED, api.updateOrderStatus(other.getId(), 1).execute().body().getStateCode());
    }

    @Test
    public void payPageTakesNoMoneyAndStatusPageShowsUnpaid() throws Exception {
        photoId = "photo-a";
        OrderBean order = guestOrder("1", "1", "0").getData();
        String url = api.payUrl("ali", form("orderId", order.getId() + "", "no", order.getNo(), "tradeType", "MWEB")).execute().body().getData().getUrl();
        String pay = page(url);
        assertTrue(pay, pay.contains(order.getNo()) && pay.contains("9.90") && pay.contains("alipays://"));
        assertTrue(page(server.baseUrl() + "pages/paystatus/paystatus?no=" + order.getNo()).contains("未支付"));
        assertEquals(0, server.orders().get(order.getId()).status);
    }

    @Test
    public void printLinesKeepTheirIdsAndTakeTheSheetDiscount() throws Exception {
        photoId = "photo-a";
        OrderBean order = guestOrder("3", "1", "0").getData();
        CloudOrderInfoBean line = new CloudOrderInfoBean();
        line.setCoverUrl(server.baseUrl() + "cos/idphoto-stub/a.png");
        line.setKeyId(1L);
        line.setType(3);
        line.setpNum(1);
        Map<String, String> info = form("orderId", order.getId() + "", "name", "张三", "mobile", "13800000000", "addr", "广东省广州市天河区&039体育西路1号");
        info.put("orderInfoJson", new Gson().toJson(Collections.singletonList(line)));
        OrderInfoBean first = api.updateOrderInfo(info).execute().body().getData().get(0);

        line.setCoverUrl(null);
        line.setpNum(3);
        info.put("orderInfoJson", new Gson().toJson(Collections.singletonList(line)));
        List<OrderInfoBean> again = api.updateOrderInfo(info).execute().body().getData();
        assertEquals(first.getId(), again.get(0).getId());
        assertEquals(3, again.get(0).getpNum());
        assertEquals(first.getCoverUrl(), again.get(0).getCoverUrl());
        assertEquals(21f, api.orderDetails(order.getId()).execute().body().getData().getTotal(), 0.001f);
    }

    @Test
    public void unknownOrderAnswersNotFound() throws Exception {
        photoId = "photo-a";
        OrderUpdateInfoBean reply = api.updateOrderInfo(form("orderId", "999999", "orderInfoJson", "[]")).execute().body();
        assertEquals(StubServer.NOT_FOUND, reply.getStateCode());
        assertTrue(!reply.getMsg().isEmpty());
        assertEquals(StubServer.NOT_FOUND, api.orderDetails(999999L).execute().body().getStateCode());
    }
}
