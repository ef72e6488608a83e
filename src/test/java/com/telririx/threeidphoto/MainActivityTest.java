/*
 * Drives MainActivity under Robolectric against the StubServer set up by TestApp. The first test
 * checks that an empty spec table is filled from the server and shown as four rows, and that
 * tapping a row opens photoInfoActivity with the spec's local id and name. It then checks that a
 * table already holding data is shown as stored. The second test follows the search, mine and crop
 * entries, including the camera screen handing back an album pick that home passes on to cropping
 * as a different file. shownRows and title are public static helpers for reading the list.
 */
package com.telririx.threeidphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.bklib.bean.IdphotoBean;
import com.telririx.threeidphoto.activity.SearchActivity;
import com.telririx.threeidphoto.activity.idPhotoCropActivity;
import com.telririx.threeidphoto.activity.idPhotoCustomCameraActivity;
import com.telririx.threeidphoto.activity.personalActivity;
import com.telririx.threeidphoto.activity.photoInfoActivity;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The home screen, as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Local database access, used both to seed specs and to check what the app stored.
     */
    private DaoManager dao;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the app's server setting points at the stub server
        // and any signed-in user and token are cleared.
        TestApp.server();
        dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Drives the main looper until the adapter reports the expected count. It then idles another
     * 100 ms so the rows are laid out and bound, because findViewHolderForAdapterPosition returns
     * null for a row that has not been laid out.
     */
    public static RecyclerView shownRows(Activity activity, int id, int rows) {
        RecyclerView list = activity.findViewById(id);
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    /**
     * Reads item_title from a row that is bound on screen. A row that is not bound has no view
     * holder, and the call fails.
     */
    public static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void emptyTableIsFetchedAndTheRecommendedSpecsOpenTheirInfo() {
        // The table must start empty so that the activity has to fetch from the server.
        assertTrue(dao.getIdphotoLists(false, null).isEmpty());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = shownRows(home, R.id.recyclerHome, 4);
        // All ten specs from the server are stored, while the home list shows only four rows.
        assertEquals(10, dao.getIdphotoLists(false, null).size());
        assertEquals("二寸", title(list, 1));
        TextView detail = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_detail);
        // The detail line joins the pixel size and the millimetre size with "|".
        assertEquals("413×579px|35×49mm", detail.getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(photoInfoActivity.class.getName(), info.getComponent().getClassName());
        // The clicked row is the spec with cloud id 2. The intent carries that spec's local
        // database id, not the cloud id.
        Idphoto spec = dao.getIdphotoByCloudID(2);
        assertEquals((long) spec.getId(), info.getLongExtra("id", 0));
        assertEquals("二寸", info.getStringExtra("name"));

        // A filled table is shown as it is, without asking the server.
        IdphotoBean stored = new IdphotoBean();
        // One spec with recommend set is stored. With the table not empty, the list must show
        // exactly this one row.
        stored.setId(99L);
        stored.setName("测试寸");
        stored.setRecommend(1);
        dao.setIdphotoData(Collections.singletonList(stored));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed idle is enough here because no server reply has to be waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView only = again.findViewById(R.id.recyclerHome);
        assertEquals(1, only.getAdapter().getItemCount());
        assertEquals("测试寸", title(only, 0));
    }

    @Test
    public void searchMineAndCropEntriesOpenTheirScreens() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each check sees only the
        // activity started by the click just before it.
        home.findViewById(R.id.rlSearch).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tvMine).performClick();
        assertEquals(personalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.tvCrop).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(idPhotoCustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        // A cancelled camera result must start nothing.
        shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // The camera screen hands back an album pick as "cameraPath".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built from the same intent that home started, so its result can be fed back to home. The
        // storage permissions are granted first so the album button can open the picker.
        idPhotoCustomCameraActivity screen = Robolectric.buildActivity(idPhotoCustomCameraActivity.class, camera).setup().get();
        screen.findViewById(R.id.ivAlbum).performClick();
        File pick = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpeg");
        // Three bytes are enough because the test checks only that the picked file gets passed on.
        Files.write(pick.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(pick.getPath());
        // Answers the picker intent started by the album button with one LocalMedia pointing at
        // the file. The camera screen must then finish with RESULT_OK.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Home gets the camera screen's own result intent. The crop intent's photoPath must name
        // an existing file at a path other than the pick, so the pick is placed somewhere else
        // before cropping.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(idPhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        String photo = crop.getStringExtra("photoPath");
        assertTrue(new File(photo).isFile() && !photo.equals(pick.getPath()));
    }
}
