/*
 * Shows a search screen where a keyword, typed or tapped as a tag, is trimmed and moved to the
 * front of a stored history of at most ten entries. The keyword is then put into an intent as the
 * "keyWord" extra for IdphotoListsActivity. Two FlowLayouts hold tags built by addTag: the
 * history, which setHistoryTags rebuilds after each search or clear, and the recommended specs
 * read from the database in setDatas. setDatas needs the DaoManager that initDatas sets, so
 * initDatas must run first. Each tag, the search button and the keyboard's search action all end
 * in search.
 */
package com.telririx.threeidphoto.activity;

import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.flyn.StatusBarUtil;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.StringUtils;
import com.telririx.bklib.utils.ToastUtils;
import com.telririx.bklib.view.ClearEditText;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.view.FlowLayout;

import java.util.List;

/**
 * 搜索：关键词打开搜索结果，历史关键词和推荐规格以标签显示，点标签即搜索标签文字
 */
public class SearchActivity extends BaseActivity {
    /**
     * The most keywords the history keeps.
     */
    private static final int MAX_HISTORY = 10;

    TextView navTitle;
    ImageButton backBtn;
    ImageButton ibtnSearch;
    ClearEditText etSearch;
    TextView tvHistoryTitle;
    TextView tvHotTitle;
    ImageButton ibtnClearHistory;
    FlowLayout flHistorys;
    FlowLayout flSpecs;
    LinearLayout llHistory;

    /**
     * Set in initDatas; setDatas reads the recommended specs through it, so it must already be set
     * when setDatas runs.
     */
    private DaoManager daoManager;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, 0xFF121420);
    }

    @Override
    public void initDatas() {
        navTitle.setText(R.string.search_title);
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
        setHistoryTags();
        // Cleared first so that calling setDatas again does not add the spec tags twice.
        flSpecs.removeAllViews();
        // Passing true with no keyword gives every recommended spec in cloud_id order, and each
        // one becomes a tag whose click searches its name.
        List<Idphoto> specs = daoManager.getIdphotoLists(true, null);
        for (Idphoto spec : specs) {
            addTag(flSpecs, spec.getName());
        }
        // The heading hides when no spec is recommended, so the screen shows no empty section.
        tvHotTitle.setVisibility(specs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(this);
        ibtnSearch.setOnClickListener(this);
        ibtnClearHistory.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; other actions return
                // false so the field keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(etSearch.getText() == null ? null : etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnBack:
                finish();
                break;
            case R.id.ibtnSearch:
                search(etSearch.getText() == null ? null : etSearch.getText().toString());
                break;
            case R.id.ibtnClearHistory:
                // Stores null as the history, then rebuilds the tags from what is read back, which
                // hides the history block when that comes back empty.
                SharedUtils.setSearchHistory(this, null);
                setHistoryTags();
                break;
        }
    }

    /**
     * Keeps the keyword first in the history and opens the specs whose name matches it.
     */
    private void search(String keyWord) {
        // A null keyword stays null and fails the empty check below with a toast; trimming means "
        // a  " and "a" count as one history entry.
        keyWord = keyWord == null ? null : keyWord.trim();
        if (StringUtils.isEmpty(keyWord)) {
            ToastUtils.show(this, getString(R.string.search_empty));
            return;
        }
        // Moves the keyword to the front. With history [a, b, c], searching b removes it and gives
        // [b, a, c]; a new d gives [d, a, b, c].
        List<String> history = SharedUtils.getSearchHistory(this);
        history.remove(keyWord);
        history.add(0, keyWord);
        // Drops entries from the end until ten remain, so an eleventh keyword pushes out the
        // oldest one.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        SharedUtils.setSearchHistory(this, history);
        // The tags are rebuilt now so the history is already up to date when the user comes back
        // from the results.
        setHistoryTags();

        // intent is not declared in this class; it comes from BaseActivity and is handed to
        // BaseActivity's Jump.
        intent = new Intent(this, IdphotoListsActivity.class);
        intent.putExtra("keyWord", keyWord);
        Jump(intent);
    }

    /**
     * Rebuilds the history tags from the stored list in its stored order, newest first, and hides
     * the whole history block when the list is empty.
     */
    private void setHistoryTags() {
        List<String> history = SharedUtils.getSearchHistory(this);
        flHistorys.removeAllViews();
        for (String keyWord : history) {
            addTag(flHistorys, keyWord);
        }
        llHistory.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds one clickable tag with 13sp text, 12dp by 6dp padding and 4dp margins on every side,
     * each size converted to pixels for this screen's density. A click searches the tag's own
     * text, so a history tag moves to the front and a spec tag enters the history.
     */
    private void addTag(FlowLayout flowLayout, final String text) {
        TextView tag = new TextView(this);
        tag.setText(text);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tag.setTextColor(ContextCompat.getColor(this, R.color.pic_select_title));
        tag.setBackgroundResource(R.drawable.search_tag_bg);
        int h = (int) DisplayUtils.dp2px(this, 12), v = (int) DisplayUtils.dp2px(this, 6);
        tag.setPadding(h, v, h, v);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = (int) DisplayUtils.dp2px(this, 4);
        lp.setMargins(m, m, m, m);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(text);
            }
        });
        flowLayout.addView(tag, lp);
    }
}
