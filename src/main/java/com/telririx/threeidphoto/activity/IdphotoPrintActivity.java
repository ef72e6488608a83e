/*
 * Runs the screen for ordering prints of an ID photo. It shows the photo, its size, the price per
 * sheet and a sheet count that the user can change, with a discount above one sheet. It also needs
 * a delivery address before it will submit. Submitting runs as a chain: create-order request, then
 * the handler saves a local order and uploads the photo, then the upload callback sends the order
 * details, then the handler stores them, backs up files, opens payment and deletes working files.
 * Responses reach the handler through onSuccess, and failures at each stage remove the local
 * order. The chain shares idphotoOrder, typeNum and takeAddrBean.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.CityListsBean;
import com.telririx.bklib.bean.CloudOrderInfoBean;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.bean.OrderUpdateInfoBean;
import com.telririx.bklib.bean.TakeAddrBean;
import com.telririx.bklib.config.TencentConfig;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.listener.OnUploadListener;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoPrint;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.utils.TencentUtils;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.OrderConfig;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Screen that binds its views with ButterKnife and receives photo upload callbacks as an
 * OnUploadListener.
 */
public class IdphotoPrintActivity extends BaseActivity implements OnUploadListener {

    @BindView(R.id.ibtnBack)
    ImageButton backBtn;//返回箭头
    @BindView(R.id.tvTitle)
    TextView navTitle;//标题
    @BindView(R.id.rlAddAddr)
    RelativeLayout rlAddAddr;//添加地址
    @BindView(R.id.rlAddr)
    RelativeLayout rlAddr;//已添加地址
    @BindView(R.id.tvNameAndMobile)
    TextView tvNameAndMobile;//电话和姓名
    @BindView(R.id.tvDetailsAddr)
    TextView tvDetailsAddr;//具体收货地址
    @BindView(R.id.ivIdphoto)
    ImageView ivIdphoto;//证件照
    @BindView(R.id.rlIdphotoContainer)
    RelativeLayout rlIdphotoContainer;//证件照
    @BindView(R.id.tvIdphotoName)
    TextView tvIdphotoName;
    @BindView(R.id.tvIdphotoSpces)
    TextView tvIdphotoSpces;//规格
    @BindView(R.id.tvIdphotoType)
    TextView tvIdphotoType;//张数
    @BindView(R.id.tvTypeNum)
    TextView tvTypeNum;//版数
    @BindView(R.id.ibtnReduce)
    ImageButton ibtnReduce;//-按钮
    @BindView(R.id.ibtnPlus)
    ImageButton ibtnPlus;//+按钮
    @BindView(R.id.tvIdphotoPrice)
    TextView tvIdphotoPrice;//价格
    @BindView(R.id.tvPreTotal)
    TextView tvPreTotal;//优惠价格
    @BindView(R.id.tvTotal)
    TextView tvTotal;//总计
    @BindView(R.id.tvSubmitPrint)
    TextView tvSubmitPrint;//提交打印

    /**
     * Stays null until ResumeDatas parses a stored address; while it is null, submitting is
     * refused.
     */
    private TakeAddrBean takeAddrBean;//收货地址
    /**
     * Starts at 1 and can't drop below 1, because the reduce button only acts when the count is
     * above 1.
     */
    private int typeNum = 1;//版数

    /**
     * Holds the undiscounted unit price after setIdphoto, and the discounted amount after any
     * setTypeNum call.
     */
    private float total = 0;//总价

    /**
     * Both ids come from intent extras, which default to 0, and they are looked up only when above
     * 0.
     */
    private long id;//证件照在本地数据库ID
    private long colorId;//底色在在本地数据库ID

    private String idphotoName;//证件照名称
    private Idphoto idphoto;//证件照
    private IdphotoPrint idphotoPrint;//证件照当前规格
    private IdphotoColor idphotoColor;//底色
    private IdphotoOrder idphotoOrder;//本地数据库存储的证件照订单
    private String photoPath;//保存在本地的证件照路径

    /**
     * Used only for display: the watermarked inch image when it exists, else the plain one; upload
     * always reads the plain file.
     */
    private String inchPhotoPath;//寸照图片路径

    private DaoManager daoManager;//数据库管理

    private int type;//证件照类型

    private CreateOrderBean createOrderBean;//创建订单返回数据
    private OrderUpdateInfoBean orderUpdateInfoBean;//返回的订单详情信息

    private CityListsBean cityListsBean;//城市数据

    /**
     * Replaced with a new Message for each response, because a Message that has been sent can't be
     * sent again.
     */
    private Message msg;
    /**
     * Sets the width budget for the photo and its info container in setImgphoto.
     */
    private int MaxWidth;//最大图片宽度

    /**
     * Bound to the looper of the thread that builds the activity, so the network results in cases
     * 1, 2 and 3 and the loading dismissal in case 1002 run there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A successful city list is cached as JSON; the address buttons check that
                    // this cache exists before opening the address screen.
                    cityListsBean = (CityListsBean) msg.obj;
                    if (cityListsBean != null) {
                        if (cityListsBean.getStateCode() == 0) {
                            if (cityListsBean.getData() != null) {
                                Gson gson = new Gson();
                                String cityData = gson.toJson(cityListsBean.getData());
                                SharedUtils.setCityData(IdphotoPrintActivity.this, cityData);
                            }
                        }
                    }
                    break;
                case 2://获取订单编号
                    createOrderBean = (CreateOrderBean) msg.obj;
                    if (createOrderBean != null) {
                        // State 0 saves the local order and starts the upload; the loading dialog
                        // stays open because the chain continues.
                        if (createOrderBean.getStateCode() == 0) {
                            addIdphotoOrder();
                        } else {
                            // Other codes show the server message, unless the code is 99999 or the
                            // message is empty, and then close the loading dialog.
                            if (createOrderBean.getStateCode() != 99999 && !StringUtils.isEmpty(createOrderBean.getMsg())) {
                                ToastUtils.show(IdphotoPrintActivity.this, createOrderBean.getMsg());
                            }
                            this.sendEmptyMessage(1002);
                        }
                    } else {
                        this.sendEmptyMessage(1002);
                    }
                    break;
                case 3://组合订单详情信息
                    orderUpdateInfoBean = (OrderUpdateInfoBean) msg.obj;
                    if (orderUpdateInfoBean != null) {
                        // A refused or empty answer deletes the local order and its info rows
                        // created in case 2, so no unpaid local order is left behind.
                        if (orderUpdateInfoBean.getStateCode() == 0) {
                            updateIdphotoOrderInfo();
                        } else {
                            if (orderUpdateInfoBean.getStateCode() != 99999 && !StringUtils.isEmpty(orderUpdateInfoBean.getMsg())) {
                                ToastUtils.show(IdphotoPrintActivity.this, orderUpdateInfoBean.getMsg());
                            }
                            if (idphotoOrder != null) {
                                daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
                                daoManager.deleteOrder(idphotoOrder.getId());
                            }
                            this.sendEmptyMessage(1002);
                        }
                    } else {
                        if (idphotoOrder != null) {
                            daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
                            daoManager.deleteOrder(idphotoOrder.getId());
                        }
                        this.sendEmptyMessage(1002);
                    }
                    break;
                case 1002://关闭加载框
                    disMissTitleLoading();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_print_ephoto);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        // The status bar gets a fixed dark color in ARGB form.
        StatusBarUtil.setStatusBarColor(IdphotoPrintActivity.this, 0xff121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText(R.string.addPrint);

        // The id, color id, photo name, original photo path and photo type all come from the
        // screen that opened this one.
        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        photoPath = getIntent().getStringExtra("photoPath");
        type = getIntent().getIntExtra("type", 0);

        daoManager = DaoManager.getInstance(IdphotoPrintActivity.this);//初始化DaoManager 数据库管理
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                // The print spec is looked up by the photo's PId, used as a cloud ID.
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
            }
        }
        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }

        // Example: at a 1080 px screen width and density 3, 79 dp is 237 px, so MaxWidth is 843.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(IdphotoPrintActivity.this, 79);

        // The watermarked inch image is shown when present, otherwise the plain inch image.
        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            inchPhotoPath = PathConfig.mattingInchWatermarkPath + idphotoName + ".png";
        } else {
            inchPhotoPath = PathConfig.mattingInchPath + idphotoName + ".png";
        }

        tvTypeNum.setText(typeNum + "");

        rlAddr.setVisibility(View.GONE);

        // Restores the cloud config from shared preferences when the static field is empty;
        // onUploadSuccess reads its base URL.
        if (TencentConfig.tencentCloudBean == null) {
            TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(this);
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvIdphotoName);

        setIdphoto();

        // City data is requested only when none is cached yet.
        if (SharedUtils.getCityData(IdphotoPrintActivity.this) == null) {
            /** 获取城市数据 **/
            getCityData();
        }
    }

    /**
     * 获取城市数据
     */
    private void getCityData(){
        // The result reaches onSuccess and then handler case 1.
        sendParams(apiAskService.cityLists(), 0);
    }

    /**
     * Fills the name, the size label in pixels and millimetres, the unit price and the total. An
     * exception inside the try is dropped, and loadPhoto still runs afterwards.
     */
    private void setIdphoto() {
        System.out.println("开始设置价钱");
        if (idphoto != null) {
            System.out.println("开始设置价钱=======1");
            try {
                if (!StringUtils.isEmpty(idphoto.getName())) {
                    tvIdphotoName.setText("" + idphoto.getName());
                }
                tvIdphotoSpces.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");

                if (idphotoPrint != null) {
                    System.out.println("单价=======" + idphotoPrint.getPPrice());
                    // typeNum is still 1 at this point, so the total equals the unit price with no
                    // discount.
                    total = idphotoPrint.getPPrice() * typeNum;//总价

                    tvIdphotoPrice.setText("¥" + idphotoPrint.getPPrice());
                    tvIdphotoType.setText("冲印版数（" + idphotoPrint.getPNum() + "张/版）:");
                }

                System.out.println("total========" + total);

                tvTotal.setText("¥" + total);
                tvPreTotal.setText(" ");
            } catch (Exception e) {
            }
            loadPhoto();
        }
    }

    /**
     * 加载证件照
     */
    private void loadPhoto() {
        if (FileUtils.isFileExist(inchPhotoPath)) {
            // Both caches are skipped, so a file rewritten under the same path is always read
            // again.
            Glide.with(IdphotoPrintActivity.this).asBitmap()
                    .skipMemoryCache(true)//不使用内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用磁盘缓存
                    .load(inchPhotoPath)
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
     * The image takes two fifths of MaxWidth and keeps its aspect ratio. Example: MaxWidth 843
     * gives imgWidth 337; a 295×413 bitmap then gets a height of 413*337/295 = 471. Multiplying
     * before dividing keeps integer precision. The container takes the remaining 506 px and is as
     * tall as the image plus both margins.
     */
    private void setImgphoto(Bitmap resource) {
        if (resource != null && idphotoPrint != null) {
            int imgWidth = MaxWidth * 2 / 5;
            int imgHeight = resource.getHeight() * imgWidth / resource.getWidth();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            // Sheets holding more than 3 photos get 8 dp margins, others get 10 dp.
            int dpPadding = (idphotoPrint.getPNum() > 3) ? 8 : 10;
            layoutParams.setMargins(0, (int) DisplayUtils.dp2px(this, dpPadding), 0, (int) DisplayUtils.dp2px(this, dpPadding));
            ivIdphoto.setLayoutParams(layoutParams);
            ivIdphoto.setImageBitmap(resource);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(MaxWidth - imgWidth, (int) (imgHeight + DisplayUtils.dp2px(this, dpPadding) * 2));
            lParams.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
            rlIdphotoContainer.setLayoutParams(lParams);
        }
    }

    @Override
    public void setListener() {
        // These views are handled by onClick below; the back button has its own listener.
        ibtnReduce.setOnClickListener(this);
        ibtnPlus.setOnClickListener(this);
        rlAddAddr.setOnClickListener(this);
        rlAddr.setOnClickListener(this);
        tvSubmitPrint.setOnClickListener(this);

        // Registered statically with TencentUtils and cleared again in onDestroy.
        TencentUtils.setOnUploadListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnPlus://加版数量
                this.setTypeNum(1);
                break;
            case R.id.ibtnReduce://减版数量
                if (typeNum > 1) {//>1版
                    this.setTypeNum(-1);
                }
                break;
            case R.id.rlAddAddr://添加地址
            case R.id.rlAddr://已添加地址
                if (v.getId() == R.id.rlAddr) {
                    System.out.println("修改收货地址");
                } else {
                    System.out.println("添加收货地址");
                }
                // The address screen needs the cached city list, which may be missing if the
                // earlier request failed.
                if (SharedUtils.getCityData(this) == null) {//防止网络异常请求不到地址数据
                    ToastUtils.show(IdphotoPrintActivity.this, "网络异常，请检查网络");
                    return;
                }
                Jump(AddAddrActivity.class);
                break;
            case R.id.tvSubmitPrint://提交打印

                // takeAddrBean is set only by ResumeDatas after an address has been saved.
                if (takeAddrBean == null) {
                    ToastUtils.show(this, "收货地址不能为空");
                    return;
                }

                goCreateOrder();
                break;
        }
    }

    /**
     * 创建订单
     */
    private void goCreateOrder() {
        // Guests need a stored photo ID, or no request is sent; logged-in users use the user order
        // endpoint. The delayed 1002 closes the loading dialog after 6 seconds, whether or not the
        // chain has finished.
        if (idphoto == null) {
            return;
        }
        params = new HashMap<>();
        params.put("type", "3");//证件照
        params.put("keyId", idphoto.getCloudId() + "");//证件照云端ID
        params.put("comType", "0");
        params.put("source", "证件照④QQ");//证件照④QQ
        if (UserContact.userBean == null) {
            String uuid = SharedUtils.getPhotoID(IdphotoPrintActivity.this);
            if (!StringUtils.isEmpty(uuid)) {
                showLoadingTitle(getString(R.string.idphoto_handle_order));
                sendParams(apiAskService.createOrder(IdphotoConfig.projectName, params), 0);
            }
        } else {
            showLoadingTitle(getString(R.string.idphoto_handle_order));
            sendParams(apiAskService.createUserOrder(params), 0);
        }

        handler.sendEmptyMessageDelayed(1002, 6000L);

    }

    /**
     * 创建订单
     */
    private void addIdphotoOrder() {
        // Saves a local order from the response data and type, then stores the discounted total.
        // Example with a unit price of 20: 2 sheets give 40*0.8 = 32, and 3 sheets give 60*0.7 =
        // 42. The discount here uses the same thresholds as setTypeNum, so the saved total matches
        // the one shown. The upload starts only when the print spec is known.
        idphotoOrder = daoManager.createOrder(createOrderBean.getData(), type);
        if (idphotoOrder != null) {
            if (idphotoPrint != null) {
                float fullTotal = idphotoPrint.getPPrice() * typeNum;//单价 * 版数
                float discount = typeNum >= 3 ? 0.7f : (typeNum >= 2 ? 0.8f : 1.0f);//7折或8折

                idphotoOrder = daoManager.updateOrderTotal(idphotoOrder, fullTotal * discount);

                /** 上传证件照 **/
                upload();
            }
        }
    }


    /**
     * 改变版数
     *
     * @param num 变化数量 1+ -1-
     */
    private void setTypeNum(int num) {

        // Example with a unit price of 20: at 2 sheets, total 40, saved 8, payable 32, shown as
        // "¥32.00" and "已优惠¥8.00"; at 3 or more, 30% is taken off. At 1 sheet the raw float is
        // printed without rounding. new BigDecimal(float) keeps the exact binary value, which
        // HALF_UP then rounds to 2 decimals.
        if (idphotoPrint == null) {
            return;
        }

        typeNum = typeNum + num;//增加版数
        tvTypeNum.setText(typeNum + "");

        total = idphotoPrint.getPPrice() * typeNum;//总价
        float preTotal = (typeNum > 1) ? (total * ((typeNum <= 2) ? 0.2f : 0.3f)) : 0f;//已优惠
        total = typeNum > 1 ? (total * ((typeNum <= 2) ? 0.8f : 0.7f)) : total;//剩余应该付价格

        tvPreTotal.setText("");
        if (typeNum == 1) {
            tvTotal.setText("¥" + total);
        } else {
            BigDecimal bigDecimal = new BigDecimal(total);
            BigDecimal setScale = bigDecimal.setScale(2, RoundingMode.HALF_UP);
            tvTotal.setText("¥" + setScale.toString());

            if (preTotal > 0) {
                BigDecimal preDecimal = new BigDecimal(preTotal);
                BigDecimal preSetScale = preDecimal.setScale(2, RoundingMode.HALF_UP);
                tvPreTotal.setText("已优惠¥" + preSetScale.toString());
            }
        }
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof CityListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof CreateOrderBean) {
            System.out.println("获取订单");
            msg.what = 2;
        } else if (response.body() instanceof OrderUpdateInfoBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String error, int tag) {
        super.onFailure(error, tag);
        ToastUtils.show(IdphotoPrintActivity.this, "网络异常，请检查网络");
        // A failed order-info update drops the local order made for it, as a refused one does.
        if (idphotoOrder != null) {
            daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
            daoManager.deleteOrder(idphotoOrder.getId());
        }
    }

    /**
     * 添加证件照订单信息
     */
    private void updateIdphotoOrderInfo() {
        // Stores every returned info entry under the local order. The files are backed up before
        // goPay, because goPay starts delFile, which wipes the working folders the backup copies
        // from.
        if (orderUpdateInfoBean.getData() != null && idphotoOrder != null) {
            int size = orderUpdateInfoBean.getData().size();
            for (int i = 0; i < size; i++) {
                daoManager.addIdphotoOrderInfo(orderUpdateInfoBean.getData().get(i), idphotoOrder.getId(), idphotoName);
            }

            /** 备份证件照 **/
            backupPhoto();

            goPay();
        }
    }

    /**
     * 去支付
     */
    private void goPay() {
        // Passes the local database ID of the order, not its cloud ID, then deletes working files
        // in the background and closes this screen.
        if (idphotoOrder != null) {
            intent = new Intent(IdphotoPrintActivity.this, OrderPayActivity.class);
            intent.putExtra("orderId", idphotoOrder.getId());//证件照订单数据库ID
            intent.putExtra("type", type);
            Jump(intent);
            delFile();//删除文件
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener and pending messages, including the delayed 1002, stops
        // callbacks into a destroyed screen.
        super.onDestroy();
        TencentUtils.setOnUploadListener(null);
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onUploadSuccess(CosXmlResult cosXmlResult) {
        if (idphotoOrder != null && cosXmlResult != null && !StringUtils.isEmpty(cosXmlResult.accessUrl)) {
            // 跳过协议与域名，取对象路径
            int telririxIndex = cosXmlResult.accessUrl.indexOf("/", 8);
            String coverUrl = TencentConfig.tencentCloudBean.getCosBaseUrl() + cosXmlResult.accessUrl.substring(telririxIndex + 1);

            CloudOrderInfoBean cloudOrderInfoBean = new CloudOrderInfoBean();
            cloudOrderInfoBean.setCoverUrl(coverUrl);
            cloudOrderInfoBean.setKeyId(idphotoOrder.getKeyId());
            cloudOrderInfoBean.setType(idphotoOrder.getType());
            cloudOrderInfoBean.setpNum(typeNum);

            if (idphotoColor != null) {
                cloudOrderInfoBean.setExtendId(idphotoColor.getCloudId());
            }

            List<CloudOrderInfoBean> cloudOrderInfoBeans = new ArrayList<>();
            cloudOrderInfoBeans.add(cloudOrderInfoBean);

            updateOrderInfo(cloudOrderInfoBeans);

        } else {
            onUploadFail();
        }
    }

    @Override
    public void onUploadFail() {
        // Removes the local order and its info rows and closes the loading dialog; any exception
        // is ignored.
        try {
            if (idphotoOrder != null) {
                daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
                daoManager.deleteOrder(idphotoOrder.getId());
            }
            handler.sendEmptyMessage(1002);
        } catch (Exception e) {

        }
    }

    /**
     * 组装证件照订单信息
     */
    private void updateOrderInfo(List<CloudOrderInfoBean> list) {

        // The address is sent as area and street joined by IdphotoConfig.SEPARATE. The order
        // number prefix picks the endpoint: one-click orders send no number, while user orders
        // also send "no". A number with neither prefix sends nothing.
        if (list != null && list.size() != 0 && idphotoOrder != null) {
            params = new HashMap<>();
            params.put("orderId", idphotoOrder.getCloudId() + "");
            params.put("orderInfoJson", new Gson().toJson(list));

            if (takeAddrBean != null) {
                params.put("name", takeAddrBean.getName());
                params.put("mobile", takeAddrBean.getMobile());
                params.put("addr", takeAddrBean.getArea() + IdphotoConfig.SEPARATE + takeAddrBean.getAddr());
            }

            /********
             *T开头为一键订单,U开头为用户订单
             *******/
            String no = idphotoOrder.getNo();
            if (no.startsWith(OrderConfig.TEMP_ORDER)) {//一键订单
                sendParams(apiAskService.updateOrderInfo(params), 0);
            } else if (no.startsWith(OrderConfig.USER_ORDER)) {//用户订单
                params.put("no", no);
                sendParams(apiAskService.updateUserOrderInfo(params), 0);
            }

        }

    }


    /**
     * 上传证件照
     */
    private void upload() {
        // Uploads the plain inch photo to the matching cloud path, and only when the local file
        // exists; the result comes back through onUploadSuccess or onUploadFail.
        if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            TencentUtils.upload(this, PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.cosInchPath + idphotoName + ".png");
        }
    }


    /**
     * 备份证件照
     */
    private void backupPhoto() {

        // Copies the working images into the order folders before delFile removes them. The beauty
        // versions are preferred over the plain matting ones. Each target is deleted first so the
        // copy replaces it. The original comes from the matting folder, or else from the intent's
        // photoPath. Cropped copies are made only for type 1, or for type 3 without a background
        // color, and their targets are not deleted first.
        String mattingPath;
        if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
            mattingPath = PathConfig.mattingBeautyPath + idphotoName + ".png";
        } else {
            mattingPath = PathConfig.mattingPath + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(mattingPath)) {
            if (FileUtils.isFileExist(PathConfig.orderCutPath + idphotoName + ".png"))
                FileUtils.deleteFile(PathConfig.orderCutPath + idphotoName + ".png");
            FileUtils.copyFile(mattingPath, PathConfig.orderCutPath + idphotoName + ".png");
        }


        String mattingWatermarkPath;
        if (FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png")) {
            mattingWatermarkPath = PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png";
        } else {
            mattingWatermarkPath = PathConfig.mattingWatermarkPath + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(mattingWatermarkPath)) {
            if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoName + ".png"))
                FileUtils.deleteFile(PathConfig.orderCutWatermarkPath + idphotoName + ".png");
            FileUtils.copyFile(mattingWatermarkPath, PathConfig.orderCutWatermarkPath + idphotoName + ".png");
        }


        if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderPhotoPath + idphotoName + ".png"))
                FileUtils.deleteFile(PathConfig.orderPhotoPath + idphotoName + ".png");
            FileUtils.copyFile(PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.orderPhotoPath + idphotoName + ".png");
        }

        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + idphotoName + ".png"))
                FileUtils.deleteFile(PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
            FileUtils.copyFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
        }

        if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderOriginalPath + idphotoName + ".png"))
                FileUtils.deleteFile(PathConfig.orderOriginalPath + idphotoName + ".png");
            FileUtils.copyFile(PathConfig.mattingOriginalPath + idphotoName + ".png", PathConfig.orderOriginalPath + idphotoName + ".png");
        } else {
            if (FileUtils.isFileExist(photoPath)) {
                if (FileUtils.isFileExist(PathConfig.orderOriginalPath + idphotoName + ".png"))
                    FileUtils.deleteFile(PathConfig.orderOriginalPath + idphotoName + ".png");
                FileUtils.copyFile(photoPath, PathConfig.orderOriginalPath + idphotoName + ".png");
            }
        }

        if (type == 1 || (type == 3 && idphotoColor == null)) {//备份裁剪后的证件照

            if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCropPath + idphotoName + ".png", PathConfig.orderCCutPath + idphotoName + ".png");
            }

            if (FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png", PathConfig.orderCCutWatermarkPath + idphotoName + ".png");
            }

        }


    }

    @Override
    public void ResumeDatas() {
        // Starts from the empty add-address view and switches to the filled view only when the
        // stored JSON parses into an address.
        rlAddAddr.setVisibility(View.VISIBLE);
        rlAddr.setVisibility(View.GONE);

        String address = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(address)) {

            Gson gson = new Gson();
            takeAddrBean = gson.fromJson(address, TakeAddrBean.class);
            if (takeAddrBean != null) {
                rlAddAddr.setVisibility(View.GONE);
                rlAddr.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(takeAddrBean.getName())) {
                    // The name is followed by the mobile number after two spaces, and the area by
                    // the street after one space; a missing part is skipped.
                    tvNameAndMobile.setText(takeAddrBean.getName());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getMobile())) {
                    tvNameAndMobile.append("  " + takeAddrBean.getMobile());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getArea())) {
                    tvDetailsAddr.setText(takeAddrBean.getArea());
                }

                if (!StringUtils.isEmpty(takeAddrBean.getAddr())) {
                    tvDetailsAddr.append(" " + takeAddrBean.getAddr());
                }
            }
        }
    }

    public void login() {
        // A confirm dialog whose confirm button opens LoginActivity; cancel only closes the
        // dialog.
        new XPopup.Builder(IdphotoPrintActivity.this)
                .asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Jump(LoginActivity.class);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }
    
    /**
     * 删除文件
     */
    private void delFile() {
        // Recursively deletes the working folders on a separate thread so the UI isn't blocked;
        // errors are ignored. It must run only after backupPhoto has made its copies.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingInchPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath), true);
                    if (FileUtils.isFolderExist(PathConfig.photoPath))
                        FileUtils.deleteFile(new File(PathConfig.photoPath), true);

                    if (FileUtils.isFolderExist(PathConfig.mattingPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingPath), true);

                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);

                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingCropPath), true);

                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);

                    if (FileUtils.isFolderExist(PathConfig.facePath))
                        FileUtils.deleteFile(new File(PathConfig.facePath), true);

                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath))
                        FileUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);

                } catch (Exception e) {

                }
            }
        }).start();
    }
}
