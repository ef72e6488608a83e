/*
 * Declares the backend endpoints relative to the base URL that BaseActivity builds the service
 * with. Each method returns an unsent Call that BaseActivity.sendParams enqueues. Form endpoints
 * send their map as URL-encoded fields, and {name} placeholders are filled from @Path arguments.
 * Gson parses each reply into the named bean. Most endpoints come in pairs whose second path
 * starts with user/, and the user/ forms of the per-order calls also take a no query.
 */
package com.telririx.bklib.api;

import com.telririx.bklib.bean.CityListsBean;
import com.telririx.bklib.bean.CommonBean;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.ExpressListsBean;
import com.telririx.bklib.bean.IdphotoColorListsBean;
import com.telririx.bklib.bean.IdphotoListsBean;
import com.telririx.bklib.bean.IdphotoStrategyBean;
import com.telririx.bklib.bean.IdphotoUpdateAddrBean;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.OrderUpdateInfoBean;
import com.telririx.bklib.bean.PayUrlBean;
import com.telririx.bklib.bean.UpdateOrderAddrBean;
import com.telririx.bklib.bean.UpdateOrderBean;
import com.telririx.bklib.bean.UpdateOrderStatusBean;
import com.telririx.bklib.bean.UserLoginBean;
import com.telririx.bklib.bean.WithdrawBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's backend. Guest calls are identified by the stored photo ID, user calls by the
 * signed-in user's token; both travel as headers that BaseActivity's client adds.
 */
public interface ApiAskService {

    /**
     * Both userStart and userLogin reply with UserLoginBean, whose token sendParams stores for
     * later requests. project is URL-encoded into a single path segment.
     */
    @FormUrlEncoded
    @POST("user/start/{project}")
    Call<UserLoginBean> userStart(@Path("project") String project, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/login/{project}")
    Call<UserLoginBean> userLogin(@Path("project") String project, @FieldMap Map<String, String> params);

    /**
     * Retrofit rejects a null map, or a null key or value inside it, before anything is sent.
     */
    @FormUrlEncoded
    @POST("user/feedback")
    Call<CommonBean> userFeedback(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/mobile")
    Call<CommonBean> bindMobile(@FieldMap Map<String, String> params);

    /**
     * Takes no arguments, so the request carries only the headers the client adds, with an empty
     * body.
     */
    @POST("user/withdraw")
    Call<WithdrawBean> withdraw();

    @POST("user/signout")
    Call<CommonBean> signOut();

    @GET("idphoto/lists")
    Call<IdphotoListsBean> idphotoLists();

    @GET("idphoto/colors")
    Call<IdphotoColorListsBean> idphotoColorLists();

    @GET("idphoto/strategys")
    Call<IdphotoStrategyBean> idphotoStrategys();

    @GET("city/lists")
    Call<CityListsBean> cityLists();

    @FormUrlEncoded
    @POST("addr/take")
    Call<IdphotoUpdateAddrBean> idphotoUpdateAddr(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/addr/take")
    Call<IdphotoUpdateAddrBean> updateUserAddr(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("order/addr")
    Call<UpdateOrderAddrBean> updateOrderAddr(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/order/addr")
    Call<UpdateOrderAddrBean> updateUserOrderAddr(@FieldMap Map<String, String> params);

    /**
     * createOrder puts project into the path, while createUserOrder takes only form fields.
     */
    @FormUrlEncoded
    @POST("order/create/{project}")
    Call<CreateOrderBean> createOrder(@Path("project") String project, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/order/create")
    Call<CreateOrderBean> createUserOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("order/info")
    Call<OrderUpdateInfoBean> updateOrderInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/order/info")
    Call<OrderUpdateInfoBean> updateUserOrderInfo(@FieldMap Map<String, String> params);

    /**
     * payWay becomes one path segment; the reply carries the pay page URL.
     */
    @FormUrlEncoded
    @POST("pay/{payWay}")
    Call<PayUrlBean> payUrl(@Path("payWay") String payWay, @FieldMap Map<String, String> params);

    /**
     * Retrofit rejects a null id, since path values must not be null. A Long is written as plain
     * digits, so 42 gives order/42.
     */
    @GET("order/{id}")
    Call<OrderDetailsBean> orderDetails(@Path("id") Long id);

    /**
     * A null no leaves the query parameter out rather than sending it empty.
     */
    @GET("user/order/{id}")
    Call<OrderDetailsBean> orderUserDetails(@Path("id") Long id, @Query("no") String no);

    /**
     * status is written into the path as decimal text; for example, id 42 and status 3 give
     * order/42/status/3.
     */
    @POST("order/{id}/status/{status}")
    Call<UpdateOrderStatusBean> updateOrderStatus(@Path("id") Long id, @Path("status") int status);

    @POST("user/order/{id}/status/{status}")
    Call<UpdateOrderStatusBean> updateUserOrderStatus(@Path("id") Long id, @Path("status") int status, @Query("no") String no);

    @POST("order/{id}/comType/{comType}")
    Call<UpdateOrderBean> updateOrder(@Path("id") Long id, @Path("comType") int comType);

    @POST("user/order/{id}/comType/{comType}")
    Call<UpdateOrderBean> updateUserOrder(@Path("id") Long id, @Path("comType") int comType, @Query("no") String no);

    @GET("express/lists")
    Call<ExpressListsBean> expressLists();
}
