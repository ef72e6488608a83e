/*
 * Shows the finished ID photo with its price, lets the user add a multi-background bundle, and
 * creates a paid order from it. Intent extras read in initDatas pick the photo spec, background
 * colour, file name and type, and these fields then drive setPhoto and loadPhoto, which draw
 * either a single photo or a photo beside its print sheet. Tapping save sends an order request
 * whose reply comes back through onSuccess and the handler. That path stores the order, copies the
 * working images into order folders, opens the payment screen, and then wipes the working folders
 * on a background thread. The activity shares its state through fields, so initDatas must run
 * before setDatas and the click handlers.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.bean.CreateOrderBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoPrint;
import com.telririx.threeidphoto.utils.FileUtils;
import com.telririx.threeidphoto.view.MultiIdphotoView;
import com.telririx.threeidphoto.config.IdphotoConfig;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The base class is expected to call setContentView, initViews, initDatas, setDatas and
 * setListener, and to route clicks to onClick and network replies to onSuccess and onFailure,
 * using the intent, params, apiAskService, sendParams and Jump it provides.
 */
public class IdphotoSaveActivity extends BaseActivity {

    @BindView(R.id.tvSave)
    TextView tvSave;

    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvTitle)
    TextView navTitle;

    @BindView(R.id.rlIdPhoto)
    RelativeLayout rlIdPhoto;
    @BindView(R.id.ivIdPhoto)
    ImageView ivIdPhoto;
    @BindView(R.id.info_inch)
    TextView inchTx;
    @BindView(R.id.info_rp)
    TextView RpTx;

    @BindView(R.id.llMultiBg)
    LinearLayout llMultiBg;
    @BindView(R.id.tvMultiTitle)
    TextView tvMultiTitle;
    @BindView(R.id.ivSelectMultiBg)
    ImageView ivSelectMultiBg;
    @BindView(R.id.tvMultiBgTitle)
    TextView tvMultiBgTitle;
    @BindView(R.id.tvMultiSubtotal)
    TextView tvMultiSubtotal;
    @BindView(R.id.tvMultiPrice)
    TextView tvMultiPrice;
    @BindView(R.id.tvMultiSee)
    TextView tvMultiSee;

    @BindView(R.id.rlEphotoType)
    RelativeLayout rlEphotoType;
    @BindView(R.id.rlTypePhoto)
    RelativeLayout rlTypePhoto;
    @BindView(R.id.ivTypePhoto)
    ImageView ivTypePhoto;
    @BindView(R.id.tvIdphotoName)
    TextView tvIdphotoName;
    @BindView(R.id.tvEphotoType)
    TextView tvEphotoType;
    @BindView(R.id.tvEphotoM)
    TextView tvEphotoM;
    @BindView(R.id.tvPerceSelect)
    TextView tvPerceSelect;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tvPreTotal)
    TextView tvPreTotal;

    /**
     * id and colorId come from intent extras that default to 0, and 0 means "no record". When id
     * is 0, idphoto stays null and the no-spec branches are used.
     */
    private long id,colorId;
    private String idphotoName;
    /**
     * type comes from the intent and selects the layout and file set. Types 1, and 3 without a
     * colour, use the cropped image set. Types 0, 2, and 3 with a colour, use the watermarked
     * matting image.
     */
    private int type;
    /**
     * This is 1 when the multi-background bundle is ticked and 0 otherwise. It is sent as comType
     * in the order request and adds the base multi price to the stored order total.
     */
    private int comType = 0;
    private DaoManager daoManager;
    /**
     * idphotoOne is only loaded when no spec id was given. It is the record with cloud ID 1, used
     * for its price.
     */
    private Idphoto idphoto,idphotoOne;
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    private IdphotoOrder idphotoOrder;
    /**
     * wphotoPath is always set in initDatas. cropPath stays null unless the crop image set
     * applies. tphotoPath points at the watermarked print sheet.
     */
    private String tphotoPath,cropPath,wphotoPath;
    /**
     * This is the discount shown as "已优惠". setPhoto sets it to 1 and adds 1 more when the
     * print-sheet section is shown.
     */
    private float preTotal = 0;
    /**
     * This is the usable preview width in pixels: the screen width minus 72dp. Both setIdphoto
     * overloads split it into photo and sheet widths.
     */
    private int MaxWidth;

    private List<IdphotoColor> listIdphotoColors;

    private Message msg;
    /**
     * Bound to the looper of the thread that builds the activity, so replies posted from onSuccess
     * are handled there. Only messages with what == 1 are acted on, and onSuccess sets that only
     * for a CreateOrderBean body.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                createOrderBean = (CreateOrderBean) msg.obj;
                if (createOrderBean != null) {
                    // A state code of 0 means the server accepted the order. The local order must
                    // be saved first, because goPay reads idphotoOrder.
                    if (createOrderBean.getStateCode() == 0) {
                        System.out.println("订单请求收到");
                        addIdphotoOrder();
                        goPay();
                    } else {
                        if (!StringUtils.isEmpty(createOrderBean.getMsg())) {
                            ToastUtils.show(IdphotoSaveActivity.this, createOrderBean.getMsg());
                        }
                    }

                }

            }
        }
    };

    /**
     * Does nothing if saving the local order failed. Otherwise it opens the payment screen for the
     * new order id, starts deleting the working files and closes this screen.
     */
    private void goPay() {
        if (idphotoOrder != null) {
            intent = new Intent(IdphotoSaveActivity.this, OrderPayActivity.class);
            intent.putExtra("orderId", idphotoOrder.getId());
            intent.putExtra("type", type);
            Jump(intent);
            delFile();
            finish();
        }
    }

    private MultiIdphotoView multiIdphotoView;
    private CreateOrderBean createOrderBean;

    /**
     * Saves the server's order data locally, then overwrites its total. The unit price comes from
     * idphoto, else idphotoOne, else 2.88. For example, a price of 10 with the bundle ticked and a
     * base multi price of 15 gives a stored total of 25.
     */
    private void addIdphotoOrder(){
        idphotoOrder = daoManager.createOrder(createOrderBean.getData(),type);
        if (idphotoOrder != null){
            float unitPrice = idphoto == null && idphotoOne == null ? 2.88f : idphoto == null ? idphotoOne.getPrice() : idphoto.getPrice();
            float total = unitPrice + (comType == 1 ? SharedUtils.getBaseMultiPrice(IdphotoSaveActivity.this) : 0);
            idphotoOrder = daoManager.updateOrderTotal(idphotoOrder,total);
            if (idphotoOrder != null){
                // The beautified cutout replaces the plain matting cutout when it exists. Each
                // copy below is skipped if its source file is missing, so an order can hold only
                // some of the images.
                String imgPath = PathConfig.mattingPath + idphotoName + ".png";
                if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")){
                    imgPath = PathConfig.mattingBeautyPath + idphotoName + ".png";
                }
                if (FileUtils.isFileExist(imgPath)){
                    FileUtils.copyFile(imgPath, PathConfig.orderCutPath + idphotoName + ".png");
                }
                if (FileUtils.isFileExist(wphotoPath)){
                    FileUtils.copyFile(wphotoPath, PathConfig.orderCutWatermarkPath + idphotoName + ".png");
                }
                if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")){
                    FileUtils.copyFile(PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.orderPhotoPath + idphotoName + ".png");
                }
                if (FileUtils.isFileExist(PathConfig.mattingOnceInchPath + idphotoName + ".png")){
                    System.out.println("地址==="+PathConfig.orderOncePhotoPath + idphotoName + ".png");
                    FileUtils.copyFile(PathConfig.mattingOnceInchPath + idphotoName + ".png", PathConfig.orderOncePhotoPath  + idphotoName + ".png");
                }
                if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")){
                    FileUtils.copyFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
                }
                // Crop images only exist for type 1, and for type 3 without a colour. This
                // condition matches the one in initDatas that sets cropPath.
                if (type == 1 || (type == 3 && idphotoColor == null)){
                    String imgCPath = PathConfig.mattingCropPath + idphotoName + ".png";
                    if (FileUtils.isFileExist(imgCPath)){
                        FileUtils.copyFile(imgCPath, PathConfig.orderCCutPath + idphotoName + ".png");
                    }
                    if (FileUtils.isFileExist(cropPath)){
                        FileUtils.copyFile(cropPath, PathConfig.orderCCutWatermarkPath + idphotoName + ".png");
                    }
                }
                // Links the saved image name to the order. The colour's cloud id is used when a
                // colour was chosen, and 0 otherwise.
                daoManager.addIdphotoOrderInfo(idphotoOrder.getId(), 1, idphotoName,idphotoOrder.getType(),idphotoOrder.getKeyId(),
                        idphotoColor!= null ? idphotoColor.getCloudId() : 0L, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMultiSee:
                goMultiSee();
                break;
            case R.id.ivSelectMultiBg:
                setSelectMulti();
                break;
            case R.id.tvSave:
                System.out.println("去付钱！！！！");
                goCreateOrder();
                break;
        }
    }

    /**
     * Builds the request with keyId set to the spec's cloud id, or "0" without a spec. A logged-in
     * user goes through the user order endpoint. Otherwise the request is sent only if a stored
     * photo ID exists, and if none exists nothing is sent and no message is shown. Both calls use
     * tag 1.
     */
    private void goCreateOrder(){
        System.out.println("去付钱！！！！123123");
        params = new HashMap<>();
        params.put("type","1");
        params.put("keyId",idphoto != null ? idphoto.getCloudId()+"" : "0");
        params.put("comType",comType+"");
        params.put("source","证件照③QQ");
        if (UserContact.userBean != null) {
            sendParams(apiAskService.createUserOrder(params), 1);
        }else {
            System.out.println("去付钱！！！！789789");
            if (!StringUtils.isEmpty(SharedUtils.getPhotoID(IdphotoSaveActivity.this))) {
                System.out.println("去付钱！！！！456456");
                sendParams(apiAskService.createOrder(IdphotoConfig.projectName,params), 1);
            }
        }

    }

    /**
     * Does nothing until a colour list has been loaded. The preview uses the same image choice as
     * elsewhere: the watermarked matting image for types 0 and 2 and coloured type 3, and the crop
     * image otherwise.
     */
    private void goMultiSee(){
        if (listIdphotoColors != null){
            multiIdphotoView.setIdphotoData((type == 0 || type == 2 || (type == 3 && idphotoColor != null)) ? wphotoPath : cropPath,listIdphotoColors,idphoto);

            new XPopup.Builder(IdphotoSaveActivity.this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(true)
                    .asCustom(multiIdphotoView)
                    .show();
        }
    }

    /**
     * Toggles the bundle using the ImageView tag as the state, which setDatas seeds to 0. Example:
     * price 10, 3 colours, base multi price 15 and preTotal 2 give multiPrice 30 − 15 = 15.
     * Ticking then shows a discount of ¥17.00 and a total of ¥25.00. Unticking shows preTotal and
     * the plain price without rounding. Any exception leaves the view partly updated.
     */
    private void setSelectMulti() {
        try {
            if (listIdphotoColors != null) {
                int multiTag = Integer.valueOf(ivSelectMultiBg.getTag().toString());
                float idphotoPrice = idphoto == null && idphotoOne == null ? 2.88f : idphoto == null ? idphotoOne.getPrice() : idphoto.getPrice();
                float multiPrice = (idphotoPrice * listIdphotoColors.size()) - SharedUtils.getBaseMultiPrice(this);
                if (multiTag == 0) {
                    comType = 1;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                    ivSelectMultiBg.setTag(1);
                    BigDecimal bigTotal = new BigDecimal(multiPrice + preTotal).setScale(2,BigDecimal.ROUND_HALF_UP);
                    tvPreTotal.setText("已优惠" + "\u00a5" + bigTotal.toString());
                    BigDecimal bigPrice = new BigDecimal(idphotoPrice + SharedUtils.getBaseMultiPrice(this)).setScale(2,BigDecimal.ROUND_HALF_UP);
                    tvTotal.setText("\u00a5" + bigPrice.toString());
                } else {
                    comType = 0;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectMultiBg.setTag(0);
                    tvPreTotal.setText("已优惠" + "\u00a5" + preTotal);
                    tvTotal.setText("\u00a5" + idphotoPrice);
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_save_ephoto);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        // Creates the bundle preview popup content once here, and goMultiSee fills it on each
        // open.
        StatusBarUtil.setStatusBarColor(this,0xff121420);
        multiIdphotoView = new MultiIdphotoView(this);
    }

    @Override
    public void initDatas() {

        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        type = getIntent().getIntExtra("type", 0);
        navTitle.setText("保存电子照");
        daoManager = DaoManager.getInstance(IdphotoSaveActivity.this);
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                inchTx.setText(idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                RpTx.setText(idphoto.getDpi().toString());
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
                // The spec's background colours are stored as a comma-separated list of cloud ids,
                // which are looked up together to get the colours offered in the bundle.
                String[] numberSplit = idphoto.getBgColor().split(",");
                if (numberSplit != null && numberSplit.length > 0){
                    List<String> bgColor = Arrays.asList(numberSplit);
                    listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(bgColor);
                }
            }
        }
        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }
        // Example: a 1080px-wide screen at 3x density leaves 1080 − 216 = 864px.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 72);


        // The beautified watermarked image wins when present. Otherwise the plain watermarked path
        // is used even if that file does not exist, and later steps check for the file before
        // using it.
        wphotoPath = FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png") ? PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png" : PathConfig.mattingWatermarkPath + idphotoName + ".png";
        if (type == 1 || (type == 3 && idphotoColor == null)){
            cropPath = FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png") ? PathConfig.mattingCropWatermarkPath + idphotoName + ".png" : PathConfig.mattingCropPath + idphotoName + ".png";
        }

    }

    @Override
    public void setDatas() {
        setPhoto();
        // Strikes through the list prices, which are shown as the crossed-out original beside the
        // real price.
        tvEphotoType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvEphotoM.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvMultiSubtotal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        setFakeBoldText(tvMultiTitle);
        setFakeBoldText(tvSave);

        // Marks the bundle as unticked so that setSelectMulti's first tap selects it.
        ivSelectMultiBg.setTag(0);

    }

    /**
     * With a spec, fills in the name, price, discount, bundle subtotal and a randomised "chosen
     * by" percentage, then draws the photo. With no spec, only types 2 and 3 get content: the
     * "原图尺寸" label, the cloud ID 1 record's price, and every stored colour. Any other type leaves
     * the views as they are. Exceptions inside each try block stop the text updates but not
     * loadPhoto.
     */
    private void setPhoto() {
        if (idphoto != null) {
            if (!StringUtils.isEmpty(idphoto.getName())) {
                tvIdphotoName.setText(idphoto.getName());
            }
            try {
                tvTotal.setText("\u00a5" + idphoto.getPrice());
                preTotal = 1;
                // Hides the bundle when there is at most one colour, or when a crop-based type has
                // no crop file to recolour.
                if (listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                    llMultiBg.setVisibility(View.GONE);
                }
                if ((type == 1 || (type == 3 && idphotoColor == null)) && !FileUtils.isFileExist(cropPath)) {
                    llMultiBg.setVisibility(View.GONE);
                }
                // The print-sheet upsell is hidden when the spec has no typesetting, or for type 2
                // without a colour. Only when it is shown does it add 1 to the discount.
                if (idphoto.getTypesetting() == 0 || (type == 2 && idphotoColor == null)) {
                    rlEphotoType.setVisibility(View.GONE);
                }else {
                    preTotal += 1;
                }
                tvPreTotal.setText("已优惠" + "\u00a5" + preTotal);
                if (listIdphotoColors != null){
                    tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                    // Example: price 10 and 3 colours give a struck-through subtotal of ¥30.00,
                    // rounded half up to two places.
                    float sub = idphoto.getPrice()*listIdphotoColors.size();
                    BigDecimal bigSub = new BigDecimal(sub).setScale(2,BigDecimal.ROUND_HALF_UP);
                    tvMultiSubtotal.setText("\u00a5" + bigSub.toString());
                }
                tvMultiPrice.setText("\u00a5" + SharedUtils.getBaseMultiPrice(this));
                // percent starts in [0, 10). Values above 5 are lowered by 3, so the final value
                // lies in [0, 7). Prefixing "9" turns, for example, 4.37 into "94.37", giving a
                // label from "90.00" to "97.00".
                double percent = Math.random() * 10;
                if (percent > 5){
                    percent = percent - 3;
                }
                String perceSelect = "9"+new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                tvPerceSelect.setText(perceSelect+"%的人选择");
            }catch (Exception e){

            }
            loadPhoto();
        } else {
            if (type == 2 || type == 3){
                tvIdphotoName.setText("原图尺寸");
                try {
                    // Without a spec, the record with cloud ID 1 supplies the price, and the
                    // print-sheet upsell is always hidden.
                    idphotoOne = daoManager.getIdphotoByCloudID(1L);
                    rlEphotoType.setVisibility(View.GONE);
                    listIdphotoColors = daoManager.getIdphotoColorLists(null);
                    if (idphotoOne != null) {
                        tvTotal.setText("\u00a5" + idphotoOne.getPrice());
                        preTotal = 1;
                        tvPreTotal.setText("已优惠" + "\u00a5" + preTotal);
                        if (listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                            llMultiBg.setVisibility(View.GONE);
                        }
                        if (listIdphotoColors != null){
                            tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                            float sub = idphotoOne.getPrice()*listIdphotoColors.size();
                            BigDecimal bigSub = new BigDecimal(sub).setScale(2,BigDecimal.ROUND_HALF_UP);
                            tvMultiSubtotal.setText("\u00a5" + bigSub.toString());
                        }
                        tvMultiPrice.setText("\u00a5" + SharedUtils.getBaseMultiPrice(this));

                        double percent = Math.random() * 10;
                        if (percent > 5){
                            percent = percent - 3;
                        }
                        String perceSelect = "9"+new BigDecimal(percent).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        tvPerceSelect.setText(perceSelect+"%的人选择");
                    }
                }catch (Exception e){

                }
                loadPhoto();
            }
        }
    }

    /**
     * Uses the sheet layout only when the spec has typesetting 1 and a print spec id. Type 2
     * without a colour still gets the single photo. If the watermarked sheet file is missing,
     * neither layout is drawn.
     */
    private void loadPhoto() {
        if (idphoto == null) {
            setIdphoto();
        } else {
            if (idphoto.getTypesetting() == 1 && idphoto.getPId() > 0) {
                if (type == 2 && idphotoColor == null) {
                    setIdphoto();
                } else {
                    tphotoPath = PathConfig.mattingInchWatermarkPath + idphotoName + ".png";
                    boolean hasPath = FileUtils.isFileExist(tphotoPath);
                    if (hasPath) {
                        // Memory and disk caching are both turned off, so the sheet is decoded
                        // from the file on every load rather than from a cached copy under the
                        // same path.
                        RequestBuilder<Bitmap> requestBuilder =
                                Glide.with(this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                        requestBuilder.load(tphotoPath).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    setIdphoto(bitmap);
                                }
                            }
                        });
                    }
                }

            } else {
                setIdphoto();
            }
        }
    }

    /**
     * The frame takes 63/140 of MaxWidth; for example, 864 gives 388px. Its height follows the
     * spec's pixel ratio, falling back to the bitmap's ratio, or 0 when there is neither. Integer
     * division truncates each size.
     */
    private void setIdphoto() {
        int photoWidth = MaxWidth * 63 / 140;
        Bitmap bitmap = FileUtils.isFileExist(wphotoPath) ? BitmapFactory.decodeFile(wphotoPath) : null;
        int photoHeight = 0;
        if (idphoto != null) {
            photoHeight = photoWidth * idphoto.getPHeight() / idphoto.getPWidth();
        } else if (bitmap != null) {
            photoHeight = photoWidth * bitmap.getHeight() / bitmap.getWidth();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);
        if (idphotoColor != null) {
            // The colour value is passed to Color.parseColor, which throws on a malformed string.
            // Without a chosen colour, the app's main colour fills the frame.
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        } else {
            rlIdPhoto.setBackgroundColor(ContextCompat.getColor(this, R.color.mainColor));
        }
        // The image keeps its own aspect ratio and sits at the bottom of the frame, so the
        // background colour shows above it when the image is shorter.
        if (bitmap != null) {
            int ivWidth = photoWidth;
            int ivHeight = ivWidth * bitmap.getHeight() / bitmap.getWidth();
            RelativeLayout.LayoutParams ivIdPhotoParams = new RelativeLayout.LayoutParams(ivWidth, ivHeight);
            ivIdPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ivIdPhotoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIdPhoto.setLayoutParams(ivIdPhotoParams);
            ivIdPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Lays out the single photo and the print sheet side by side within MaxWidth. The single-photo
     * frame is hidden first, so it is still sized but not drawn. This path is only reached with
     * idphoto set, because its pixel size is read without a null check.
     */
    private void setIdphoto(Bitmap bitmap) {
        rlIdPhoto.setVisibility(View.GONE);
        if (bitmap == null) {
            return;
        }
        // These ratio weights set the split. With MaxWidth 864 the default 112 gives photoWidthAll
        // = 864·63/175 = 311, and a two-photo print (70) gives 864·63/133 = 409. The 2dp
        // subtracted next leaves a gap.
        int pNum = 112;
        if (idphotoPrint != null) {
            if (idphotoPrint.getPNum() == 2) {
                pNum = 70;
            }
        }
        int photoWidthAll = MaxWidth * 63 / (pNum + 63);
        int photoWidth = photoWidthAll - (int) DisplayUtils.dp2px(this, 2);
        int photoHeight = photoWidth * idphoto.getPHeight() / idphoto.getPWidth();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(params);
        if (idphotoColor != null) {
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }
        // The watermarked photo is decoded again here instead of reusing the sheet bitmap, because
        // the sheet bitmap holds the whole print layout.
        if (FileUtils.isFileExist(wphotoPath)) {
            Bitmap bitmap2 = BitmapFactory.decodeFile(wphotoPath);
            int ivWidth = photoWidth;
            int ivHeight = ivWidth * bitmap2.getHeight() / bitmap2.getWidth();
            RelativeLayout.LayoutParams ivIdPhotoParams = new RelativeLayout.LayoutParams(ivWidth, ivHeight);
            ivIdPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ivIdPhotoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIdPhoto.setLayoutParams(ivIdPhotoParams);
            ivIdPhoto.setImageBitmap(bitmap2);
        }
        // sheetWidth is the sheet container's width, which is what is left of MaxWidth. The
        // container reuses the single photo's height.
        int sheetWidth = MaxWidth - photoWidthAll;
        LinearLayout.LayoutParams paramsType = new LinearLayout.LayoutParams(sheetWidth, photoHeight);
        paramsType.setMargins((int) DisplayUtils.dp2px(this, 12), 0, 0, 0);
        rlTypePhoto.setLayoutParams(paramsType);
        // The sheet image keeps the bitmap's aspect ratio at 2dp narrower than its container. The
        // existing layout params object is changed in place rather than replaced.
        ViewGroup.LayoutParams typeParams = ivTypePhoto.getLayoutParams();
        typeParams.width = sheetWidth - (int) DisplayUtils.dp2px(this, 2);
        typeParams.height = typeParams.width * bitmap.getHeight() / bitmap.getWidth();
        ivTypePhoto.setImageBitmap(bitmap);
    }

    @Override
    public void setListener() {
        tvMultiSee.setOnClickListener(this);
        ivSelectMultiBg.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Back closes the screen without deleting working files; only a successful order triggers
        // deletion.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a confirm dialog whose confirm button opens the login screen and whose cancel button
     * only closes the dialog.
     */
    public void login() {
        new XPopup.Builder(this)
                .asConfirm("登录提醒", "您未登录，请先进行登录", "取消", "去登录", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Jump(LoginActivity.class);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response,tag);
        // A new Message is made per reply. A body that is not a CreateOrderBean keeps what = 0 and
        // is ignored by the handler.
        msg = new Message();
        if (response.body() instanceof CreateOrderBean){
            System.out.println("订单请求成功");
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String errorMsg, int tag) {
        super.onFailure(errorMsg,tag);
        ToastUtils.show(IdphotoSaveActivity.this, "网络异常，请检查网络");
    }

    /**
     * Recursively deletes every working folder of the editing flow on a separate thread, so the
     * payment screen opens without waiting. Any failure is swallowed, and a deletion stops at the
     * first exception, leaving later folders in place. This runs only after the order copies in
     * addIdphotoOrder have finished, so the order images survive it.
     */
    private void delFile() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingInchPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        FileUtils.deleteFile(new File(PathConfig.photoPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingCropPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {
                        FileUtils.deleteFile(new File(PathConfig.facePath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                        FileUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
                    }
                } catch (Exception e) {

                }
            }
        }).start();

    }
}
