/*
 * Shows one ID-photo print order from the local database and lets the user change the sheet count,
 * edit the address, cancel, pay or view shipping. initDatas loads the order by the "id" extra,
 * along with its order infos, the photo and the photo's print spec. setDatas renders them and
 * requests fresh details from the server, and ResumeDatas reloads after the address or payment
 * screens return. Every network reply reaches onSuccess, which routes the body by its class
 * through the handler. The handler's cases write the server's state into the database and the
 * in-memory order, refresh the views and post an IdphotoEvent.
 */
package com.telririx.threeidphoto.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.CloudOrderInfoBean;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.OrderUpdateInfoBean;
import com.telririx.bklib.bean.UpdateOrderStatusBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.OrderConfig;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Express;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoOrderInfo;
import com.telririx.threeidphoto.sqlite.IdphotoPrint;
import com.telririx.threeidphoto.utils.FileUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class OrderPrintDetailsActivity extends BaseActivity {
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvTitle)
    TextView navTitle;

    @BindView(R.id.rlIdphotoContainer)
    RelativeLayout rlIdphotoContainer;
    @BindView(R.id.ivIdphoto)
    ImageView idphotoImg;
    @BindView(R.id.tvIdphotoName)
    TextView idphotoNameText;
    @BindView(R.id.tvIdphotoSpces)
    TextView idphotoSpcesText;
    @BindView(R.id.tvIdphotoPrice)
    TextView idphotoPriceText;
    @BindView(R.id.tvIdphotoType)
    TextView idphotoTypeText;
    @BindView(R.id.tvTypeNum)
    TextView typeNumText;
    @BindView(R.id.ibtnPlus)
    ImageButton ibtnPlus;
    @BindView(R.id.ibtnReduce)
    ImageButton ibtnReduce;
    @BindView(R.id.tvNameAndMobile)
    TextView nameAndMobileText;
    @BindView(R.id.tvDetailsAddr)
    TextView detailsAddrText;
    @BindView(R.id.tvAlterAddr)
    TextView alterAddrText;

    @BindView(R.id.tvOrderNo)
    TextView orderNoText;
    @BindView(R.id.tvOrderTime)
    TextView orderTimeText;
    @BindView(R.id.tvTotal)
    TextView totalPriceText;
    @BindView(R.id.tvPreTotal)
    TextView preTotalText;

    @BindView(R.id.tvCancelOrder)
    TextView cancelOrderText;
    @BindView(R.id.tvPay)
    TextView PayActionText;

    @BindView(R.id.tvOrderTitle)
    TextView orderTitleText;
    @BindView(R.id.tvSeeExpress)
    TextView tvSeeExpress;

    /**
     * Local row id of the order from the "id" extra; it is 0 when the extra is missing, and then
     * nothing is loaded, so every later step returns early on the null order.
     */
    private long id;
    /**
     * Tells onBack where to navigate: 0, 1, 2 or 3 choose a destination, and the default 4 only
     * finishes.
     */
    private int type;

    private Idphoto idphoto;
    private IdphotoPrint idphotoPrint;
    private IdphotoOrder idphotoOrder;
    private List<IdphotoOrderInfo> listOrderInfos;
    private DaoManager daoManager;
    /**
     * Path of the order photo, set in setOrder; it prefers the watermarked copy when that file
     * exists.
     */
    private String inchPath;

    /**
     * Number of print sheets; it starts at 1, setOrder overwrites it with the stored count, and
     * the plus and minus buttons change it locally until goPay syncs it.
     */
    private int typeNum = 1;
    /**
     * Width available for the photo row, the screen width less 79dp; setImgphoto splits it between
     * the image and its text container.
     */
    private int MaxWidth;
    /**
     * Last computed price for the current sheet count; setTypeNum and setIdphoto overwrite it
     * before each use.
     */
    private float total;

    /**
     * Set when the address screen is opened so ResumeDatas knows to reload the address from the
     * database.
     */
    private boolean isAddr = false;
    /**
     * Set when the payment screen is opened so ResumeDatas reloads the order and asks the server
     * for its status.
     */
    private boolean isGoPay = false;

    private Message msg;
    private ClipboardManager clipboardManager;

    private OrderDetailsBean orderDetailsBean;
    private UpdateOrderStatusBean updateOrderStatusBean;
    private OrderUpdateInfoBean orderUpdateInfoBean;

    /**
     * Kept as a field because the confirm popup is built with autoDismiss off and must be
     * dismissed from its own listener.
     */
    private BasePopupView handlePopup;

    /**
     * Receives the messages built in onSuccess; what is 1, 2 or 3 according to the response body's
     * class, and obj holds the body itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A status-change reply: state code 0 means the server accepted it, and the new
                // status is stored both in the database and in the in-memory order.
                case 1:
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null) {
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(OrderPrintDetailsActivity.this, "取消订单成功");
                            if (updateOrderStatusBean.getData() != null) {
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(), updateOrderStatusBean.getData().getStatus());
                                if (idphotoOrder != null) {
                                    idphotoOrder.setStatus(updateOrderStatusBean.getData().getStatus());
                                    // A cancelled order keeps its pay button but relabels it, and
                                    // goPay still accepts CANCEL, so the same order can be
                                    // submitted again.
                                    if (idphotoOrder.getStatus() == OrderConfig.CANCEL) {
                                        PayActionText.setText("重新提交");
                                    }
                                }
                                cancelOrderText.setVisibility(View.GONE);
                                System.out.println("测试1");
                                sendEventMsg(EventType.CANCEL_ORDER);
                            }
                        } else {
                            ToastUtils.show(OrderPrintDetailsActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 3:
                    // Order details are applied only when the state code is 0 and data is present;
                    // setCloudOrder then syncs shipping and status.
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null && orderDetailsBean.getStateCode() == 0 && orderDetailsBean.getData() != null) {
                        setCloudOrder();
                    }
                    break;
                case 2:
                    // A quantity-update reply. updateOrderInfo sets the first order info's num to
                    // the new count, so the goPay call after it finds num equal to typeNum and
                    // opens the payment screen instead of sending another update.
                    orderUpdateInfoBean = (OrderUpdateInfoBean) msg.obj;
                    if (orderUpdateInfoBean != null && orderUpdateInfoBean.getStateCode() == 0 && orderUpdateInfoBean.getData() != null) {
                        updateOrderInfo();
                        goPay();
                    }
                    break;
            }
        }
    };

    /**
     * Copies the server's shipping number and status into the database and the in-memory order.
     * Views are refreshed and an event is posted only when the status actually changed.
     */
    private void setCloudOrder() {
        if (idphotoOrder == null) {
            return;
        }
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
            daoManager.updateOrderExpress(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getExpress_type(), orderDetailsBean.getData().getExpress_no());
            idphotoOrder.setExpress_no(orderDetailsBean.getData().getExpress_no());
            idphotoOrder.setExpress_type(orderDetailsBean.getData().getExpress_type());
        }
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
            daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
            idphotoOrder.setStatus(orderDetailsBean.getData().getStatus());
            setOrderStatus();
            sendEventMsg(EventType.UPDATE_ORDER);
        }
    }

    /**
     * Stores the new order total using the same tiers as setTypeNum. For example, a unit price of
     * 10 with typeNum 3 gives 30 × 0.7 = 21, and typeNum 2 gives 20 × 0.8 = 16.
     */
    private void updateOrderInfo() {
        try {
            if (idphotoOrder != null && idphotoPrint != null) {
                float price = idphotoPrint.getPPrice() * typeNum;
                if (typeNum >= 3) {
                    price = price * 0.7f;
                } else if (typeNum >= 2) {
                    price = price * 0.8f;
                }
                daoManager.updateOrderTotal(idphotoOrder, price);
            }
            // Response entries are paired with listOrderInfos by position, so entry i updates
            // local info i. Any exception, including a shorter local list or missing data,
            // silently ends the loop.
            int size = orderUpdateInfoBean.getData().size();
            for (int i = 0; i < size; i++) {
                daoManager.updateIdphotoOrderInfo(orderUpdateInfoBean.getData().get(i).getId(), orderUpdateInfoBean.getData().get(i).getpNum(), orderUpdateInfoBean.getData().get(i).getUpdateTime());
                listOrderInfos.get(i).setNum(orderUpdateInfoBean.getData().get(i).getpNum());
            }

        } catch (Exception ignored) {
        }
        // Posted even when the try block failed part way, so listeners always hear of an update
        // attempt.
        sendEventMsg(EventType.UPDATE_ORDER);

    }

    /**
     * Broadcasts an IdphotoEvent carrying only its type on the default EventBus, for other screens
     * to react to order changes.
     */
    private void sendEventMsg(int type) {
        IdphotoEvent event = new IdphotoEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnPlus:
                setTypeNum(1);
                break;
            case R.id.ibtnReduce:
                // The count never drops below 1. The plus branch has no upper limit in this code.
                if (typeNum <= 1) {
                    return;
                }
                setTypeNum(-1);
                break;
            case R.id.tvAlterAddr:
                if (idphotoOrder != null) {
                    // Flag read by ResumeDatas when the address screen returns. The server-side
                    // order id, not the local row id, is passed to it.
                    isAddr = true;
                    intent = new Intent(this, AddAddrActivity.class);
                    intent.putExtra("orderId", idphotoOrder.getCloudId());
                    Jump(intent);
                }
                break;
            case R.id.tvCancelOrder:
                cancelOrder();
                break;
            case R.id.tvPay:
                goPay();
                break;
            case R.id.tvSeeExpress:
                goSeeExpress();
                break;
        }
    }

    /**
     * Looks for a shipping number first in the stored order and then in the last server details,
     * and otherwise shows a still-packing notice.
     */
    private void goSeeExpress() {
        if (idphotoOrder == null) return;
        if (!StringUtils.isEmpty(idphotoOrder.getExpress_no())) {
            // The carrier is looked up by the stored express type. If no carrier row matches, no
            // popup appears at all.
            Express express = daoManager.getExpressByCloudID(idphotoOrder.getExpress_type());
            if (express != null) {
                seeExpress("物流提醒", "物流快递：" + express.getName() + "\n快递单号：" + idphotoOrder.getExpress_no() + "\n请自行查看物流状态"
                        , express.getName() + ":" + idphotoOrder.getExpress_no(), true);
            }
        } else {
            // Reached when the stored order has no shipping number; the carrier name and number
            // then come from the last server reply, if one has arrived.
            if (orderDetailsBean != null) {
                if (orderDetailsBean.getData() != null && orderDetailsBean.getData().getExpress() != null) {
                    seeExpress("物流提醒", "物流快递：" + orderDetailsBean.getData().getExpress().getName() + "\n快递单号：" + orderDetailsBean.getData().getExpress_no() + "\n请自行查看物流状态"
                            , orderDetailsBean.getData().getExpress().getName() + ":" + orderDetailsBean.getData().getExpress_no(), true);
                } else {
                    seeExpress("物流提醒", "订单正在努力打包中,请耐心等待!", "", false);
                }
            } else {
                seeExpress("物流提醒", "订单正在努力打包中,请耐心等待!", "", false);
            }
        }
    }

    /**
     * Confirm popup whose confirm button copies "carrier:number" to the clipboard when isExpress
     * is true. Otherwise the confirm button only closes the popup.
     */
    private void seeExpress(String title, String content, String copyStr, boolean isExpress) {
        new XPopup.Builder(this)
                .asConfirm(title, content, "取消", isExpress ? "复制" : "确定",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // An empty copy string is never placed on the clipboard, even in
                                // express mode.
                                if (isExpress && !StringUtils.isEmpty(copyStr)) {
                                    ClipData clipData = ClipData.newPlainText("express", copyStr);
                                    clipboardManager.setPrimaryClip(clipData);
                                    ToastUtils.show(OrderPrintDetailsActivity.this, "复制成功");
                                }
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, !isExpress).show();
    }

    /**
     * Acts only on unpaid or cancelled orders. If the count differs from the stored one, it sends
     * an update request first, and the handler's case 2 calls back here once the stored count
     * matches.
     */
    private void goPay() {
        if (idphotoOrder == null || listOrderInfos == null || listOrderInfos.size() == 0) {
            return;
        }
        if (idphotoOrder.getStatus() == OrderConfig.CANCEL || idphotoOrder.getStatus() == OrderConfig.UNPAY) {
            // Only the first order info is compared and resent, and its name, mobile and address
            // go with the update.
            IdphotoOrderInfo info = listOrderInfos.get(0);
            int num = info.getNum();
            if (num != typeNum) {
                List<CloudOrderInfoBean> orderInfos = new ArrayList<>();
                CloudOrderInfoBean cloudOrderInfoBean = new CloudOrderInfoBean();
                cloudOrderInfoBean.setpNum(typeNum);
                cloudOrderInfoBean.setType(idphotoOrder.getType());
                cloudOrderInfoBean.setKeyId(idphotoOrder.getKeyId());
                orderInfos.add(cloudOrderInfoBean);
                params = new HashMap<>();
                params.put("orderId", idphotoOrder.getCloudId() + "");
                params.put("orderInfoJson", new Gson().toJson(orderInfos));
                params.put("name", info.getName());
                params.put("mobile", info.getMobile());
                params.put("addr", info.getAddr());
                // The order-number prefix picks the endpoint: temporary orders use
                // updateOrderInfo, and user orders use updateUserOrderInfo with the number added.
                // A number with neither prefix sends nothing.
                if (idphotoOrder.getNo().startsWith(OrderConfig.TEMP_ORDER)) {
                    sendParams(apiAskService.updateOrderInfo(params), 1);
                } else if (idphotoOrder.getNo().startsWith(OrderConfig.USER_ORDER)) {
                    params.put("no", idphotoOrder.getNo());
                    sendParams(apiAskService.updateUserOrderInfo(params), 1);
                }

            } else {
                // The local row id and type 4 are passed to the payment screen, and isGoPay
                // triggers a status refresh on return.
                intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("orderId", idphotoOrder.getId());
                intent.putExtra("type", 4);
                Jump(intent);
                isGoPay = true;
            }
        }
    }

    private void cancelOrder() {
        if (idphotoOrder == null) return;

        // The popup cannot be closed by back or by touching outside, and it does not close itself.
        // Confirm starts the cancel request and then dismisses it through handlePopup, and the
        // cancel action has no listener.
        handlePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒", "您确定要取消当前订单吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goCancelOrder();
                        if (handlePopup != null) {
                            handlePopup.dismiss();
                        }
                    }
                }, null).show();
    }

    /**
     * Sends a CANCEL status for the server-side id, routed by the same order-number prefixes as
     * goPay. The reply arrives as handler case 1.
     */
    private void goCancelOrder() {
        if (idphotoOrder == null) return;
        String no = idphotoOrder.getNo();
        if (no.startsWith(OrderConfig.TEMP_ORDER)) {
            sendParams(apiAskService.updateOrderStatus(idphotoOrder.getCloudId(), OrderConfig.CANCEL), 1);
        } else if (no.startsWith(OrderConfig.USER_ORDER)) {
            sendParams(apiAskService.updateUserOrderStatus(idphotoOrder.getCloudId(), OrderConfig.CANCEL, no), 1);
        }

    }

    /**
     * Changes the sheet count by delta and shows the discounted total and the discount amount. For
     * example, a unit price of 10 and a count of 3 give 30, shown as ¥21.00 with ¥9.00 off. A
     * count of 2 gives ¥16.00 with ¥4.00 off.
     */
    private void setTypeNum(int delta) {
        if (idphotoPrint == null) {
            return;
        }
        typeNum += delta;
        typeNumText.setText(typeNum + "");
        float price = idphotoPrint.getPPrice() * typeNum;
        total = price;
        // Ends as the discount amount, not a rate: 0 for one sheet, otherwise 0.2 or 0.3 times the
        // undiscounted price.
        float rate = 0;
        if (typeNum <= 1) {
            rate = 0.0f;
        } else {
            if (typeNum <= 2) {
                rate = 0.2f;
            } else {
                rate = 0.3f;
            }
            rate *= price;
        }
        if (typeNum > 1) {
            if (typeNum <= 2) {
                total = price * 0.8f;
            } else {
                total = price * 0.7f;
            }
        }
        // Reset first so a single sheet shows no discount.
        preTotalText.setText("¥0");
        if (typeNum == 1) {
            // With one sheet the float total is shown as it is, without rounding to two places.
            totalPriceText.setText("¥" + total);
        } else {
            // Built from the float's exact binary value and rounded half-up to two decimals for
            // display.
            BigDecimal bigDecimal = new BigDecimal(total);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            totalPriceText.setText("¥" + bigDecimal.toString());

            if (rate > 0) {
                BigDecimal bigDecimal1 = new BigDecimal(rate);
                bigDecimal1 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP);
                preTotalText.setText("¥" + bigDecimal1.toString());
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_printinfo);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        // A missing "type" extra defaults to 4, which onBack treats as finish only.
        navTitle.setText("订单详情");
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getIntExtra("type", 4);
        daoManager = DaoManager.getInstance(this);
        if (id > 0) {
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder != null) {
                // The photo is looked up by the order's keyId, and the print spec by the photo's
                // pId. Either can stay null, and later steps then skip pricing or the picture.
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                listOrderInfos = idphotoOrder.getOrderInfos();
                if (idphoto != null) {
                    idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
                }
            }
        }
        // Screen width less the 79dp used by the surrounding layout gives the room left for the
        // photo row.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 79);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void ResumeDatas() {
        // After the address screen, the order is re-read from the database and only the name,
        // mobile and address views are refreshed.
        if (isAddr) {
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder != null) {
                listOrderInfos = idphotoOrder.getOrderInfos();
                if (listOrderInfos != null) {
                    try {
                        if (listOrderInfos.size() > 0) {
                            IdphotoOrderInfo info = listOrderInfos.get(0);
                            if (!StringUtils.isEmpty(info.getName())) {
                                nameAndMobileText.setText(info.getName());
                            }
                            if (!StringUtils.isEmpty(info.getMobile())) {
                                nameAndMobileText.append("  " + info.getMobile());
                            }
                            if (!StringUtils.isEmpty(info.getAddr())) {
                                detailsAddrText.setText(info.getAddr().replaceAll(IdphotoConfig.SEPARATE, " "));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

            }
        }
        // Cleared unconditionally so a later resume does not reload the address again.
        isAddr = false;

        // After returning from payment, the order is re-read and the server is asked for its
        // details. Handler case 3 then updates the status and buttons if they changed.
        if (isGoPay) {
            if (id > 0) {
                idphotoOrder = daoManager.getIdphotoOrder(id);
            }
            getOrderDetails(0);
            isGoPay = false;
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(idphotoNameText);
        setFakeBoldText(orderTitleText);
        setOrder();
        getOrderDetails(0);
    }

    /**
     * The parameter is the request tag given to sendParams, not the type field. Requests are
     * routed by the order-number prefix, as in goPay.
     */
    private void getOrderDetails(int type) {
        if (idphotoOrder == null) return;
        // A paid order that already has a shipping number is not fetched again.
        if (idphotoOrder.getStatus() == OrderConfig.PAYED && !StringUtils.isEmpty(idphotoOrder.getExpress_no())) {
            return;
        }
        String no = idphotoOrder.getNo();
        if (no.startsWith(OrderConfig.TEMP_ORDER)) {
            sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), type);
        } else if (no.startsWith(OrderConfig.USER_ORDER)) {
            sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId(), no), type);
        }
    }

    /**
     * Uses only the first order info for the photo, quantity and address. Exceptions while filling
     * views are swallowed, but setIdphoto still runs afterwards.
     */
    private void setOrder() {
        if (idphotoOrder == null || listOrderInfos == null || listOrderInfos.size() == 0) {
            return;
        }
        // The watermarked image is used when it exists, otherwise the plain order image, both
        // named after the first info's idphotoName.
        if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
            inchPath = PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        } else {
            inchPath = PathConfig.orderPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        }
        try {
            IdphotoOrderInfo orderInfo = listOrderInfos.get(0);
            typeNum = orderInfo.getNum();
            if (!StringUtils.isEmpty(orderInfo.getName())) {
                nameAndMobileText.setText(orderInfo.getName());
            }
            if (!StringUtils.isEmpty(orderInfo.getMobile())) {
                nameAndMobileText.append("  " + orderInfo.getMobile());
            }
            if (!StringUtils.isEmpty(orderInfo.getAddr())) {
                detailsAddrText.setText(orderInfo.getAddr().replaceAll(IdphotoConfig.SEPARATE, " "));
            }

            setOrderStatus();
            typeNumText.setText(typeNum + "");
            orderNoText.setText(idphotoOrder.getNo());
            // The stored create time is multiplied by 1000 before it is formatted.
            orderTimeText.setText(DateUtils.orderStampToDate(idphotoOrder.getCreateTime() * 1000));
        } catch (Exception ignored) {
        }
        setIdphoto();
    }

    /**
     * Hides all four action views and then shows the set for the status. UNPAY shows address,
     * cancel and pay, CANCEL shows address and resubmit, PAYED shows shipping and hides the
     * quantity buttons, and any other status leaves all four hidden.
     */
    private void setOrderStatus() {
        try {
            alterAddrText.setVisibility(View.GONE);
            cancelOrderText.setVisibility(View.GONE);
            PayActionText.setVisibility(View.GONE);
            tvSeeExpress.setVisibility(View.GONE);
            if (idphotoOrder.getStatus() == OrderConfig.UNPAY) {
                alterAddrText.setVisibility(View.VISIBLE);
                cancelOrderText.setVisibility(View.VISIBLE);
                PayActionText.setVisibility(View.VISIBLE);
                PayActionText.setText("去支付");
            } else if (idphotoOrder.getStatus() == OrderConfig.CANCEL) {
                alterAddrText.setVisibility(View.VISIBLE);
                PayActionText.setVisibility(View.VISIBLE);
                PayActionText.setText("重新提交");
            } else if (idphotoOrder.getStatus() == OrderConfig.PAYED) {
                tvSeeExpress.setVisibility(View.VISIBLE);
                ibtnPlus.setVisibility(View.GONE);
                ibtnReduce.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the photo name, pixel and millimetre size, unit price and sheets per print, then loads
     * the picture. The pricing views are filled only when a print spec was found.
     */
    private void setIdphoto() {
        if (idphoto != null) {
            try {
                if (!StringUtils.isEmpty(idphoto.getName())) {
                    idphotoNameText.setText(idphoto.getName());
                }

                idphotoSpcesText.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");

                if (idphotoPrint != null) {
                    // The undiscounted price for the stored count, used only as the base for the
                    // discount amount shown below.
                    total = idphotoPrint.getPPrice() * typeNum;
                    idphotoPriceText.setText("¥" + idphotoPrint.getPPrice());
                    idphotoTypeText.setText("冲印版数（" + idphotoPrint.getPNum() + "张/版）:");

                    // The displayed total is the order's stored total, not recomputed here, so it
                    // reflects what updateOrderInfo last saved.
                    BigDecimal bigDecimal = new BigDecimal(idphotoOrder.getTotal());
                    bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

                    totalPriceText.setText("¥" + bigDecimal.toString());

                    // Same tiers as setTypeNum. For example, a price of 10 and 2 sheets give a
                    // total of 20 and ¥4.00 off.
                    float rate = 0;
                    if (typeNum <= 1) {
                        rate = 0.0f;
                    } else {
                        if (typeNum <= 2) {
                            rate = 0.2f;
                        } else {
                            rate = 0.3f;
                        }
                        rate *= total;
                    }
                    if (rate > 0) {
                        BigDecimal bigDecimal1 = new BigDecimal(rate);
                        bigDecimal1 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP);
                        preTotalText.setText("¥" + bigDecimal1.toString());
                    } else {
                        preTotalText.setText("¥0");
                    }
                }
            } catch (Exception ignored) {
            }
            loadPhoto();
        }
    }

    /**
     * Decodes the photo to a bitmap with Glide only if the file exists. A missing file leaves the
     * image view untouched.
     */
    private void loadPhoto() {
        if (FileUtils.isFileExist(inchPath)) {
            Glide.with(this)
                    .asBitmap()
                    .load(inchPath)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                setImgphoto(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Gives the photo two fifths of MaxWidth with its height scaled to the bitmap's aspect ratio.
     * For example, MaxWidth 1000 and a 300×400 bitmap give 400×533 in integer math, and the text
     * container takes the remaining 600 plus the vertical margins.
     */
    private void setImgphoto(Bitmap resource) {
        if (resource != null && idphotoPrint != null) {
            int photoWidth = MaxWidth * 2 / 5;
            int photoHeight = resource.getHeight() * photoWidth / resource.getWidth();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
            float marginDp = 10;
            // Print specs with more than three photos per sheet get 8dp margins instead of 10dp.
            if (idphotoPrint.getPNum() > 3) {
                marginDp = 8;
            }
            layoutParams.setMargins(0, (int) DisplayUtils.dp2px(this, marginDp), 0, (int) DisplayUtils.dp2px(this, marginDp));
            idphotoImg.setLayoutParams(layoutParams);
            idphotoImg.setImageBitmap(resource);

            // The container height equals the photo height plus the top and bottom margins, so the
            // two line up.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(MaxWidth - photoWidth, (int) (photoHeight + DisplayUtils.dp2px(this, marginDp) * 2));
            layoutParams1.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
            rlIdphotoContainer.setLayoutParams(layoutParams1);
        }
    }

    @Override
    public void setListener() {
        ibtnReduce.setOnClickListener(this);
        ibtnPlus.setOnClickListener(this);
        alterAddrText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        PayActionText.setOnClickListener(this);
        tvSeeExpress.setOnClickListener(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * Types 1, 2 and 3 open MainActivity, and 0 reopens the photo screen with the photo's id and a
     * back type. The activity finishes in every case.
     */
    public void onBack() {
        if (type == 1 || type == 2 || type == 3) {
            Jump(MainActivity.class);
        } else if (type == 0) {
            intent = new Intent(this, photoInfoActivity.class);
            if (idphoto != null) {
                intent.putExtra("id", idphoto.getId());
                intent.putExtra("backType", 100001);
            }
            Jump(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so holding the key does not trigger repeated
        // navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts each successful reply into a handler message so its processing goes through the
     * handler. The tag is not used to pick the case; only the body's class is.
     */
    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();

        // A body of any other class leaves what at 0, which no handler case handles.
        if (response.body() instanceof UpdateOrderStatusBean) {
            msg.what = 1;
        } else if (response.body() instanceof OrderUpdateInfoBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
