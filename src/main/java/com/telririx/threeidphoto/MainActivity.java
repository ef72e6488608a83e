/*
 * Shows the stored photo specs as a list and sends the user to search, the profile screen, a
 * spec's detail screen or the camera-then-crop flow. On start, an empty spec table triggers a
 * server request. Its response is posted to the handler, stored on a worker thread, and then a
 * HOME_RECOMMEND message reloads the list from the table on the main thread. listIdphotos is the
 * list last given to the adapter, so item clicks index it by adapter position. initDatas must run
 * before setDatas and setListener, which use the DAO and the adapter it creates.
 */
package com.telririx.threeidphoto;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.IdphotoListsBean;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.threeidphoto.activity.SearchActivity;
import com.telririx.threeidphoto.activity.idPhotoCropActivity;
import com.telririx.threeidphoto.activity.idPhotoCustomCameraActivity;
import com.telririx.threeidphoto.activity.personalActivity;
import com.telririx.threeidphoto.activity.photoInfoActivity;
import com.telririx.threeidphoto.adapter.homeItemAdapter;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;

import java.util.List;

import retrofit2.Response;

/**
 * 首页：推荐规格、搜索、证件照裁剪和我的
 */
public class MainActivity extends BaseActivity implements homeItemAdapter.OnItemClickListener {

    /**
     * Request code for the camera screen; onActivityResult reacts only to results that carry it.
     */
    private static final int IDPHOTO_CAMERA = 30000;

    private RelativeLayout rlSearch;
    private TextView tvCrop;
    private TextView tvMine;
    private RecyclerView recyclerHome;

    private DaoManager daoManager;
    private homeItemAdapter adapter;
    /**
     * Null until the first HOME_RECOMMEND. It and the adapter's data are replaced together, which
     * keeps click positions in step with the rows.
     */
    private List<Idphoto> listIdphotos;

    /**
     * Built while the activity is constructed on the main thread, so its looper is the main one
     * and every case runs there, where the adapter may be touched.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EventType.IDPHOTO_LISTS:
                    // The specs are stored off the main thread; the list is shown once they are in.
                    final IdphotoListsBean bean = (IdphotoListsBean) msg.obj;
                    // A non-zero state code or missing data leaves the table empty and nothing is
                    // shown; no further request is made here.
                    if (bean != null && bean.getStateCode() == 0 && bean.getData() != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                daoManager.setIdphotoData(bean.getData());
                                // Posted only after the write finishes, so the reload below reads
                                // the freshly stored rows.
                                handler.sendEmptyMessage(EventType.HOME_RECOMMEND);
                            }
                        }).start();
                    }
                    break;
                case EventType.HOME_RECOMMEND:
                    // The list is loaded with the true variant, while setDatas checks for an empty
                    // table with false.
                    listIdphotos = daoManager.getIdphotoLists(true, null);
                    adapter.setDataSource(listIdphotos);
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
        rlSearch = findViewById(R.id.rlSearch);
        tvCrop = findViewById(R.id.tvCrop);
        tvMine = findViewById(R.id.tvMine);
        recyclerHome = findViewById(R.id.recyclerHome);
    }

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        adapter = new homeItemAdapter(this, recyclerHome);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerHome.setLayoutManager(linearLayoutManager);
        recyclerHome.setAdapter(adapter);
    }

    @Override
    public void setDatas() {
        // An empty spec table is filled from the server first.
        if (daoManager.getIdphotoLists(false, null).isEmpty()) {
            // Tag 0 is passed, but onSuccess picks the response by its body's type rather than by
            // its tag.
            sendParams(apiAskService.idphotoLists(), 0);
        } else {
            handler.sendEmptyMessage(EventType.HOME_RECOMMEND);
        }
    }

    @Override
    public void setListener() {
        rlSearch.setOnClickListener(this);
        tvCrop.setOnClickListener(this);
        tvMine.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSearch:
                Jump(SearchActivity.class);
                break;
            case R.id.tvMine:
                Jump(personalActivity.class);
                break;
            case R.id.tvCrop:
                intent = new Intent(this, idPhotoCustomCameraActivity.class);
                intent.putExtra("name", getString(R.string.home_crop));
                Jump(intent, IDPHOTO_CAMERA);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        intent = new Intent(this, photoInfoActivity.class);
        // position indexes listIdphotos, the same list handed to the adapter, so the id and name
        // sent belong to the tapped row.
        intent.putExtra("id", listIdphotos.get(position).getId());
        intent.putExtra("name", listIdphotos.get(position).getName());
        Jump(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The taken or picked photo is cropped to a size on the crop screen.
        if (requestCode == IDPHOTO_CAMERA && resultCode == RESULT_OK && data != null) {
            intent = new Intent(this, idPhotoCropActivity.class);
            // The camera screen returns the photo under "cameraPath"; the crop screen expects it
            // under "photoPath".
            intent.putExtra("photoPath", data.getStringExtra("cameraPath"));
            Jump(intent);
        }
    }

    @Override
    public void onSuccess(Response response, int tag) {
        super.onSuccess(response, tag);
        if (response.body() instanceof IdphotoListsBean) {
            // The body is handed to the handler rather than used here, so storing and display both
            // start from the main looper.
            handler.sendMessage(handler.obtainMessage(EventType.IDPHOTO_LISTS, response.body()));
        }
    }
}
