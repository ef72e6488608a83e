/*
 * Checks the search screen reached from the home screen: empty input is refused, a trimmed keyword
 * opens IdphotoListsActivity with it as keyWord, and each search is kept in a history that
 * persists between screens, can be cleared and holds ten entries. setUp starts MainActivity, waits
 * for its four home rows, taps the search bar and builds SearchActivity from the intent that tap
 * started. Tags in the spec and history FlowLayouts are read back as their label texts.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.telririx.bklib.utils.SharedUtils;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.MainActivityTest;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.view.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search, opened from the home screen's search bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;
    private SearchActivity search;

    @Before
    public void setUp() {
        // Called so the server is running before the home screen loads its rows; the returned
        // server is not needed here.
        TestApp.server();
        app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.shownRows(home, R.id.recyclerHome, 4);
        home.findViewById(R.id.rlSearch).performClick();
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads each child's label in order, casting every child to TextView.
     */
    private static List<String> tags(FlowLayout flow) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            texts.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The keyword of the results screen that the last action opened. */
    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the previous check.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(IdphotoListsActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("keyWord");
    }

    @Test
    public void keywordOpensResultsAndIsKeptInTheHistoryThatClears() {
        assertEquals(Arrays.asList("一寸", "二寸", "小一寸", "护照"), tags(search.flSpecs));
        // The history block is hidden while the history is empty.
        assertEquals(View.GONE, search.llHistory.getVisibility());

        search.ibtnSearch.performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Surrounding spaces are trimmed, so the keyword sent is 二寸.
        search.etSearch.setText(" 二寸 ");
        search.ibtnSearch.performClick();
        assertEquals("二寸", opened());
        search.etSearch.setText("签证");
        // The keyboard's search action behaves like the search button.
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("签证", opened());
        assertEquals(View.VISIBLE, search.llHistory.getVisibility());
        // Newest first: 签证 was searched after 二寸.
        assertEquals(Arrays.asList("签证", "二寸"), tags(search.flHistorys));

        // A tag searches for its text, which moves first in the history.
        search.flSpecs.getChildAt(3).performClick();
        assertEquals("护照", opened());
        // After tapping 护照 the history is [护照, 签证, 二寸], so the child at index 2 is 二寸, which then
        // moves to the front.
        search.flHistorys.getChildAt(2).performClick();
        assertEquals("二寸", opened());
        assertEquals(Arrays.asList("二寸", "护照", "签证"), tags(search.flHistorys));

        // A fresh SearchActivity built with no intent shows the same list, so the history is
        // stored rather than held by the first screen.
        SearchActivity later = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(Arrays.asList("二寸", "护照", "签证"), tags(later.flHistorys));
        later.ibtnClearHistory.performClick();
        assertEquals(View.GONE, later.llHistory.getVisibility());
        assertEquals(0, later.flHistorys.getChildCount());
        assertEquals(0, SharedUtils.getSearchHistory(app).size());

        // The ten latest keywords are kept.
        for (int i = 1; i <= 11; i++) {
            later.etSearch.setText("寸" + i);
            later.ibtnSearch.performClick();
        }
        List<String> history = tags(later.flHistorys);
        assertEquals(10, history.size());
        assertEquals("寸11", history.get(0));
        assertEquals("寸2", history.get(9));
    }
}
