/*
 * Covers the search results screen opened with a keyword, whose rows are the stored specs that
 * match it, read through MainActivityTest's shownRows and title helpers. One test checks that the
 * spec list is fetched and stored with exactly one list-update event. It then checks that a row
 * opens the spec info screen with the stored local id and that the search bar reopens search. The
 * other test seeds a table with no match, sees the empty view, and posts the list-update event to
 * reload the rows. Each test must call open, because tearDown destroys the controller that open
 * sets.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.MainActivityTest.shownRows;
import static com.telririx.threeidphoto.MainActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.bklib.bean.IdphotoBean;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.sqlite.DaoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search results, opened by search with the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class IdphotoListsActivityTest {

    private Application app;
    private DaoManager dao;
    private ActivityController<IdphotoListsActivity> controller;

    /** Records the list events that the app posts. */
    public static class Events {
        /**
         * Events may be delivered on a thread other than the test's, so additions are made under
         * the list's lock.
         */
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(IdphotoEvent event) {
            synchronized (types) {
                types.add(event.getType());
            }
        }
    }

    @Before
    public void setUp() {
        TestApp.server();
        app = RuntimeEnvironment.getApplication();
        dao = DaoManager.getInstance(app);
    }

    @After
    public void tearDown() {
        // The screen leaves the event bus, which outlives the test.
        controller.destroy();
    }

    private IdphotoListsActivity open(String keyWord) {
        Intent intent = new Intent(app, IdphotoListsActivity.class).putExtra("keyWord", keyWord);
        // The controller is kept so that tearDown can destroy the screen.
        controller = Robolectric.buildActivity(IdphotoListsActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Only the id and name are set, which is all the matching and row titles use here.
     */
    private static IdphotoBean spec(long id, String name) {
        IdphotoBean b = new IdphotoBean();
        b.setId(id);
        b.setName(name);
        return b;
    }

    @Test
    public void emptyTableIsFetchedThenMatchingRowsOpenSpecInfo() throws InterruptedException {
        Events events = new Events();
        // The recorder is registered before the screen opens so that no event posted by the fetch
        // is missed. It is unregistered in finally even when an assertion fails.
        EventBus.getDefault().register(events);
        try {
            IdphotoListsActivity results = open("二寸");
            assertEquals("二寸", results.tvSearch.getText().toString());
            // Exactly two rows match the keyword, in the order checked below.
            RecyclerView list = shownRows(results, R.id.recyclerIdphotos, 2);
            assertEquals("二寸", title(list, 0));
            assertEquals("小二寸", title(list, 1));
            assertEquals(View.GONE, results.emptyView.getVisibility());
            TestApp.waitUntil(() -> events.types.contains(EventType.IDPHOTO_LISTS_UI));
            // Once the event has arrived, all 10 specs from the server are in the table.
            assertEquals(10, dao.getIdphotoLists(false, null).size());

            // Fetched and stored once: the row opens the spec as stored.
            TestApp.settle();
            // Settling and then waiting half a second gives any second fetch time to post another
            // event; the count must still be exactly 1.
            Thread.sleep(500);
            assertEquals(1, Collections.frequency(events.types, EventType.IDPHOTO_LISTS_UI));
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            Intent info = shadowOf(results).getNextStartedActivity();
            assertEquals(photoInfoActivity.class.getName(), info.getComponent().getClassName());
            // The id extra is the local row id of the spec whose cloud id is 5, not the cloud id
            // itself.
            assertEquals((long) dao.getIdphotoByCloudID(5).getId(), info.getLongExtra("id", 0));
            assertEquals("小二寸", info.getStringExtra("name"));

            results.rlSearch.performClick();
            assertEquals(SearchActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void noMatchShowsTheEmptyViewUntilTheListEventReloads() {
        List<IdphotoBean> specs = new ArrayList<>();
        specs.add(spec(1, "一寸"));
        // The table is seeded with one spec that does not match the keyword.
        dao.setIdphotoData(specs);
        IdphotoListsActivity results = open("签证");
        assertEquals(0, results.recyclerIdphotos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, results.emptyView.getVisibility());

        specs.add(spec(9, "美国签证"));
        dao.setIdphotoData(specs);
        // The second spec is stored first, then the list-update event is posted, after which the
        // screen must show the single matching row.
        EventBus.getDefault().post(new IdphotoEvent(EventType.IDPHOTO_LISTS_UI));
        RecyclerView list = shownRows(results, R.id.recyclerIdphotos, 1);
        assertEquals("美国签证", title(list, 0));
        assertEquals(View.GONE, results.emptyView.getVisibility());
        // With rows present, the main content is visible again.
        assertTrue(results.llMain.isShown());
    }
}
