/*
 * Shows one ID-photo order loaded from the local database, with its preview images, prices and
 * status-dependent buttons, and lets the user cancel it, pay for it, add the multi-background
 * option, or save and share the generated photos. Network replies reach onSuccess, which wraps
 * each body in a Message for the handler; the handler writes the change to the database, updates
 * the views and posts an EventBus event. setDatas relies on the views bound in initViews and on
 * the order, size, colours, savePath and MaxWidth that initDatas fills. Saving runs from the
 * permission request to SavePhotoAlert, then generation into savePath when files are missing, then
 * a SAVE_PHOTO message that copies or shares them.
 */
package com.telririx.threeidphoto.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.UpdateOrderBean;
import com.telririx.bklib.bean.UpdateOrderStatusBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DateUtils;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SendUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.OrderConfig;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.listener.OnGenerateListener;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoOrderInfo;
import com.telririx.threeidphoto.sqlite.IdphotoPrint;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.utils.GenerateUtils;
import com.telririx.threeidphoto.view.MultiIdphotoView;
import com.telririx.threeidphoto.view.SavePhotoAlert;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Implements SavePhotoAlert.OnSavePhotoListener so the save dialog can call onPhotoSave or
 * onPhotoShare, and OnGenerateListener so photo generation can report back through
 * onGenerateSuccess or onGenerateFail.
 */
public class OrderPhotoDetailsActivity extends BaseActivity implements SavePhotoAlert.OnSavePhotoListener, OnGenerateListener {

    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;

    @BindView(R.id.tvOrderTitle)
    TextView orderTitleText;
    @BindView(R.id.tvOrderNo)
    TextView orderNoText;
    @BindView(R.id.tvOrderTime)
    TextView orderTimeText;

    @BindView(R.id.tvIdphotoName)
    TextView idphotoTitle;
    @BindView(R.id.tvSpecs)
    TextView tvSpecs;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvSubtotal)
    TextView tvSubtotal;
    @BindView(R.id.llMultiBg)
    LinearLayout llMultiBg;
    @BindView(R.id.ivSelectMultiBg)
    ImageView ivSelectMultiBg;
    @BindView(R.id.tvMultiBgTitle)
    TextView tvMultiBgTitle;
    @BindView(R.id.tvMultiSubtotal)
    TextView tvMultiSubtotal;
    @BindView(R.id.tvMultiSee)
    TextView tvMultiSee;
    @BindView(R.id.tvMultiPrice)
    TextView tvMultiPrice;
    @BindView(R.id.tvCancelOrder)
    TextView cancelOrder;
    @BindView(R.id.tvPayAndSave)
    TextView tvPayAndSave;

    @BindView(R.id.rlTypePhoto)
    RelativeLayout rlTypePhoto;
    @BindView(R.id.rlIdPhoto)
    RelativeLayout rlIdPhoto;
    @BindView(R.id.ivIdPhoto)
    ImageView idPhotoImg;
    @BindView(R.id.ivTypePhoto)
    ImageView idTypePhotoImg;

    /**
     * Save/share popup shown by onPermission; its button callbacks set saveType before generation
     * starts.
     */
    private SavePhotoAlert savePhotoView;
    private MultiIdphotoView multiIdphotoView;
    /**
     * Screen width minus 72dp, set in initDatas; both setIdphoto variants split this width between
     * the photo box and the layout preview.
     */
    private int MaxWidth;
    /**
     * Kept in a field because the cancel confirm popup is built with autoDismiss(false), so its
     * own confirm listener must dismiss it.
     */
    private BasePopupView handlePopup;

    private IdphotoOrder idphotoOrder;
    private OrderDetailsBean orderDetailsBean;
    private UpdateOrderBean updateOrderBean;
    private UpdateOrderStatusBean updateOrderStatusBean;
    /**
     * Only the first entry is read; its idphotoName builds every image path and its cloud colour
     * id picks idphotoColor.
     */
    private List<IdphotoOrderInfo> listOrderInfos;
    private long id;
    private Idphoto idphoto;
    /**
     * Fallback size with cloud id 1, loaded only when the order's own size is not found; it
     * supplies the price in that case.
     */
    private Idphoto idphotoOne;
    private DaoManager daoManager;
    /**
     * Background colour of the order's first entry; stays null when that entry's cloud colour id
     * is 0, which sends the preview to the default colour or the cutout image.
     */
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    private List<IdphotoColor> listIdphotoColors;
    /**
     * coverPath is the finished single photo, inchPath the printed layout sheet and cropPath the
     * cutout. Each prefers the watermarked file when it exists. savePath is the per-order folder
     * that generation writes into.
     */
    private String coverPath, inchPath, cropPath, savePath;
    /**
     * Shared by onSuccess and sendMsg; a new Message is created each time before it is sent.
     */
    private Message msg;
    /**
     * Caller code read from the "type" extra (default 4); onBack uses it to pick the screen to
     * return to.
     */
    private int type;
    /**
     * 0 is a single background and 1 adds the multi-background option. goPayAndSave compares it
     * with the order's stored comType to decide whether the order must be updated before payment.
     */
    private int comType = 0;//是否换底色
    /**
     * Set when the pay screen is launched so ResumeDatas reloads the order only on the return from
     * payment.
     */
    private boolean isGoPay = false;

    /**
     * Message code that runs the pending save or share chosen by saveType.
     */
    private final static int SAVE_PHOTO = 20001;

    // 1保存，2分享
    private int saveType = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.myLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 1 is the cancel-status reply, 2 the background-update reply and 3 the cloud details
            // reply. 1001 shows a toast with msg.obj as text, 1002 hides the loading title, and
            // SAVE_PHOTO finishes a save or share.
            switch (msg.what) {
                case 1:
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null) {
                        // A state code of 0 is treated as success; any other code only shows the
                        // failure toast.
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(OrderPhotoDetailsActivity.this, "取消订单成功");
                            if (updateOrderStatusBean.getData() != null) {
                                // The database row is updated first, then the in-memory order, so
                                // both agree before the button text is chosen.
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(), updateOrderStatusBean.getData().getStatus());
                                if (idphotoOrder != null) {
                                    idphotoOrder.setStatus(updateOrderStatusBean.getData().getStatus());

                                    if (idphotoOrder.getStatus() == OrderConfig.CANCEL) {
                                        tvPayAndSave.setText("重新提交");
                                    }
                                }

                                // The cancel button is hidden once a cancel succeeds, whatever
                                // status the server returned.
                                cancelOrder.setVisibility(View.GONE);
                                System.out.println("测试1");
                                //刷新订单数据
                                sendEventMsg(EventType.CANCEL_ORDER);
                            }
                        } else {
                            ToastUtils.show(OrderPhotoDetailsActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 2:
                    updateOrderBean = (UpdateOrderBean) msg.obj;
                    if (updateOrderBean != null) {
                        if (updateOrderBean.getStateCode() == 0) {
                            if (updateOrderBean.getData() != null) {
                                // 2.88 is the price used when neither the order's size nor the
                                // fallback size is found. With comType 1 the stored multi price is
                                // added; for example 9.9 plus 5.0 stores a total of 14.9.
                                float totalPrice = 2.88f;
                                if (idphoto != null) {
                                    totalPrice = idphoto.getPrice();
                                } else if (idphotoOne != null) {
                                    totalPrice = idphotoOne.getPrice();
                                }
                                if (updateOrderBean.getData().getComType() == 1) {
                                    totalPrice += SharedUtils.getBaseMultiPrice(OrderPhotoDetailsActivity.this);
                                }
                                daoManager.updateIdphotoOrderComType(updateOrderBean.getData().getId(), updateOrderBean.getData().getComType(), totalPrice);
                                if (idphotoOrder != null) {
                                    idphotoOrder.setComType(updateOrderBean.getData().getComType());
                                    // The order's comType now matches the selection, so
                                    // goPayAndSave opens the pay screen instead of calling
                                    // updateOrder again.
                                    goPayAndSave();

                                    // After one second, hides the selector and the struck-through
                                    // multi subtotal when the order now includes the
                                    // multi-background option.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (idphotoOrder.getComType() == 1) {
                                                ivSelectMultiBg.setVisibility(View.GONE);
                                                tvMultiSubtotal.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                    break;
                case 3://云订单更新
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null) {
                        if (orderDetailsBean.getStateCode() == 0) {
                            if (orderDetailsBean.getData() != null) {
                                // Runs only for a successful reply that carries data;
                                // setCloudOrder then compares statuses.
                                setCloudOrder();
                            }
                        }
                    }
                    break;
                case 1001:
                    ToastUtils.show(OrderPhotoDetailsActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    disMissTitleLoading();
                    break;
                case SAVE_PHOTO:
                    // saveType picks save or share; any other value does nothing. The value is
                    // then reset so a later generation callback cannot repeat the action.
                    if (saveType == 1) {
                        // 保存
                        savePhoto();
                    } else if (saveType == 2) {
                        goShare();
                    }

                    // 保存后重置saveType
                    saveType = 0;
                    break;
            }
        }
    };

    /**
     * Shares every file in savePath in one call. If the folder is missing or empty nothing is
     * shared, but the loading title is still dismissed.
     */
    private void goShare(){
        File[] files = new File(savePath).listFiles();
        if (files != null && files.length > 0) {
            SendUtils.shareMulti(files, OrderPhotoDetailsActivity.this);
        }
        handler.sendEmptyMessage(1002);
    }

    //保存到本地
    private void savePhoto() {
        if (FileUtils.isFolderExist(savePath)) {
            try {
                File[] files = new File(savePath).listFiles();
                for (File file : files) {
                    if (file.isFile()) {
                        String path = file.getAbsolutePath();
                        System.out.println("path====" + path);
                        // Keeps the text after the last slash, e.g. ".../A100/1.png" gives
                        // "1.png", so the copy keeps the same name under the order's picture
                        // folder.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        if (!FileUtils.isFileExist(PathConfig.picturePath + idphotoOrder.getNo() + "/" + fileName)) {
                            FileUtils.copyFile(path, PathConfig.picturePath + idphotoOrder.getNo() + "/" + fileName);
                        }
                        // The media scan broadcast makes each copied file visible to gallery apps.
                        Uri uri = Uri.fromFile(new File(PathConfig.picturePath + idphotoOrder.getNo() + "/" + fileName));
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        this.sendBroadcast(scanIntent);
                    }
                }
                // Loading is dismissed at 100 ms and the success dialog follows at 500 ms, so the
                // dialog opens after the loading title is gone.
                handler.sendEmptyMessageDelayed(1002, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                }, 500);
            } catch (Exception e) {
                handler.sendEmptyMessageDelayed(1002, 100);
                sendMsg("保存失败", 500);
            }
        }
    }

    //保存成功弹窗提醒
    private void saveSuccessDialog(){
        new XPopup.Builder(this)
                .asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, true)
                .show();
    }

    /**
     * Acts only when the cloud status differs from the local one. It then updates the database,
     * the in-memory order and the buttons, and notifies listeners. A matching status causes no
     * writes and no event.
     */
    private void setCloudOrder() {
        if (idphotoOrder == null) {
            return;
        }
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
            daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
            idphotoOrder.setStatus(orderDetailsBean.getData().getStatus());
            setOrderStatus();
            //刷新订单数据
            sendEventMsg(EventType.UPDATE_ORDER);
        }
    }

    //发送事件
    private void sendEventMsg(int type) {
        IdphotoEvent idphotoEvent = new IdphotoEvent();
        idphotoEvent.setType(type);
        EventBus.getDefault().post(idphotoEvent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the four views registered in setListener; the back button has its own
        // listener.
        switch (view.getId()) {
            case R.id.ivSelectMultiBg:
                setSelectMulti();
                break;
            case R.id.tvMultiSee:
                goMultiSee();
                break;
            case R.id.tvCancelOrder:
                cancelOrder();
                break;
            case R.id.tvPayAndSave:
                goPayAndSave();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_ephotoinfo);
    }

    /**
     * Does nothing without an order. A cancelled or unpaid order is paid again, but only after the
     * server has stored the chosen background type; the reply to that update re-enters here
     * through handler case 2. A paid order asks for storage permission, and onPermission opens the
     * save dialog. Any other status does nothing.
     */
    private void goPayAndSave() {
        if (idphotoOrder == null) {
            return;
        }
        if (idphotoOrder.getStatus() == OrderConfig.CANCEL || idphotoOrder.getStatus() == OrderConfig.UNPAY) {
            //底色选择与订单不一致时，先调用接口更新订单底色
            if (idphotoOrder.getComType() != comType) {
                updateOrder();
            } else {//去支付
                // Opens the pay screen with the local order id and type 4. isGoPay makes
                // ResumeDatas reload the order afterwards.
                intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("orderId", idphotoOrder.getId());
                intent.putExtra("type", 4);
                Jump(intent);
                isGoPay = true;
            }
        } else if (idphotoOrder.getStatus() == OrderConfig.PAYED) {
            // permissionType tells onPermission which flow asked; 1 is the save flow.
            permissionType = 1;
            launchPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    @Override
    protected void onPermission(Boolean isAllGranted) {
        // The folder is created and the save popup is shown whatever isAllGranted holds.
        switch (permissionType) {
            case 1:
                // 检查是否存在文件夹，不存在则自动创建
                if (!FileUtils.isFolderExist(PathConfig.picturePath)) {
                    FileUtils.makeFolders(PathConfig.picturePath);
                }
                new XPopup.Builder(this).
                        asCustom(savePhotoView)
                        .show();
                break;
        }
    }

    /**
     * The order number prefix picks the endpoint: temp orders send the cloud id, user orders also
     * send the number. A number with neither prefix sends no request. The reply is routed by body
     * type in onSuccess.
     */
    private void updateOrder() {
        if (idphotoOrder == null) {
            return;
        }
        String no = idphotoOrder.getNo();
        if (no.startsWith(OrderConfig.TEMP_ORDER)) {
            sendParams(apiAskService.updateOrder(idphotoOrder.getCloudId(), comType), 1);
        } else if (no.startsWith(OrderConfig.USER_ORDER)) {
            sendParams(apiAskService.updateUserOrder(idphotoOrder.getCloudId(), comType, no), 1);
        }
    }

    private void cancelOrder() {
        if (idphotoOrder == null) {
            return;
        }
        // Back and outside taps cannot close this confirm popup, and it does not close itself, so
        // onConfirm sends the cancel request and then dismisses it. A null cancel listener leaves
        // the cancel button to close it.
        handlePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false)
                .asConfirm("操作提醒", "您确定要取消当前订单吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                goCancelOrder();

                                if (handlePopup != null) {
                                    handlePopup.dismiss();
                                }
                            }
                        }, null);
        handlePopup.show();
    }

    /**
     * Sends the status change to CANCEL through the endpoint matching the order number prefix; the
     * reply arrives as handler case 1.
     */
    private void goCancelOrder() {
        if (idphotoOrder == null) {
            return;
        }
        String no = idphotoOrder.getNo();
        if (no.startsWith(OrderConfig.TEMP_ORDER)) {
            sendParams(apiAskService.updateOrderStatus(idphotoOrder.getCloudId(), OrderConfig.CANCEL), 1);
        } else if (no.startsWith(OrderConfig.USER_ORDER)) {
            sendParams(apiAskService.updateUserOrderStatus(idphotoOrder.getCloudId(), OrderConfig.CANCEL, no), 1);
        }
    }

    /**
     * Toggles the multi-background choice using the image's tag (set to 0 in setDatas, so the
     * first tap selects). The subtotal starts from the size price, the fallback size price, or
     * 2.88. Selecting adds the stored multi price and rounds half-up to two places, e.g. 9.9 + 5.0
     * shows ¥14.90. Deselecting prints the float as is, e.g. ¥9.9. Exceptions, such as a
     * non-numeric tag, are ignored.
     */
    private void setSelectMulti() {
        try {
            if (listIdphotoColors == null) {
                return;
            }
            int tag = Integer.valueOf(ivSelectMultiBg.getTag().toString());
            float totalPrice;
            if (idphoto != null) {
                totalPrice = idphoto.getPrice();
            } else if (idphotoOne != null) {
                totalPrice = idphotoOne.getPrice();
            } else {
                totalPrice = 2.88f;
            }
            if (tag == 0) {
                comType = 1;
                ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                ivSelectMultiBg.setTag(1);
                totalPrice += SharedUtils.getBaseMultiPrice(this);
                BigDecimal bigDecimal = new BigDecimal(totalPrice).setScale(2, RoundingMode.HALF_UP);
                tvSubtotal.setText("¥" + bigDecimal.toString());
            } else {
                comType = 0;
                ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                ivSelectMultiBg.setTag(0);
                tvSubtotal.setText("¥" + totalPrice);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs both the colour list and the order. The finished photo is previewed for stype 0 or 2,
     * or for stype 3 with a colour; otherwise the cutout is used so the popup can show it on each
     * background.
     */
    private void goMultiSee() {
        if (listIdphotoColors == null) {
            return;
        }
        if (idphotoOrder == null) {
            return;
        }

        String idPhotoPath = cropPath;
        if (idphotoOrder.getStype() == 0 || idphotoOrder.getStype() == 2 || (idphotoOrder.getStype() == 3 && idphotoColor != null)) {
            idPhotoPath = coverPath;
        }
        multiIdphotoView.setIdphotoData(idPhotoPath, listIdphotoColors, idphoto);
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(true).asCustom(multiIdphotoView).show();
    }

    @Override
    public void initViews() {
        // Binding must happen before any view field is used; the two popups are created here so
        // setListener can attach to savePhotoView.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#121420"));
        multiIdphotoView = new MultiIdphotoView(this);

        savePhotoView = new SavePhotoAlert(this);
    }

    @Override
    public void initDatas() {
        navTitle.setText("订单详情");
        // An id of 0 (the extra's default) loads nothing, so the later steps see a null order and
        // return early.
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getIntExtra("type", 4);
        daoManager = DaoManager.getInstance(this);
        if (id > 0) {
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder != null) {
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                listOrderInfos = idphotoOrder.getOrderInfos();
                if (idphoto != null) {
                    idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
                    // The size's bgColor holds comma-separated cloud colour ids; for example
                    // "1,2,3" loads three colours for the multi-background option.
                    String[] colorBg = idphoto.getBgColor().split(",");
                    if (colorBg != null && colorBg.length > 0) {
                        List<String> list = Arrays.asList(colorBg);
                        listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(list);
                    }
                }
            }
        }

        if (idphotoOrder != null) {
            // One folder per order number, created up front so savePhotoToLocal can count its
            // files.
            savePath = PathConfig.orderOncePhotoPath + idphotoOrder.getNo() + "/";
            System.out.println("savePath===" + savePath);
            if (!FileUtils.isFolderExist(savePath)) {
                FileUtils.makeFolders(savePath);
            }
        }

        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 72);
    }

    @Override
    public void setDatas() {
        // The tag is reset before setOrder so setSelectMulti starts from the unselected state.
        ivSelectMultiBg.setTag(0);
        setFakeBoldText(orderTitleText);
        setOrder();
        getOrderDetails();
    }

    /**
     * Paid orders are not fetched again. Other orders request cloud details through the endpoint
     * matching the number prefix, and the reply arrives as handler case 3.
     */
    private void getOrderDetails() {
        if (idphotoOrder != null && idphotoOrder.getStatus() != OrderConfig.PAYED) {
            String no = idphotoOrder.getNo();
            if (no.startsWith(OrderConfig.TEMP_ORDER)) {
                sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), 0);
            } else if (no.startsWith(OrderConfig.USER_ORDER)) {
                sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId(), no), 0);
            }
        }
    }

    /**
     * Needs an order with at least one info entry; otherwise nothing is shown and no photo is
     * loaded. It fills the paths and colour first because setOrderStatus, the text fields and
     * loadPhoto all depend on them.
     */
    private void setOrder() {
        if (idphotoOrder == null) {
            return;
        }
        if (listOrderInfos != null && listOrderInfos.size() > 0) {
            comType = idphotoOrder.getComType();
            //证件照原图，带水印
            if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                coverPath = PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                //证件照原图，无水印
                coverPath = PathConfig.orderCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }

            //证件照排版，带水印
            if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                inchPath = PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                //证件照排版，无水印
                inchPath = PathConfig.orderPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            //证件照抠图，带水印，此处只做预览
            if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            } else {
                //无水印
                cropPath = PathConfig.orderCCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
            }
            listOrderInfos = idphotoOrder.getOrderInfos();
            // A cloud colour id of 0 leaves idphotoColor null, which later selects the cutout or
            // default-colour preview.
            if (listOrderInfos.get(0).getCloudColorId() > 0) {
                idphotoColor = daoManager.getIdphotoColorByCloudID(listOrderInfos.get(0).getCloudColorId());
            }
            // An exception here skips the remaining text updates, but loadPhoto still runs
            // afterwards.
            try {
                setOrderStatus();
                orderNoText.setText(idphotoOrder.getNo());
                // createTime is stored in seconds and multiplied by 1000 to get milliseconds for
                // the date formatter.
                orderTimeText.setText(DateUtils.orderStampToDate(idphotoOrder.getCreateTime() * 1000L));
                if (idphotoOrder.getComType() == 1) {
                    ivSelectMultiBg.setVisibility(View.GONE);
                    tvMultiSubtotal.setVisibility(View.GONE);
                }
                if (idphoto != null) {
                    if (!StringUtils.isEmpty(idphoto.getName())) {
                        idphotoTitle.setText(idphoto.getName());
                    }
                    //底色不多于一种时，不显示多底色选择
                    if (listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                    // Stype 1, or stype 3 without a colour, previews from the cutout, so the multi
                    // option is hidden when that cutout file is missing.
                    if (idphotoOrder.getStype() == 1 || (idphotoOrder.getStype() == 3 && idphotoColor == null)) {
                        if (!FileUtils.isFileExist(cropPath)) {
                            llMultiBg.setVisibility(View.GONE);
                        }
                    }
                    tvSpecs.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                    tvPrice.setText("¥" + idphoto.getPrice());
                    if (listIdphotoColors != null) {
                        tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                        // The struck-through price is the colour count times the unit price, e.g.
                        // 3 × 9.9 gives ¥29.70, shown against the cheaper multi price.
                        float multiPrice = listIdphotoColors.size() * idphoto.getPrice();
                        BigDecimal multiBigDecimal = new BigDecimal(multiPrice).setScale(2, RoundingMode.HALF_UP);
                        tvMultiSubtotal.setText("¥" + multiBigDecimal.toString());
                        tvMultiSubtotal.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                } else {
                    // Without a matched size, all stored colours are offered (null filter) and the
                    // fallback size supplies the price.
                    listIdphotoColors = daoManager.getIdphotoColorLists(null);
                    idphotoOne = daoManager.getIdphotoByCloudID(1L);
                    idphotoTitle.setText("原图尺寸");
                    if (idphotoOne != null) {
                        tvPrice.setText("¥" + idphotoOne.getPrice());
                    }
                    //底色不多于一种时，不显示多底色选择
                    if (listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                    if (listIdphotoColors != null && idphotoOne != null) {
                        tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                        float multiPrice = listIdphotoColors.size() * idphotoOne.getPrice();
                        BigDecimal multiBigDecimal = new BigDecimal(multiPrice).setScale(2, RoundingMode.HALF_UP);
                        tvMultiSubtotal.setText("¥" + multiBigDecimal.toString());
                        tvMultiSubtotal.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
                // The subtotal shows the order's stored total rounded half-up to two places, not a
                // value recomputed from the selection.
                BigDecimal bigDecimal = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                tvSubtotal.setText("¥" + bigDecimal.toString());
                tvMultiPrice.setText("¥" + SharedUtils.getBaseMultiPrice(this));
            } catch (Exception e) {
            }
            loadPhoto();
        }
    }

    @Override
    public void ResumeDatas() {
        System.out.println("获取焦点");
        if (isGoPay) {
            System.out.println("isgopay==true");
            if (id > 0) {
                System.out.println("id>0");
                idphotoOrder = daoManager.getIdphotoOrder(id);
                setOrderStatus(); // the pay screen may have stored the payment already
            }
            System.out.println("准备获取订单信息");
            // Asks the server for the current status; a change arrives as case 3 and updates the
            // database and views again.
            getOrderDetails();
            isGoPay = false;
            //如果之前没有，就更新一下
            if (listOrderInfos != null && listOrderInfos.size() > 0) {
                //证件照抠图，带水印，此处只做预览
                if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                    cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                } else {
                    //无水印
                    cropPath = PathConfig.orderCCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                }
            }
        }
    }

    /**
     * Maps status to buttons. Unpaid shows cancel and pay; cancelled offers resubmit; paid offers
     * saving and hides the multi selector, and also hides the whole multi row when the option was
     * not bought. Exceptions, such as from a null order, are ignored and the views stay as they
     * were.
     */
    private void setOrderStatus() {
        try {
            if (idphotoOrder.getStatus() == OrderConfig.UNPAY) {
                cancelOrder.setVisibility(View.VISIBLE);
                tvPayAndSave.setText("去支付");
            } else {
                cancelOrder.setVisibility(View.GONE);
                if (idphotoOrder.getStatus() == OrderConfig.CANCEL) {
                    tvPayAndSave.setText("重新提交");
                } else if (idphotoOrder.getStatus() == OrderConfig.PAYED) {
                    tvPayAndSave.setText("保存证照");
                    ivSelectMultiBg.setVisibility(View.GONE);
                    tvMultiSubtotal.setVisibility(View.GONE);
                    if (idphotoOrder.getComType() == 0) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses between a single preview and a preview with the layout sheet. A keyId of 0, or stype
     * 2 without a colour, gives the single preview. A size with typesetting 1 and a print id loads
     * the layout sheet; other sizes give the single preview. When the size is missing, or the
     * sheet file does not exist, nothing is drawn.
     */
    private void loadPhoto() {
        if (idphotoOrder.getKeyId() == 0) {
            setIdphoto();
            return;
        }
        if (idphotoOrder.getStype() == 2) {
            if (listOrderInfos.get(0).getCloudColorId() == 0) {
                setIdphoto();
                return;
            }
        }
        if (idphoto != null) {
            if (idphoto.getTypesetting() == 1 && idphoto.getPId() > 0) {
                if (FileUtils.isFileExist(inchPath)) {
                    //SimpleTarget是用于下载图片资源的一个类
                    Glide.with(this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).
                            load(inchPath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                setIdphoto(resource);
                            }
                        }
                    });
                }
            } else {
                setIdphoto();
            }
        }
    }

    /**
     * Splits MaxWidth between the photo box and the layout sheet in the ratio 63 to hValue. With
     * MaxWidth 1000 the box is 1000*63/175 = 360, or 1000*63/133 = 473 for a two-photo print.
     * Height follows the size's pixel ratio, e.g. width 358 for 295×413 px gives 358*413/295 =
     * 501. It is reached only after loadPhoto has checked that idphoto is not null.
     */
    private void setIdphoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int hValue = 112;
        if (idphotoPrint != null && idphotoPrint.getPNum() == 2) {
            hValue = 70;
        }
        int idphotoBoxWidth = MaxWidth * 63 / (hValue + 63);
        int ivIdphotoWidth = idphotoBoxWidth - (int) DisplayUtils.dp2px(this, 2);

        int ivIdphotoHeight = ivIdphotoWidth * idphoto.getPHeight() / idphoto.getPWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivIdphotoWidth, ivIdphotoHeight);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);

        if (idphotoColor != null) {
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }
        if (FileUtils.isFileExist(coverPath)) {
            // The finished photo is scaled to the box width and aligned to the bottom, so any
            // spare height shows the background colour above it.
            Bitmap coverBitmap = BitmapFactory.decodeFile(coverPath);
            int coverHeight = coverBitmap.getHeight() * ivIdphotoWidth / coverBitmap.getWidth();
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ivIdphotoWidth, coverHeight);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            idPhotoImg.setLayoutParams(params1);
            idPhotoImg.setImageBitmap(coverBitmap);
        }

        // The sheet pane takes the rest of the width after a 12dp left margin, and its image keeps
        // the sheet bitmap's aspect ratio.
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(MaxWidth - idphotoBoxWidth, ivIdphotoHeight);
        typeParams.setMargins((int) DisplayUtils.dp2px(this, 12), 0, 0, 0);
        rlTypePhoto.setLayoutParams(typeParams);

        ViewGroup.LayoutParams layoutParams = idTypePhotoImg.getLayoutParams();
        layoutParams.width = MaxWidth - idphotoBoxWidth - (int) DisplayUtils.dp2px(this, 2);
        layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();

        idTypePhotoImg.setImageBitmap(bitmap);
    }

    /**
     * Single preview: the layout pane is hidden and the box takes 63/140 of MaxWidth, e.g. 450 of
     * 1000. Height comes from the size's pixel ratio, else from the cover bitmap, and is 0 when
     * neither is available.
     */
    private void setIdphoto() {
        rlTypePhoto.setVisibility(View.GONE);
        int ivIdphotoWidth = MaxWidth * 63 / 140;
        Bitmap coverBitmap = null;
        if (FileUtils.isFileExist(coverPath)) {
            coverBitmap = BitmapFactory.decodeFile(coverPath);
        }
        int ivIdphotoHeight = 0;
        if (idphoto != null) {
            ivIdphotoHeight = ivIdphotoWidth * idphoto.getPHeight() / idphoto.getPWidth();
        } else if (coverBitmap != null) {
            ivIdphotoHeight = coverBitmap.getHeight() * ivIdphotoWidth / coverBitmap.getWidth();
            // Without a matched size, the specs line shows the cover's actual pixel size instead.
            tvSpecs.setText(coverBitmap.getWidth() + "×" + coverBitmap.getHeight() + "px");
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ivIdphotoWidth, ivIdphotoHeight);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);

        if (idphotoColor != null) {
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        } else {
            // No chosen colour falls back to the app's main colour behind the photo.
            rlIdPhoto.setBackgroundColor(ContextCompat.getColor(this, R.color.mainColor));
        }
        if (coverBitmap != null) {
            int coverHeight = coverBitmap.getHeight() * ivIdphotoWidth / coverBitmap.getWidth();
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ivIdphotoWidth, coverHeight);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            idPhotoImg.setLayoutParams(params1);
            idPhotoImg.setImageBitmap(coverBitmap);
        }
    }

    @Override
    public void setListener() {
        ivSelectMultiBg.setOnClickListener(this);
        tvMultiSee.setOnClickListener(this);
        cancelOrder.setOnClickListener(this);
        tvPayAndSave.setOnClickListener(this);

        savePhotoView.setOnSavePhotoListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            msg.what = 1;
        } else if (response.body() instanceof UpdateOrderBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Types 1 to 3 return to the main screen. Type 0 reopens the photo info screen, passing the
     * size id and backType 100001 when the size is known. Any other type, including the default 4,
     * only finishes.
     */
    public void onBack() {
        if (type == 1 || type == 2 || type == 3) {
            Jump(MainActivity.class);
        } else if (type == 0) {
            System.out.println("zaizhe");
            intent = new Intent(this, photoInfoActivity.class);
            if (idphoto != null) {
                System.out.println("--------------进来了");
                intent.putExtra("id", idphoto.getId());
                intent.putExtra("backType", 100001);
            }
            Jump(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, so holding the key does not run onBack again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onGenerateSuccess() {
        handler.sendEmptyMessageDelayed(SAVE_PHOTO, 1000);
    }

    @Override
    public void onGenerateFail() {
        // Hides loading, shows a failure toast after 500 ms and clears saveType so no stale action
        // runs later.
        handler.sendEmptyMessage(1002);
        sendMsg("保存失败，请重试！", 500);
        saveType = 0;
    }

    private void sendMsg(String message, long time) {
        // Empty messages are dropped; others appear as a toast after the given delay through
        // handler case 1001.
        if (!StringUtils.isEmpty(message)) {
            msg = new Message();
            msg.what = 1001;
            msg.obj = message;
            handler.sendMessageDelayed(msg, time);
        }
    }

    @Override
    public void onPhotoSave() {
        saveType = 1;
        savePhotoToLocal();
    }

    @Override
    public void onPhotoShare() {
        saveType = 2;
        savePhotoToLocal();
    }

    /**
     * Shows a loading title matching saveType, then compares the number of files expected for the
     * order with the number already in savePath. Fewer files, e.g. 2 of 3, regenerate them and the
     * result comes back through onGenerateSuccess or onGenerateFail. Otherwise SAVE_PHOTO runs
     * after 800 ms without regenerating.
     */
    private void savePhotoToLocal() {
        if (idphotoOrder == null) {
            return;
        }
        if (saveType == 1) {
            showLoadingTitle("保存中...");
        } else if (saveType == 2) {
            showLoadingTitle("加载中...");
        }
        int count = GenerateUtils.generateCount(idphotoOrder, daoManager);
        int fileCount = 0;
        if (FileUtils.isFolderExist(savePath)) {
            fileCount = new File(savePath).listFiles().length;
        }
        if (fileCount < count) {
            System.out.println("保存0");
            GenerateUtils.generatePhoto(idphotoOrder, this, this);
        } else {
            handler.sendEmptyMessageDelayed(SAVE_PHOTO, 800);
        }
    }
}
