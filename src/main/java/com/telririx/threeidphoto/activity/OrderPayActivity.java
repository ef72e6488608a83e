/*
 * Lets the user pick a pay way, asks the server for a pay URL, opens it in WebPayActivity, and
 * after a confirmed return checks the outcome by fetching the order details. Network replies reach
 * onSuccess, which wraps each body in a Message so that handler processes it on the looper. A
 * PayUrlBean (what 1) leads to goPay, and an OrderDetailsBean (what 2) syncs the local order and
 * then either finishes the payment or retries once. The order is read from DaoManager in initDatas
 * by the orderId extra, and getPayUrl, getOrder and the follow-up helpers return early when that
 * lookup left idphotoOrder null. On success the watermarked files are deleted, the order is
 * processed, and onBack routes to a details screen by order type.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.PayUrlBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.ValidateUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.OrderConfig;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoOrderInfo;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.utils.GenerateUtils;
import com.telririx.threeidphoto.utils.TencentUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class OrderPayActivity extends BaseActivity {
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.tvPayWay)
    TextView tvPayWay;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.rlAlipay)
    RelativeLayout rlAlipay;
    @BindView(R.id.rlWxpay)
    RelativeLayout rlWxpay;
    @BindView(R.id.ivSelectAlipay)
    ImageView ivSelectAlipay;
    @BindView(R.id.ivSelectWxpay)
    ImageView ivSelectWxpay;
    @BindView(R.id.btnOrder)
    Button btnOrder;

    /**
     * Selected pay way, either "ali" or "wx". getPayUrl passes it to the server and goPay branches
     * on it; it becomes "wx" only when the install check in onClick passes.
     */
    private String payWay = "ali";
    /**
     * Local order id from the intent extra, defaulting to 0. Only a positive id loads an order.
     */
    private long orderId;
    /**
     * Shared slot for the last built Message. sendMsg and onSuccess each create a fresh Message,
     * so messages already queued are never changed.
     */
    private Message msg;
    /**
     * Request code for WebPayActivity, matched in onActivityResult.
     */
    private final static int GOPAY = 20001;
    /**
     * First status check after the user confirms payment: it shows the loading title and arms a 5
     * s dismiss timeout.
     */
    private final static int ORDERDETAILS = 20002;
    /**
     * Retry status check, sent without loading or timeout.
     */
    private final static int AGAINORDERDETAILS = 20003;
    private PayUrlBean payUrlBean;
    /**
     * Set only by setCloudOrder when the server status equals PAYED, and cleared by goPay before
     * each new attempt.
     */
    private boolean isPaySuccess = false;
    private OrderDetailsBean orderDetailsBean;
    private IdphotoOrder idphotoOrder;
    private DaoManager daoManager;
    private List<IdphotoOrderInfo> listOrderInfo;
    /**
     * Caller type from the intent. onBack forwards it to a details screen when it is 0 to 3.
     */
    private int type;
    /**
     * Retry counter, reset in goPay. Trace: the first reply is not paid, so 0 < 1, the counter
     * becomes 1 and a retry is sent after 500 ms; the second unpaid reply fails the check, so
     * loading is dismissed and the failure toast is queued.
     */
    private int orderStatusNum = 0;

    /**
     * Bound to the looper of the thread that builds the activity, so every case below runs there
     * and may touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    payUrlBean = (PayUrlBean) msg.obj;
                    if (payUrlBean != null){
                        // A pay URL is used only with state code 0 and non-null data. A null body
                        // does nothing, with no toast.
                        if (payUrlBean.getStateCode() == 0 && payUrlBean.getData() != null){
                            goPay();
                        }else {
                            ToastUtils.show(OrderPayActivity.this, "订单支付失败");
                        }
                    }
                    break;
                case 2:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    // An invalid or null reply skips the local sync but still falls through to the
                    // success or retry decision, leaving isPaySuccess unchanged.
                    if (orderDetailsBean != null){
                        if (orderDetailsBean.getStateCode() == 0 && orderDetailsBean.getData() != null){
                            setCloudOrder();
                        }
                    }
                    // Success schedules the loading dismiss at 600 ms, onBack at 1000 ms and the
                    // toast message at 1200 ms.
                    if (isPaySuccess){
                        delPhotoFile();
                        handleOrder();
                        handler.sendEmptyMessageDelayed(1002,600);
                        sendMsg("支付成功", 1200L);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBack();
                            }
                        }, 1000L);
                    }else {
                        if (orderStatusNum < 1){
                            orderStatusNum++;
                            // 500 * 1 = 500 ms for the single retry allowed.
                            handler.sendEmptyMessageDelayed(AGAINORDERDETAILS, 500 * orderStatusNum);
                        }else {
                            handler.sendEmptyMessage(1002);
                            sendMsg("支付失败，请重新支付", 600L);
                        }
                    }
                    break;
                // show a toast
                case 1001:
                    ToastUtils.show(OrderPayActivity.this, msg.obj.toString());
                    break;
                // dismiss the title loading
                case 1002:
                    disMissTitleLoading();
                    // Drops any other pending dismiss, such as the 5 s timeout from ORDERDETAILS,
                    // so it cannot fire later.
                    removeMessages(1002);
                    break;
                case ORDERDETAILS:
                    showLoadingTitle("");
                    getOrder();
                    // Fallback dismiss in case no reply arrives.
                    handler.sendEmptyMessageDelayed(1002, 5000);
                    break;
                case AGAINORDERDETAILS:
                    getOrder();
                    break;
                default:break;
            }
        }
    };

    /**
     * 处理订单
     */
    private void handleOrder() {
        // Print orders upload only the first info's original PNG, and only if it exists locally.
        // Photo orders regenerate through GenerateUtils. Any other type does nothing.
        if (idphotoOrder == null) return;
        if (idphotoOrder.getType() == IdphotoConfig.ORDER_IDPHOTO_PRINT_TYPE){
            listOrderInfo = idphotoOrder.getOrderInfos();
            if (listOrderInfo != null && listOrderInfo.size() > 0){
                IdphotoOrderInfo orderInfo = listOrderInfo.get(0);
                if (orderInfo != null){
                    String originalPath = PathConfig.orderOriginalPath + orderInfo.getIdphotoName() + ".png";
                    if (FileUtils.isFileExist(originalPath)){
                        TencentUtils.upload(OrderPayActivity.this, originalPath,PathConfig.cosOriginalPath + orderInfo.getIdphotoName() + ".png");
                    }
                }
            }
        }else if (idphotoOrder.getType() == IdphotoConfig.ORDER_IDPHOTO_TYPE){
            GenerateUtils.generatePhoto(idphotoOrder, this, null);
        }
    }

    /**
     * 删除裁切水印图片和水印原图
     */
    private void delPhotoFile() {
        // Deletion runs on a new thread. For each info it removes up to three watermark PNG
        // variants. An exception ends the loop silently, and listOrderInfo is also written here,
        // not only in handleOrder.
        if (idphotoOrder == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listOrderInfo = idphotoOrder.getOrderInfos();
                if (listOrderInfo != null && listOrderInfo.size() > 0){
                    int size = listOrderInfo.size();
                    try {
                        for (int i = 0; i < size; i++) {
                            IdphotoOrderInfo orderInfo = listOrderInfo.get(i);
                            String cutPath = PathConfig.orderCutWatermarkPath + orderInfo.getIdphotoName() + ".png";
                            if (FileUtils.isFileExist(cutPath)){
                                FileUtils.deleteFile(cutPath);
                            }
                            String watermarkPath = PathConfig.orderWatermarkPhotoPath + orderInfo.getIdphotoName() + ".png";
                            if (FileUtils.isFileExist(watermarkPath)){
                                FileUtils.deleteFile(watermarkPath);
                            }
                            String cCutPath = PathConfig.orderCCutWatermarkPath + orderInfo.getIdphotoName() + ".png";
                            if (FileUtils.isFileExist(cCutPath)){
                                FileUtils.deleteFile(cCutPath);
                            }
                        }
                    }catch (Exception e){
                    }
                }
            }
        }).start();
    }

    /**
     * Logs the text and queues it as what 1001, which the handler shows as a toast after the
     * delay.
     */
    private void sendMsg(String text, long delayMillis) {
        Log.e("sendMsg", text);
        msg = new Message();
        msg.what = 1001;
        msg.obj = text;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * 更新本地订单信息
     */
    private void setCloudOrder() {
        // Writes the express data only when an express number is present. The status update is
        // keyed by the server data id and fires an UPDATE_ORDER event only when the local status
        // differs. It can set isPaySuccess but never clears it.
        if (idphotoOrder == null) return;
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())){
            daoManager.updateOrderExpress(orderDetailsBean.getData().getId(),orderDetailsBean.getData().getExpress_type(),orderDetailsBean.getData().getExpress_no());
        }
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()){
            daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(),orderDetailsBean.getData().getStatus());
            sendEventMsg(EventType.UPDATE_ORDER);
        }
        if (orderDetailsBean.getData().getStatus() == OrderConfig.PAYED) isPaySuccess = true;
    }

    /**
     * Broadcasts an IdphotoEvent of the given type on the default EventBus.
     */
    private void sendEventMsg(int type) {
        IdphotoEvent idphotoEvent = new IdphotoEvent();
        idphotoEvent.setType(type);
        EventBus.getDefault().post(idphotoEvent);
    }

    private void getOrder() {
        if (idphotoOrder == null) return;
        String orderNo = idphotoOrder.getNo();
        // The endpoint is chosen by order number prefix, and a number with neither prefix sends no
        // request. The tag 0 is not used for dispatch.
        if (orderNo.startsWith(OrderConfig.TEMP_ORDER)){
            sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), 0);
        }else if (orderNo.startsWith(OrderConfig.USER_ORDER)){
            sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId(), orderNo), 0);
        }
    }

    private void goPay() {
        // With an empty URL it returns before resetting the flags, so nothing opens.
        if (StringUtils.isEmpty(payUrlBean.getData().getUrl())) return;
        isPaySuccess = false;
        orderStatusNum = 0;
        intent = new Intent(this, WebPayActivity.class);
        intent.putExtra("title", "订单支付");
        if (payWay.equals("ali")){
            System.out.println("aliPay" + payUrlBean.getData().getUrl());
            intent.putExtra("url", payUrlBean.getData().getUrl());
        }else {
            // For "wx" the server URL is percent-encoded into a payUrl query on a stored base URL.
            // With base B and URL U the result is B?payUrl=encodeURIComponent(U).
            System.out.println("wxPay" + SharedUtils.getWxPayUrl(this) + "?payUrl=" + EncodingUtils.encodeURIComponent(payUrlBean.getData().getUrl()));
            intent.putExtra("url", SharedUtils.getWxPayUrl(this) + "?payUrl=" + EncodingUtils.encodeURIComponent(payUrlBean.getData().getUrl()));
        }
        Jump(intent, GOPAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlAlipay:
                payWay = "ali";
                ivSelectWxpay.setImageResource(R.mipmap.icon_pay_unselect);
                ivSelectAlipay.setImageResource(R.mipmap.icon_pay_selected);
                break;
            case R.id.rlWxpay:
                if (ValidateUtils.isWeixinAvilible(this)){
                    payWay = "wx";
                    ivSelectAlipay.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectWxpay.setImageResource(R.mipmap.icon_pay_selected);
                }else {
                    ToastUtils.show(this, "未安装微信");
                }
                break;
            case R.id.btnOrder:
                getPayUrl();
                break;
            default:break;
        }
    }

    private void getPayUrl() {
        if (idphotoOrder == null) return;
        // orderId is sent as the cloud id in string form, with a fixed tradeType of MWEB. Tag 1
        // goes with the request, though onSuccess dispatches by body class.
        params = new HashMap<>();
        params.put("orderId", idphotoOrder.getCloudId() + "");
        params.put("no", idphotoOrder.getNo());
        params.put("tradeType", "MWEB");
        sendParams(apiAskService.payUrl(payWay, params), 1);
    }


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pay);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText("订单支付");
        // Missing extras default to 0. An id of 0 loads no order, so pressing pay does nothing.
        orderId = getIntent().getLongExtra("orderId",0);
        type = getIntent().getIntExtra("type",0);
        daoManager = DaoManager.getInstance(this);
        if (orderId > 0){
            idphotoOrder = daoManager.getIdphotoOrder(orderId);
        }
    }

    @Override
    public void setDatas() {
        if (idphotoOrder != null){
            try {
                // Shown with two decimals, HALF_UP; for example, 9.5 displays as "9.50". On any
                // exception the text keeps its layout value.
                BigDecimal bd = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                tvTotal.setText(bd.toString());
            }catch (Exception e){
            }
        }
    }

    @Override
    public void setListener() {
        rlAlipay.setOnClickListener(this);
        rlWxpay.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void onBack() {
        // Known orders of photo or print type open the matching details screen with the type and
        // local id. The activity finishes in every case.
        if (type == 1 || type == 2 || type == 3 || type == 0){
            if (idphotoOrder != null){
                if (idphotoOrder.getType() == IdphotoConfig.ORDER_IDPHOTO_TYPE){
                    intent = new Intent(this, OrderPhotoDetailsActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", idphotoOrder.getId());
                    Jump(intent);
                }else if (idphotoOrder.getType() == IdphotoConfig.ORDER_IDPHOTO_PRINT_TYPE){
                    intent = new Intent(this, OrderPrintDetailsActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", idphotoOrder.getId());
                    Jump(intent);
                }
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is routed through onBack; repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        // Dispatch goes by body class, not tag. Any other body leaves what at 0, which the
        // handler ignores.
        if (response.body() instanceof PayUrlBean){
            msg.what = 1;
        }else if (response.body() instanceof OrderDetailsBean){
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the pay page is handled.
        if (requestCode == GOPAY && resultCode == RESULT_OK){
            handlePay(data);
        }

    }

    private void handlePay(Intent data) {
        if (data == null) return;
        // Code 1 opens the confirmation dialog 200 ms later; any other code or a missing extra is
        // ignored.
        int code = data.getIntExtra("code", 0);
        if (code == 1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payDialog();
                }
            },200L);
        }
    }

    private void payDialog() {
        // The confirm button ("payment completed") starts the ORDERDETAILS status check after 200
        // ms. The cancel button ("pay again") requests a fresh pay URL with the current payWay.
        new XPopup.Builder(this)
                .asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                handler.sendEmptyMessageDelayed(ORDERDETAILS, 200L);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                getPayUrl();
                            }
                        }, false)
                .show();
    }
}
