/*
 * Edits a delivery address (recipient name, mobile, region and street details) for either the
 * locally saved default address or the address of one order chosen by the orderId extra. initDatas
 * loads the region lists and prefills the form from the order's first info row or from the JSON
 * address kept in SharedUtils. Three text watchers and onSelectArea mirror input into the preview
 * labels. goSave validates the form, returns early when nothing changed, and otherwise sends the
 * address to one of four server calls, joining region and details with IdphotoConfig.SEPARATE.
 * Replies arrive in onSuccess and pass through handler, which caches city data, shows the server
 * message and finishes on state code 0.
 */
package com.telririx.threeidphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.AreaBean;
import com.telririx.bklib.bean.CityListsBean;
import com.telririx.bklib.bean.IdphotoUpdateAddrBean;
import com.telririx.bklib.bean.TakeAddrBean;
import com.telririx.bklib.bean.UpdateOrderAddrBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.ValidateUtils;
import com.telririx.bklib.view.ClearEditText;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoOrderInfo;
import com.telririx.threeidphoto.view.CityChooseView;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.OrderConfig;

import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 添加地址
 */
public class AddAddrActivity extends BaseActivity implements CityChooseView.OnCitySelectListener{
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.tvAddPreviewName)
    TextView tvAddPreviewName;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvMobile)
    TextView tvMobile;
    @BindView(R.id.tvCity)
    TextView tvCity;
    @BindView(R.id.tvAddrDetails)
    TextView tvAddrDetails;


    @BindView(R.id.etName)
    ClearEditText etName;
    @BindView(R.id.etMobile)
    ClearEditText etMobile;
    @BindView(R.id.etAddrDetails)
    ClearEditText etAddrDetails;
    @BindView(R.id.rlSelectCity)
    RelativeLayout rlSelectCity;

    @BindView(R.id.btnSave)
    Button btnSave;




    /**
     * The fields below hold the last reply of each kind, the order being edited and the chosen
     * region. area is the text before the separator in the saved address and stays null until a
     * region is known.
     */
    private Message msg;
    private CityListsBean cityListsBean;
    private IdphotoUpdateAddrBean idphotoUpdateAddrBean;
    private TakeAddrBean takeAddrBean;
    private UpdateOrderAddrBean updateOrderAddrBean;
    private DaoManager daoManager;
    private IdphotoOrder idphotoOrder;
    private IdphotoOrderInfo idphotoOrderInfo;
    private String area;
    /**
     * A single CityChooseView is built in initViews and reused for every popup, so setArea can
     * load data into it before it is ever shown.
     */
    private CityChooseView citySelectorView;

    /**
     * 0 means no order; initDatas then edits the saved default address instead.
     */
    private long orderId = 0;



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSave:
                goSave();
                break;
            case R.id.rlSelectCity:
                // hideInput runs first, and the popup is posted 150 ms later on handler, the same
                // handler that receives server replies.
                hideInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goSelectCity();
                    }
                },150);
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name, mobile,
     * region, details, mobile format, then total length. Nothing is saved or sent unless all of
     * them pass.
     */
    private void goSave() {
        String strName = etName.getText().toString();
        if (StringUtils.isEmpty(strName)){
            ToastUtils.show(this,"请输入收件人姓名");
            return;
        }
        String strMobile = etMobile.getText().toString();
        if (StringUtils.isEmpty(strMobile)){
            ToastUtils.show(this,"请输入收件人手机");
            return;
        }
        if (StringUtils.isEmpty(area)){
            ToastUtils.show(this,"请选择城市地址");
            return;
        }
        String strAddrDetails = etAddrDetails.getText().toString();
        if (StringUtils.isEmpty(strAddrDetails)){
            ToastUtils.show(this,"请输入详细地址");
            return;
        }
        //手机号格式校验
        if (!ValidateUtils.isMobile(strMobile)){
            ToastUtils.show(this,"手机号格式错误");
            return;
        }
        // The sent address is area + IdphotoConfig.SEPARATE + details and the separator is 4 characters, so the
        // whole must stay within 150. E.g. a 20-character area leaves 150 - 20 - 4 = 126 for
        // details.
        if ((area.length() + strAddrDetails.length() + 4) > 150){
            ToastUtils.show(this,"详细地址限制"+(150 - area.length() - 4)+"字以内");
            return;
        }

        // Unchanged input finishes without a request. For an order, the stored addr is matched by
        // prefix area+SEPARATE and suffix SEPARATE+details rather than by splitting; for example,
        // area X and details Y match a stored X+SEPARATE+Y.
        if (idphotoOrder == null){
            // 本地地址未变化，直接返回
            if (takeAddrBean != null && takeAddrBean.getName().equals(strName) && takeAddrBean.getMobile().equals(strMobile)
                    && takeAddrBean.getArea().equals(area) && takeAddrBean.getAddr().equals(strAddrDetails)){
                finish();
                return;
            }
        }else {
            // 订单地址未变化，直接返回
            if (idphotoOrderInfo != null && strName.equals(idphotoOrderInfo.getName()) && strMobile.equals(idphotoOrderInfo.getMobile()) && idphotoOrderInfo.getAddr() != null
                    && idphotoOrderInfo.getAddr().startsWith(area + IdphotoConfig.SEPARATE) && idphotoOrderInfo.getAddr().endsWith(IdphotoConfig.SEPARATE + strAddrDetails)){
                finish();
                return;
            }
        }
        if (idphotoOrder == null){
            // The default address is written to SharedUtils before any request, so the local copy
            // changes even when the server call fails or is never made.
            takeAddrBean = new TakeAddrBean();
            takeAddrBean.setAddr(strAddrDetails);
            takeAddrBean.setArea(area);
            takeAddrBean.setMobile(strMobile);
            takeAddrBean.setName(strName);
            //保存
            SharedUtils.setTakeAddr(this, new Gson().toJson(takeAddrBean));
            params = new HashMap<>();
            params.put("name",strName);
            params.put("mobile",strMobile);
            params.put("addr",area + IdphotoConfig.SEPARATE + strAddrDetails);
            // Without a signed-in user the update is sent only if a photo ID is stored. Otherwise
            // nothing is sent and the screen stays open after saving locally.
            if (UserContact.userBean == null){
                if (!StringUtils.isEmpty(SharedUtils.getPhotoID(this))){
                    sendParams(apiAskService.idphotoUpdateAddr(params),1);
                }
            }else {
                sendParams(apiAskService.updateUserAddr(params),1);
            }
        }else {
            //更新
            String strNo = idphotoOrder.getNo();
            // The order's cloud id, not its local id, is sent as orderId.
            params = new HashMap<>();
            params.put("orderId",""+idphotoOrder.getCloudId());
            params.put("name",strName);
            params.put("mobile",strMobile);
            params.put("addr",area + IdphotoConfig.SEPARATE + strAddrDetails);
            // The order number's prefix picks the endpoint: TEMP_ORDER uses updateOrderAddr, and
            // USER_ORDER uses updateUserOrderAddr with the number added. Any other prefix sends
            // nothing and leaves the screen open.
            if (strNo.startsWith(OrderConfig.TEMP_ORDER)){
                sendParams(apiAskService.updateOrderAddr(params),1);
            }else if (strNo.startsWith(OrderConfig.USER_ORDER)){
                params.put("no",strNo);
                sendParams(apiAskService.updateUserOrderAddr(params),1);
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_add_address);
    }

    private void goSelectCity() {
        //选择省市区
        citySelectorView.setAreaDetails(area);
        new XPopup.Builder(this).asCustom(citySelectorView).show();
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        citySelectorView = new CityChooseView(this);
    }

    @Override
    public void initDatas() {
        //nav title
        navTitle.setText("地址管理");
        // A missing extra gives 0, which leaves idphotoOrder null.
        orderId = getIntent().getLongExtra("orderId",0);
        //数据库获取订单

        daoManager = DaoManager.getInstance(this);

        if (orderId > 0){
            // If the local database has no order for this cloud id, idphotoOrder stays null and
            // the screen falls back to the default address.
            idphotoOrder = daoManager.getIdphotoOrderByCloudID(orderId);
        }
        // setArea uses citySelectorView, so initViews must have created it before initDatas runs.
        setArea();

        if (idphotoOrder == null){
            setAddr();
        }else {
            setOrderAddr();
        }
    }

    private void setOrderAddr() {

        // Only the first info row is read, and goSave later compares against that same row.
        List<IdphotoOrderInfo> orderInfos = idphotoOrder.getOrderInfos();
        if (orderInfos != null && orderInfos.size() > 0){
            idphotoOrderInfo = orderInfos.get(0);
            if (idphotoOrderInfo != null){
                if (!StringUtils.isEmpty(idphotoOrderInfo.getName())){
                    etName.setText(idphotoOrderInfo.getName());
                    tvName.setText(idphotoOrderInfo.getName());
                }
                if (!StringUtils.isEmpty(idphotoOrderInfo.getMobile())){
                    etMobile.setText(idphotoOrderInfo.getMobile());
                    tvMobile.setText(idphotoOrderInfo.getMobile());
                }
                if (!StringUtils.isEmpty(idphotoOrderInfo.getAddr())){
                    // split treats SEPARATE as a regular expression. Only an address yielding
                    // exactly two parts fills region and details; otherwise area stays null and
                    // goSave asks for a city.
                    String[] strings = idphotoOrderInfo.getAddr().split(IdphotoConfig.SEPARATE);
                    if (strings != null && strings.length == 2){
                        if (!StringUtils.isEmpty(strings[0])){
                            area = strings[0];
                            tvCity.setText(area);
                            tvAddrDetails.setText(area);
                        }
                        if (!StringUtils.isEmpty(strings[1])){
                            etAddrDetails.setText(strings[1]);
                            tvAddrDetails.append(strings[1]);
                        }
                    }
                }
            }
        }
    }

    private void setAddr() {
        String taddr = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(taddr)){
            // A null result from Gson leaves the form empty.
            takeAddrBean = new Gson().fromJson(taddr,TakeAddrBean.class);
            if (takeAddrBean != null){
                if (!StringUtils.isEmpty(takeAddrBean.getName())){
                    etName.setText(takeAddrBean.getName());
                    tvName.setText(takeAddrBean.getName());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getMobile())){
                    etMobile.setText(takeAddrBean.getMobile());
                    tvMobile.setText(takeAddrBean.getMobile());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getArea())){
                    area = takeAddrBean.getArea();
                    tvCity.setText(area);
                    tvAddrDetails.setText(area);
                }
                if (!StringUtils.isEmpty(takeAddrBean.getAddr())){
                    etAddrDetails.setText(takeAddrBean.getAddr());
                    tvAddrDetails.append(takeAddrBean.getAddr());
                }
            }
        }
    }

    private void setArea() {
        // The region lists live in static UserContact fields shared across screens. They are
        // refilled from the cache when any of the three is null or empty.
        if (UserContact.listProvinces == null || UserContact.listProvinces.size() == 0
                || UserContact.listCitys == null || UserContact.listCitys.size() == 0
                || UserContact.listAreas == null || UserContact.listAreas.size() == 0
        ) {
            List<List<AreaBean>> lists = SharedUtils.getCityData(this);
            // With no cache the chooser is not filled now. Handler case 1 later saves the
            // cityLists reply with SharedUtils.setCityData and calls setArea again.
            if (lists == null || lists.size() == 0) {
                //本地无城市数据，从网络获取
                getCityData();
                return;
            } else {
                // Entries are taken in the order province, city, area. A cache with fewer than
                // three entries leaves the missing levels holding whatever the static fields held
                // before.
                if (lists.size() > 0) {
                    UserContact.listProvinces = lists.get(0);
                    if (lists.size() > 1) {
                        UserContact.listCitys = lists.get(1);
                    }
                    if (lists.size() > 2) {
                        UserContact.listAreas = lists.get(2);
                    }
                }
            }
        }
        citySelectorView.setCityData();
    }

    private void getCityData() {
        sendParams(apiAskService.cityLists(),1);
    }


    @Override
    public void setDatas() {
        setFakeBoldText(tvAddPreviewName);
    }

    @Override
    public void setListener() {
        btnSave.setOnClickListener(this);
        citySelectorView.setOnCitySelectListener(this);
        rlSelectCity.setOnClickListener(this);
        // Each watcher copies its field into the preview card on every change, and an empty field
        // clears the matching label.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())){
                    tvName.setText(s);
                }else {
                    tvName.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())){
                    tvMobile.setText(s);
                }else {
                    tvMobile.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etAddrDetails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null area is turned into "" so the preview never shows "null". This assigns
                // the field itself, and goSave still rejects "" as no region.
                if (StringUtils.isEmpty(area)){
                    area = "";
                }
                if (!StringUtils.isEmpty(s.toString())){
                    tvAddrDetails.setText(area + " "+s.toString());
                }else {
                    tvAddrDetails.setText(area);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        // Each reply is tagged by its body type: 1 for city lists, 2 for IdphotoUpdateAddrBean, 3
        // for UpdateOrderAddrBean. Any other type keeps what 0, which handleMessage ignores.
        msg = new Message();
        if (response.body() instanceof CityListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof IdphotoUpdateAddrBean) {
            msg.what = 2;
        } else if (response.body() instanceof UpdateOrderAddrBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage, its view
     * updates and finish all run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    cityListsBean = (CityListsBean) msg.obj;
                    // Only stateCode 0 with data is cached. Otherwise the chooser stays empty and
                    // no retry is made.
                    if (cityListsBean != null && cityListsBean.getStateCode() == 0 && cityListsBean.getData() != null){
                        //保存数据
                        SharedUtils.setCityData(AddAddrActivity.this,new Gson().toJson(cityListsBean.getData()));
                        setArea();
                    }
                    break;
                case  2:
                    //未登录时的地址更新结果
                    idphotoUpdateAddrBean = (IdphotoUpdateAddrBean) msg.obj;
                    if (idphotoUpdateAddrBean != null){
                        ToastUtils.show(AddAddrActivity.this,idphotoUpdateAddrBean.getMsg());
                        // The server message is shown whatever the outcome; only stateCode 0
                        // closes the screen.
                        if (idphotoUpdateAddrBean.getStateCode() == 0){
                            finish();
                        }
                    }
                    break;
                case 3:
                    //更新订单地址信息
                    updateOrderAddrBean = (UpdateOrderAddrBean) msg.obj;
                    if (updateOrderAddrBean != null){
                        ToastUtils.show(AddAddrActivity.this,updateOrderAddrBean.getMsg());
                        if (updateOrderAddrBean.getStateCode() == 0){
                            //更新本地数据库
                            if (idphotoOrder != null && updateOrderAddrBean.getData() != null){
                                daoManager.updateIdphotoOrderInfo(idphotoOrder.getId(),updateOrderAddrBean.getData().getName(),updateOrderAddrBean.getData().getMobile(),updateOrderAddrBean.getData().getAddr());
                            }
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onSelectArea(String areaDetails) {
        // An empty selection is stored as "", which goSave still rejects as no region chosen.
        if (StringUtils.isEmpty(areaDetails)){
            areaDetails = "";
        }
        tvCity.setText(areaDetails);
        if (!StringUtils.isEmpty(etAddrDetails.getText().toString())){
            tvAddrDetails.setText(areaDetails + " "+etAddrDetails.getText().toString());
        }else {
            tvAddrDetails.setText(""+areaDetails);
        }
        this.area =areaDetails;
    }
}
