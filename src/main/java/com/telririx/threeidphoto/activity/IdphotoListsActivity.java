/*
 * Shows the stored Idphoto records that match a keyword from the intent, and fills the local
 * database from the server when it is empty. getIdphotoLists reads the store; if the store is
 * empty, the list is requested from the server. onSuccess then forwards the body to the handler,
 * and setIdphotoLists writes it to the database on a worker thread and posts an IdphotoEvent. The
 * EventBus subscriber turns that event into UPDATE_UI_DATA, and the handler then reloads from the
 * store. The handler, the list shared with the adapter, and the bus registration made in initDatas
 * and removed in onDestroy tie these steps together.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.IdphotoListsBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.adapter.IdphotoRecyclerAdapter;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.listener.OnRecyclerViewItemClickListener;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * 照片列表
 */
public class IdphotoListsActivity extends BaseActivity implements OnRecyclerViewItemClickListener {
    @BindView(R.id.tvTitle)
    TextView navTitle;
    @BindView(R.id.ibtnBack)
    ImageButton backBtn;
    @BindView(R.id.rlSearch)
    RelativeLayout rlSearch;
    @BindView(R.id.tvSearch)
    TextView tvSearch;
    @BindView(R.id.recyclerIdphotos)
    RecyclerView recyclerIdphotos;
    @BindView(R.id.llMain)
    LinearLayout llMain;
    @BindView(R.id.emptyView)
    EmptyView emptyView;

    /**
     * Read from the intent's keyWord extra and may be null; in that case the filtered query gets
     * the same arguments as the unfiltered one.
     */
    private String keyWord;
    private IdphotoListsBean idphotoListsBean;
    private DaoManager daoManager;
    /**
     * The adapter holds this same list object, so loads clear and refill it in place rather than
     * replacing it.
     */
    private List<Idphoto> listIdphotos;
    private IdphotoRecyclerAdapter idphotoRecyclerAdapter;
    private Message msg;
    /**
     * Must differ from EventType.IDPHOTO_LISTS, because both are cases of the same handler switch.
     */
    private static final int UPDATE_UI_DATA = 20001;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10002 is set only when onSuccess received an IdphotoListsBean body. Data is
                // saved only for state code 0 with non-null data; otherwise the screen keeps what
                // it shows. The list reloads on the event posted once the store is done.
                case EventType.IDPHOTO_LISTS:
                    idphotoListsBean = (IdphotoListsBean) msg.obj;
                    if (idphotoListsBean != null && idphotoListsBean.getStateCode() == 0) {
                        if (idphotoListsBean.getData() != null) {
                            setIdphotoLists();
                        }
                    }
                    break;
                // Reached after the store has been written: reveals the main layout, reloads from
                // the database, which takes the local branch once the stored data is non-empty,
                // and hides the title loading indicator.
                case UPDATE_UI_DATA:
                    llMain.setVisibility(View.VISIBLE);
                    getIdphotoLists();
                    disMissTitleLoading();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSearch:
                Jump(SearchActivity.class);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_searchlists);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        keyWord = getIntent().getStringExtra("keyWord");
        navTitle.setText("搜索结果");
        emptyView.setEmptyIcon(R.mipmap.icon_search_empty);
        emptyView.setEmptyTxt("未找到相应规格");
        daoManager = DaoManager.getInstance(this);

        // Registered before any load, so the event posted after a server sync has a receiver.
        EventBus.getDefault().register(this);

        // getIdphotoLists fills listIdphotos and notifies this adapter, so the manager, list and
        // adapter must exist before it runs.
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerIdphotos.setLayoutManager(linearLayoutManager);
        recyclerIdphotos.setItemAnimator(new DefaultItemAnimator());
        listIdphotos = new ArrayList<>();
        idphotoRecyclerAdapter = new IdphotoRecyclerAdapter(listIdphotos, this, this);
        recyclerIdphotos.setAdapter(idphotoRecyclerAdapter);
    }

    @Override
    public void setDatas() {
        if (!StringUtils.isEmpty(keyWord)) {
            tvSearch.setText(keyWord);
        }

        getIdphotoLists();
    }

    /**
     * 获取证件照列表信息
     */
    private void getIdphotoLists() {
        // Hidden at the start of every load and shown again only when the store has data but
        // nothing matches the keyword.
        emptyView.setVisibility(View.GONE);

        // This unfiltered read only chooses between the local and the server path; a null or empty
        // result means the store has not been filled yet.
        List<Idphoto> allIdphotos = daoManager.getIdphotoLists(false, null);
        if (allIdphotos != null && allIdphotos.size() != 0) {
            List<Idphoto> idphotos = daoManager.getIdphotoLists(false, keyWord);
            // A null filtered result is treated as no matches, which then shows the empty view.
            if (idphotos == null) {
                idphotos = new ArrayList<>();
            }

            this.listIdphotos.clear();
            this.listIdphotos.addAll(idphotos);

            idphotoRecyclerAdapter.notifyDataSetChanged();

            if (this.listIdphotos == null || listIdphotos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Nothing is listed yet at this point; rows appear once the server data has been
            // stored and UPDATE_UI_DATA triggers a reload.
            this.getIdphotoListsFromServer();
        }
    }

    public void getIdphotoListsFromServer() {
        sendParams(apiAskService.idphotoLists(), 0);
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        // A body of any other type, or a null body, leaves what at its default of 0.
        msg = new Message();
        if (response.body() instanceof IdphotoListsBean) {
            msg.what = EventType.IDPHOTO_LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * 设置证件照信息到数据库
     */
    private void setIdphotoLists() {
        // Writes on a new thread, away from the handler's looper. The event is posted only after
        // setIdphotoData returns; if the write throws, the exception is caught and no reload
        // follows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    daoManager.setIdphotoData(idphotoListsBean.getData());
                    EventBus.getDefault().post(new IdphotoEvent(EventType.IDPHOTO_LISTS_UI));
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public void setListener() {
        rlSearch.setOnClickListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdphotoListsActivity.this.finish();
            }
        });
    }

    @Override
    public void OnItemClick(View view, int position) {
        // Ignores positions at or past the end of the current list.
        if (position >= listIdphotos.size()) {
            return;
        }
        // Passes the chosen record's id and name to photoInfoActivity; intent is an inherited
        // field reused for each jump.
        this.intent = new Intent(IdphotoListsActivity.this, photoInfoActivity.class);
        this.intent.putExtra("id", listIdphotos.get(position).getId());
        this.intent.putExtra("name", listIdphotos.get(position).getName());
        Jump(this.intent);
    }

    @Override
    public void OnItemLongClick(View view, int position) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, events posted on the default bus no longer reach this activity.
        EventBus.getDefault().unregister(this);
    }

    // 后台线程接收事件，通过handler切回主线程刷新界面
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object object) {
        // Any object posted on the default bus arrives here; only an IdphotoEvent of type
        // IDPHOTO_LISTS_UI leads to a reload.
        if (object instanceof IdphotoEvent) {
            IdphotoEvent idphotoEvent = (IdphotoEvent) object;
            if (idphotoEvent != null) {
                if (idphotoEvent.getType() == EventType.IDPHOTO_LISTS_UI) {
                    handler.sendEmptyMessage(IdphotoListsActivity.UPDATE_UI_DATA);
                }
            }
        }
    }
}
