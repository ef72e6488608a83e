/*
 * Lists the user's ID-photo orders from the local DaoManager store and lets each row be opened,
 * paid, cancelled, given a new address, checked for delivery, or saved and shared as photos.
 * Adapter callbacks set selectIndex and start a request or a screen; network replies arrive in
 * onSuccess and are posted to the handler, whose message codes drive the UI work. Several flows
 * share state: goToPay, saveType, savePath and the msg field. For photo saving, onSavePhoto asks
 * for storage permission, onPermission prepares the folders and shows SavePhotoAlert, testingPhoto
 * regenerates missing files if needed, and a SAVE_PHOTO message then copies or shares them.
 */
package com.telririx.threeidphoto.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.ExpressListsBean;
import com.telririx.bklib.bean.OrderDetailsBean;
import com.telririx.bklib.bean.UpdateOrderStatusBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SendUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.adapter.OrderAdapter;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.OrderConfig;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.listener.OnGenerateListener;
import com.telririx.threeidphoto.listener.OnOrderListener;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Express;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.utils.GenerateUtils;
import com.telririx.threeidphoto.view.EmptyView;
import com.telririx.threeidphoto.view.SavePhotoAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Implements the order adapter, save-alert and generation callbacks itself, so every row action
 * and every generation result comes back to this one instance.
 */
public class MyOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnOrderListener, SavePhotoAlert.OnSavePhotoListener, OnGenerateListener {

    @BindView(R.id.ibtnBack) ImageButton backBtn;
    @BindView(R.id.tvTitle) TextView navTitle;
    @BindView(R.id.swipeRefresh) SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.lvOrder) ListView lvOrder;
    @BindView(R.id.emptyView) EmptyView emptyView;

    /**
     * Reference kept from initDatas; every local read and write of orders and couriers goes
     * through it.
     */
    private DaoManager daoManager;
    /**
     * Shared by onSuccess and sendMsg; each builds a new Message before sending, because a Message
     * already queued must not be changed.
     */
    private Message msg;
    private UpdateOrderStatusBean updateOrderStatusBean;
    private ExpressListsBean expressListsBean;
    private OrderDetailsBean orderDetailsBean;
    private List<IdphotoOrder> listOrders;
    private OrderAdapter orderAdapter;
    /**
     * Index into listOrders of the row last acted on; -1 until a row callback runs, and the range
     * checks in ResumeDatas and setCloudOrder guard that start value.
     */
    private int selectIndex = -1;
    private BasePopupView handlePopup;
    private ClipboardManager clipboardManager;
    /**
     * Set by onPayOrder so that the next resume fetches order details and syncs status quietly;
     * case 3 clears it instead of showing the courier dialog.
     */
    private boolean goToPay = false;
    private SavePhotoAlert savePhotoView;
    /**
     * 0 = idle, 1 = save to gallery, 2 = share; set by the alert callbacks and read when
     * SAVE_PHOTO arrives.
     */
    private int saveType = 0;
    /**
     * Per-order folder of generated photos, built in onPermission as PathConfig.orderOncePhotoPath
     * + order no + "/", e.g. ".../N1/" for order N1.
     */
    private String savePath;

    private static final int UPDATE_ORDER_LISTS = 20001;
    private static final int SAVE_PHOTO = 20002;

    /**
     * Built with the looper of the thread that constructs the activity, which is the main thread,
     * so replies from onSuccess and EventBus events are handled where views may be touched.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to a cancel request sent by goCancelOrder with tag 1; state code 0 means
                // success.
                case 1:
                    //修改订单状态
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean!=null) {
                        if (updateOrderStatusBean.getStateCode() == 0) { //成功
                            ToastUtils.show(MyOrderActivity.this,"取消订单成功");
                            if (updateOrderStatusBean.getData()!=null) {
                                // Persists the new status first so a later setOrder reload from
                                // the database shows the same value as the in-memory row.
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(),
                                        updateOrderStatusBean.getData().getStatus());
                                // Writes into the row of the cancelled order, whichever row is selected now.
                                for (IdphotoOrder order : listOrders) {
                                    if (updateOrderStatusBean.getData().getId().equals(order.getCloudId()))
                                        order.setStatus(updateOrderStatusBean.getData().getStatus());
                                }
                                orderAdapter.notifyDataSetChanged();
                            }
                        } else { //失败
                            ToastUtils.show(MyOrderActivity.this,"取消订单失败");
                        }
                    }
                    break;
                case 2:
                    //物流列表
                    expressListsBean = (ExpressListsBean) msg.obj;
                    if (expressListsBean!=null) {
                        if (expressListsBean.getStateCode() == 0) { //请求成功
                            if (expressListsBean.getData()!=null) {
                                daoManager.addExpressData(expressListsBean.getData());
                            }
                        }//else 请求失败
                    }
                    break;
                case 3:
                    //订单详情
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean!=null && orderDetailsBean.getStateCode()==0 && orderDetailsBean.getData()!=null) {

                        //云端存在订单信息
                        setCloudOrder();
                        if (!goToPay) {
                            // A courier dialog with a copy button is shown only when both the
                            // tracking number and courier object are present; otherwise a packing
                            // notice with no copy text is shown.
                            if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no()) &&
                                    orderDetailsBean.getData().getExpress()!=null) {
                                seeExpress("物流提醒","物流快递："+orderDetailsBean.getData().getExpress().getName()+"\n快递单号："+
                                        orderDetailsBean.getData().getExpress_no()+"\n请自行查看物流状态",
                                        orderDetailsBean.getData().getExpress().getName() + ":" + orderDetailsBean.getData().getExpress_no(), true);
                            }else {
                                seeExpress("物流提醒","订单正在努力打包中,请耐心等待!","",false);
                            }
                        }else {
                            goToPay = false;
                        }
                    }
                    break;
                // Toast carrying a string, queued by sendMsg with a delay.
                case 1001:
                    ToastUtils.show(MyOrderActivity.this,msg.obj.toString());
                    break;
                case 1002:
                    // Hides the loading title opened by testingPhoto; sent at the end of the save,
                    // share and failure paths.
                    disMissTitleLoading();
                    break;
                // Posted from the EventBus background thread so that setOrder runs on the
                // handler's thread.
                case UPDATE_ORDER_LISTS:
                    setOrder();
                    break;
                case SAVE_PHOTO:
                    // saveType is reset afterwards so a stray SAVE_PHOTO with no new choice does
                    // nothing.
                    if (saveType == 1) { //直接保存
                        savePhoto();
                    }else if (saveType == 2) { //分享
                        goToShare();
                    }
                    saveType = 0;
                    break;
            }
        }
    };

    /**
     * Shares every entry listed in savePath in one call; an empty or unreadable folder skips the
     * share but still hides the loading title.
     */
    private void goToShare() {
        File shareFile = new File(savePath);
        File[] files = shareFile.listFiles(); //获取文件数组列表
        if (files!=null && files.length>0) {
            SendUtils.shareMulti(files,this); //分享
        }
        handler.sendEmptyMessage(1002);
    }

    //保存照片
    private void savePhoto() {
        // Copies each generated file from savePath into PathConfig.picturePath + order no + "/",
        // keeping its file name, and skips a copy when the target already exists.
        if (!FileUtils.isFolderExist(savePath)) return;
        try {
            File dir = new File(savePath);
            File[] files = dir.listFiles();
            for (int i=0;i<files.length;i++) {
                if (files[i].isFile()) {
                    String path = files[i].getAbsolutePath(); //文件绝对路径
                    // Takes the text after the last slash, e.g. ".../N1/1.jpg" gives "1.jpg",
                    // which is reused as the gallery file name.
                    String fileName =path.substring(path.lastIndexOf("/")+1);  //文件名称

                    //保存的路径
                    if (!FileUtils.isFileExist(PathConfig.picturePath+listOrders.get(selectIndex).getNo()+"/"+fileName)) {
                        // Copies only when missing, so saving the same order twice does not copy
                        // the files again but still rescans them.
                        FileUtils.copyFile(path,PathConfig.picturePath+listOrders.get(selectIndex).getNo()+"/"+fileName);
                    }
                    Uri uri = Uri.fromFile(new File(PathConfig.picturePath+listOrders.get(selectIndex).getNo()+"/"+fileName));
                    // Asks the media scanner to index each copy so it shows up in the gallery.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }

            //关闭加载提示
            handler.sendEmptyMessageDelayed(1002,100);
            // The success dialog opens 500 ms in, after the loading title was hidden at 100 ms, so
            // the two popups do not overlap.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //提示相片保存成功
                    saveSuccessDialog();
                }
            },500);
        }catch (Exception e) {
            // Any exception during listing or copying ends the same way: hide loading, then a
            // failure toast half a second later.
            handler.sendEmptyMessageDelayed(1002,100);
            sendMsg("保存失败",500);
        }
    }

    //保存成功提示
    private void saveSuccessDialog() {
        // The message names Environment.DIRECTORY_PICTURES, the standard folder name, not the full
        // picturePath used for the copies; the confirm listener is empty, so the dialog only
        // informs.
        new XPopup.Builder(this).asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES+ "文件下",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, true).show();
    }

    /**
     * Merges the fetched details into the selected row, writing to DaoManager and to listOrders.
     * Courier data is written only when a tracking number came back. A status change also
     * refreshes the list.
     */
    private void setCloudOrder() {
        if (selectIndex >=0 && selectIndex<listOrders.size()) {
            IdphotoOrder tempOrder = listOrders.get(selectIndex);
            if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
                daoManager.updateOrderExpress(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getExpress_type(),
                        orderDetailsBean.getData().getExpress_no());
                listOrders.get(selectIndex).setExpress_no(orderDetailsBean.getData().getExpress_no());
                listOrders.get(selectIndex).setExpress_type(orderDetailsBean.getData().getExpress_type());
            }
            if (tempOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
                daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
                listOrders.get(selectIndex).setStatus(orderDetailsBean.getData().getStatus());
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void ResumeDatas() {
        super.ResumeDatas();
        if (selectIndex >=0 && selectIndex<listOrders.size() && goToPay) {
            getOrderDetails(selectIndex);
        }
    }

    //发送订单请求
    private void getOrderDetails(int position) {
        // Skips the request when the row is already paid locally, so returning from a finished
        // payment sends nothing and goToPay stays set until case 3 next runs.
        if (listOrders.get(selectIndex)==null ||
                listOrders.get(selectIndex).getStatus() == OrderConfig.PAYED) return;
        String orderNo = listOrders.get(selectIndex).getNo();
        // The order number prefix picks the endpoint: TEMP_ORDER orders use orderDetails with the
        // cloud id, USER_ORDER orders also pass the number, and any other prefix sends nothing.
        if (orderNo.startsWith(OrderConfig.TEMP_ORDER)) { //普通证件照订单
            sendParams(apiAskService.orderDetails(listOrders.get(selectIndex).getCloudId()),0);
        }else if (orderNo.startsWith(OrderConfig.USER_ORDER)){  //自定义证件照订单
            sendParams(apiAskService.orderUserDetails(listOrders.get(selectIndex).getCloudId(), orderNo), 0);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_myorder);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        // Colours the status bar with the opaque ARGB value 0xff121420.
        StatusBarUtil.setStatusBarColor(this, 0xff121420);
        // Created once here; setListener wires its save and share buttons to this activity, and
        // onPermission shows it.
        savePhotoView = new SavePhotoAlert(this);
    }

    @Override
    public void initDatas() {
        navTitle.setText("我的订单");
        // Registered here and unregistered in onDestroy; events arrive in onEventBackgroundThread.
        EventBus.getDefault().register(this);
        daoManager = DaoManager.getInstance(this);
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyTxt("您还没有订单");
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        swipeRefresh.setColorSchemeResources(R.color.theme_blue, R.color.theme_blue);
        // Used by seeExpress to put the courier name and tracking number on the clipboard.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        //本地路径
        setPhotoPath();
    }

    //本地路径
    private void setPhotoPath() {
        //原图
        PathConfig.orderOriginalPath = BaseApplication.AppPath+"/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath)) {
            FileUtils.makeFolders(PathConfig.orderOriginalPath);
        }
        //抠图
        PathConfig.orderCutPath = BaseApplication.AppPath+"/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCutPath);
        }
        //水印抠图
        PathConfig.orderCutWatermarkPath = BaseApplication.AppPath+"/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
        }

        //裁剪
        PathConfig.orderCCutPath = BaseApplication.AppPath+"/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutPath);
        }
        //水印裁剪
        PathConfig.orderCCutWatermarkPath = BaseApplication.AppPath+"/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
        }
        //排版
        PathConfig.orderPhotoPath = BaseApplication.AppPath+"/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderPhotoPath);
        }
        //水印排版
        PathConfig.orderWatermarkPhotoPath = BaseApplication.AppPath+"/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
        }

    }

    @Override
    public void setDatas() {
        // The adapter holds this same list, so later clear and addAll calls on listOrders followed
        // by notifyDataSetChanged update the rows without a new adapter.
        listOrders = new ArrayList<>();
        orderAdapter = new OrderAdapter(this,listOrders,this);
        lvOrder.setAdapter(orderAdapter);

        //设置订单
        setOrder();

        //设置物流
        setExpresses();
    }

    //设置物流
    private void setExpresses() {
        List<Express> expresses = daoManager.getExpresses();
        if (expresses == null || expresses.size() == 0) {
            // Fetches couriers only when the local table is null or empty; onSeeExpress looks them
            // up by express_type with getExpressByCloudID.
            sendParams(apiAskService.expressLists(),0);
        }
    }

    //设置订单
    private void setOrder() {
        // Reloads the whole list from the database; a null or empty result only shows the empty
        // view.
        List<IdphotoOrder> tempListOrders = daoManager.getIdphotoOrderLists();
        if (tempListOrders!=null && tempListOrders.size()>0) { //订单不为空
            emptyView.setVisibility(View.GONE);
            listOrders.clear();
            listOrders.addAll(tempListOrders);
            orderAdapter.notifyDataSetChanged();
        }else { //订单为空
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        savePhotoView.setOnSavePhotoListener(this);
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

    @Override
    public void onRefresh() {
        // Pull-to-refresh waits 800 ms, stops the spinner and reloads from DaoManager; no network
        // request is made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                setOrder();
            }
        },800);
    }

    @Override
    public void onGenerateSuccess() {
        //排版完成
        handler.sendEmptyMessageDelayed(SAVE_PHOTO,1000);
    }

    @Override
    public void onGenerateFail() {
        //排版失败
        handler.sendEmptyMessage(1002);
        sendMsg("保存失败，请重试！",500);
        // Reset so the next SAVE_PHOTO, if any arrives, takes neither branch.
        saveType = 0;
    }

    @Override
    public void onItemClick(int position) {
        if (position>=0 && position<listOrders.size()) {
            selectIndex = position;
            // Order type picks the detail screen; both receive type 4 and the local row id, not
            // the cloud id.
            if (listOrders.get(selectIndex).getType() == IdphotoConfig.ORDER_IDPHOTO_TYPE) { //照片
                intent = new Intent(this,OrderPhotoDetailsActivity.class);
                intent.putExtra("type",4);
                intent.putExtra("id",listOrders.get(selectIndex).getId());
                Jump(intent);
            }else if (listOrders.get(selectIndex).getType() == IdphotoConfig.ORDER_IDPHOTO_PRINT_TYPE) { //照片打印
                intent = new Intent(this,OrderPrintDetailsActivity.class);
                intent.putExtra("type",4);
                intent.putExtra("id",listOrders.get(selectIndex).getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onAlterAddr(int position) {
        if (position>=0 && position<listOrders.size()) {
            selectIndex = position;
            intent = new Intent(this,AddAddrActivity.class);
            // Passes the cloud id as orderId, unlike onPayOrder, which passes the local id under
            // the same key.
            intent.putExtra("orderId",listOrders.get(selectIndex).getCloudId());
            Jump(intent);
        }
    }

    @Override
    public void onCancelOrder(int position) {
        if (position>=0 && position<listOrders.size()) {
            selectIndex = position;
            // autoDismiss(false) with back and outside taps disabled means the confirm callback
            // must call dismiss itself, so handlePopup is kept in a field.
            handlePopup = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要取消此订单吗？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            goCancelOrder();
                            if (handlePopup != null)
                                handlePopup.dismiss();
                        }
                    },null);
            handlePopup.show();
        }
    }
    //取消订单
    private void goCancelOrder() {
        // The same prefix rule as getOrderDetails picks the cancel endpoint; the reply is handled
        // in case 1.
        String orderNo = listOrders.get(selectIndex).getNo();
        if (orderNo.startsWith(OrderConfig.TEMP_ORDER)) { //普通证件照订单
            sendParams(apiAskService.updateOrderStatus(listOrders.get(selectIndex).getCloudId(),OrderConfig.CANCEL),1);
        }else if (orderNo.startsWith(OrderConfig.USER_ORDER)) {  //自定义证件照订单
            sendParams(apiAskService.updateUserOrderStatus(listOrders.get(selectIndex).getCloudId(),OrderConfig.CANCEL,orderNo),1);
        }
    }

    @Override
    public void onPayOrder(int position) {
        if (position>=0 && position<listOrders.size()) {
            selectIndex = position;
            // Marks the pending payment so ResumeDatas fetches details when this activity comes
            // back to the front.
            goToPay = true;
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", listOrders.get(selectIndex).getId());
            intent.putExtra("type", 4);
            Jump(intent);
        }
    }

    @Override
    public void onSavePhoto(int position) {
        //保存照片
        if (position>=0 && position<listOrders.size()) {
            selectIndex = position;
            // Only paid orders of the photo type can be saved; print orders and unpaid orders
            // ignore the tap.
            if (listOrders.get(selectIndex).getStatus()==OrderConfig.PAYED &&
                    listOrders.get(selectIndex).getType() == IdphotoConfig.ORDER_IDPHOTO_TYPE) { //已完成证件照 保存或分享
                // Tells onPermission that this request came from the save flow.
                permissionType = 1;
                launchPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
    }


    @Override
    protected void onPermission(Boolean allGranted) {
        if (permissionType == 1) {
            // Builds the per-order folder once permission returns; testingPhoto, savePhoto and
            // goToShare all read savePath afterwards.
            savePath = PathConfig.orderOncePhotoPath+listOrders.get(selectIndex).getNo()+"/";
            if (!FileUtils.isFolderExist(savePath)) {
                FileUtils.makeFolders(savePath);
            }
            if (!FileUtils.isFolderExist(PathConfig.picturePath)) {
                FileUtils.makeFolders(PathConfig.picturePath);
            }
            new XPopup.Builder(this)
                    .asCustom(savePhotoView)
                    .show();
        }
    }

    @Override
    public void onSeeExpress(int position) {
        //查看物流
        if (position>=0 && position<listOrders.size()) {
            selectIndex = position;
            // Cleared so that the details reply for this request shows the courier dialog instead
            // of being treated as a return from payment.
            goToPay = false;
            if (listOrders.get(selectIndex).getType() == IdphotoConfig.ORDER_IDPHOTO_PRINT_TYPE &&
                    listOrders.get(selectIndex).getStatus() == OrderConfig.PAYED) {
                //只有打印的物品才有物流,并且是已完成状态
                IdphotoOrder tempIdphotoOrder = listOrders.get(selectIndex);
                // A known tracking number is shown straight from local data; if its courier is not
                // in the local table, no dialog opens. Without a number, the details are fetched
                // and case 3 shows the dialog.
                if (!StringUtils.isEmpty(tempIdphotoOrder.getExpress_no())) {
                    Express tempExpress = daoManager.getExpressByCloudID(tempIdphotoOrder.getExpress_type());
                    if (tempExpress!=null) {
                        seeExpress("物流提醒","物流快递："+tempExpress.getName()+"\n快递单号："+
                                tempIdphotoOrder.getExpress_no()+"\n请自行查看物流状态",
                                tempExpress.getName() + ":" + tempIdphotoOrder.getExpress_no(), true);
                    }
                }else {
                    getOrderDetails(tempIdphotoOrder);
                }
            }
        }
    }

    /**
     * Overload taking the row itself; a paid order that already has a tracking number needs no
     * request.
     */
    private void getOrderDetails(IdphotoOrder tempOrder) {
        if (tempOrder == null) return;
        if (tempOrder.getStatus() == OrderConfig.PAYED && !StringUtils.isEmpty(tempOrder.getExpress_no())) return;
        String orderNo = tempOrder.getNo();
        if (orderNo.startsWith(OrderConfig.TEMP_ORDER)) { //普通证件照订单
            sendParams(apiAskService.orderDetails(tempOrder.getCloudId()),1);
        }else if (orderNo.startsWith(OrderConfig.USER_ORDER)){  //自定义证件照订单
            sendParams(apiAskService.orderUserDetails(tempOrder.getCloudId(), orderNo),1);
        }
    }

    /**
     * copyStr goes to the clipboard only when isExpress is true and it is not empty, e.g.
     * "Name:123" for a courier named Name and number 123. The last argument passes the opposite of
     * isExpress.
     */
    private void seeExpress(String title, String msg, String copyStr, boolean isExpress) {
        new XPopup.Builder(this).asConfirm(title, msg, "取消", isExpress?"复制":"确定",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (isExpress) {
                            if (!StringUtils.isEmpty(copyStr)) {
                                ClipData clipData = ClipData.newPlainText("express", copyStr);
                                clipboardManager.setPrimaryClip(clipData);
                                ToastUtils.show(MyOrderActivity.this, "复制成功");
                            }
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                },!isExpress).show();
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            msg.what = 1; //更改证件照状态
        }else if (response.body() instanceof ExpressListsBean) {
            msg.what = 2; //物流列表
        }else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3; //订单详情
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object object) {
        if (object instanceof IdphotoEvent) {
            IdphotoEvent idphotoEvent = (IdphotoEvent) object;
            if (idphotoEvent.getType() == EventType.CANCEL_ORDER) {
                //刷新订单
                System.out.println("测试2");
                // Both event types trigger the same reload after 100 ms through the handler.
                handler.sendEmptyMessageDelayed(UPDATE_ORDER_LISTS,100);
            }else if (idphotoEvent.getType() == EventType.UPDATE_ORDER) {
                //刷新订单
                handler.sendEmptyMessageDelayed(UPDATE_ORDER_LISTS,100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPhotoSave() {
        //保存
        saveType = 1;
        // Both buttons share testingPhoto, and saveType records which action to finish with once
        // the files are ready.
        testingPhoto();
    }

    @Override
    public void onPhotoShare() {
        //分享
        saveType = 2;
        testingPhoto();
    }

    //检查照片数量是否齐全
    private void testingPhoto() {
        if (listOrders.get(selectIndex) == null) return;
        if (saveType == 1) {
            showLoadingTitle("保存中...");
        }else if (saveType == 2) {
            showLoadingTitle("加载中...");
        }
        //需要要的数量
        int photoCount = GenerateUtils.generateCount(listOrders.get(selectIndex),daoManager);
        //文件夹的数量
        int oncePhotoCount = 0;
        if (FileUtils.isFolderExist(savePath)) {
            oncePhotoCount = new File(savePath).listFiles().length;
        }
        if (oncePhotoCount < photoCount) {
            //重新排版一次
            GenerateUtils.generatePhoto(listOrders.get(selectIndex),this,this);
        }else {
            handler.sendEmptyMessageDelayed(SAVE_PHOTO,800);
        }

    }

    /**
     * Queues a toast through the handler after delayTime ms; an empty message is dropped.
     */
    private void sendMsg(String msg, long delayTime) {
        if (!StringUtils.isEmpty(msg)) {
            this.msg = new Message();
            this.msg.what = 1001;
            this.msg.obj =msg;
            handler.sendMessageDelayed(this.msg,delayTime);
        }
    }
}
