/*
 * Exercises the spec detail screen against specs fetched from the test server and stored in the
 * local database. setUp stores the spec list through DaoManager, and open() builds the screen with
 * the id and name that spec() finds. Every controller it builds is kept so that tearDown can
 * destroy it. Helpers read back what the screen shows: label texts, the resource ids of the
 * support icons, and the centre pixel of each background swatch, drawn with native graphics. The
 * tests cover the details with fetched colours and strategies, then the camera and album entries,
 * each of which copies a photo and starts DetectionScanActivity.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.telririx.bklib.activity.BaseApplication;
import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.bean.IdphotoStrategyBean;
import com.telririx.bklib.bean.StrategyBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Spec info, its camera and album entries, then face detection.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class photoInfoActivityTest {

    private Application app;
    private DaoManager dao;

    /**
     * Controllers for every screen opened during a test, in opening order, so that tearDown can
     * destroy each one.
     */
    private final List<ActivityController<photoInfoActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        TestApp.server();
        app = RuntimeEnvironment.getApplication();
        dao = DaoManager.getInstance(app);
        // The spec list is fetched synchronously with execute() and written to the database before
        // any screen opens, because both spec() and the screen look specs up there.
        dao.setIdphotoData(TestApp.api(ApiAskService.class).idphotoLists().execute().body().getData());
    }

    /** A photo as a camera gives it: a dark figure before a light wall, as JPEG. */
    static byte[] photo() {
        // 120×160 canvas. The background is light grey, the head is a dark circle centred at
        // (60,60) with radius 25, and the shoulders are a dark rectangle from x 25 to 95 and from
        // y 95 down to the bottom edge. It is compressed as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFFEEEEEE);
        Paint p = new Paint();
        p.setColor(0xFF333333);
        c.drawCircle(60, 60, 25, p);
        c.drawRect(25, 95, 95, 160, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File write(String path, byte[] bytes) throws IOException {
        File f = new File(path);
        // Creates any missing parent folders, so a path under a fresh app directory can be
        // written. Files.write replaces an existing file's contents.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The result PictureSelector returns for one picked photo. */
    static Intent album(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        // A one-item list wrapped as PictureSelector's result intent. The path may be a plain file
        // path or a content URI; the album test uses both.
        return PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
    }

    private Idphoto spec(String name) {
        // The keyword query returns every spec whose name contains the given name, so only an
        // exact match is accepted. If none matches, the test fails with the name as the message.
        for (Idphoto i : dao.getIdphotoLists(false, name)) {
            if (i.getName().equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /** As the home list starts it: the spec's id and name. */
    private photoInfoActivity open(String name) {
        Intent intent = new Intent(app, photoInfoActivity.class)
                .putExtra("id", spec(name).getId()).putExtra("name", name);
        screens.add(Robolectric.buildActivity(photoInfoActivity.class, intent).setup());
        // Returns the activity of the controller just added, which setup() has already taken to
        // the resumed state.
        return screens.get(screens.size() - 1).get();
    }

    /** The banner keeps posting frames while its screen lives; they must not reach the next test. */
    @After
    public void tearDown() {
        for (ActivityController<photoInfoActivity> screen : screens) screen.destroy();
    }

    /** The texts of these views, joined by "|". */
    private static String texts(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        // A separator goes before every text except the first, so three views give "a|b|c".
        for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return sb.toString();
    }

    /** The e-photo and typesetting support icons. */
    private static int[] icons(Activity a) {
        // Uses Robolectric's drawable shadow to read which resource each ImageView's drawable was
        // created from. The first entry is for e-photo support, the second for typesetting.
        return new int[]{shadowOf(((ImageView) a.findViewById(R.id.ePhoto)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) a.findViewById(R.id.ivTypesetting)).getDrawable()).getCreatedFromResId()};
    }

    private static int[] swatches(LinearLayout bgs) {
        // Lets 100 ms of posted work run so the swatches are laid out before drawing. Each swatch
        // must have a nonzero size by then, or createBitmap throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] colors = new int[bgs.getChildCount()];
        for (int i = 0; i < colors.length; i++) {
            View v = bgs.getChildAt(i);
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            // Samples the centre pixel, away from the view's edges, as the colour of that swatch.
            colors[i] = b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
        }
        return colors;
    }

    private static Intent next(Activity a, Class<?> screen) {
        // Pops the next started intent and checks its target class. If nothing was started, the
        // intent is null and getComponent throws.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void detailsWithFetchedColoursAndStrategiesThenLaterVisitsReadStorage() throws InterruptedException {
        photoInfoActivity a = open("一寸");
        // The expected values are the screen title, info title, size in mm, size in pixels,
        // resolution and file-size rule of the spec, in that order.
        assertEquals("一寸|一寸|25×35mm|295×413px|300dpi|无要求", texts(a, R.id.tvTitle, R.id.infoTitle,
                R.id.inchTitleDetail, R.id.pxTitleDetail, R.id.rpTitleDetail, R.id.tvFileSize));
        int yes = R.mipmap.icon_yes_support;
        assertArrayEquals(new int[]{yes, yes}, icons(a));

        // No colours stored: fetched, stored, then the spec's swatches in its order (2,1,3).
        LinearLayout bgs = a.findViewById(R.id.llBgs);
        Banner banner = a.findViewById(R.id.bannerStrategy);
        // Colours and strategies arrive asynchronously. The wait ends once three swatches exist
        // and the banner has an adapter.
        TestApp.waitUntil(() -> bgs.getChildCount() == 3 && banner.getAdapter() != null);
        // All five colours from the reply are stored, even though this spec shows only three of
        // them.
        assertEquals(5, dao.getIdphotoColorLists(null).size());
        // Each int is the ARGB centre pixel: opaque white, then #438EDB, then opaque red.
        assertArrayEquals(new int[]{0xFFFFFFFF, 0xFF438EDB, 0xFFFF0000}, swatches(bgs));
        // No strategies stored: fetched, the whole reply stored, shown on the banner.
        assertEquals(3, banner.getRealCount());
        assertEquals("光线均匀", ((StrategyBean) banner.getAdapter().getData(0)).getTitle());
        // Reads the stored strategy JSON from preferences and parses it with Gson, showing that
        // the reply's whole list of three was kept.
        IdphotoStrategyBean stored = new Gson().fromJson(SharedUtils.getStrategy(app), IdphotoStrategyBean.class);
        assertEquals(3, stored.getData().size());

        // A later visit (a new screen, another spec) shows what storage holds and asks for nothing.
        stored.setData(stored.getData().subList(1, 2));
        String json = new Gson().toJson(stored);
        SharedUtils.setStrategy(app, json);
        photoInfoActivity b = open("身份证");
        Banner banner2 = b.findViewById(R.id.bannerStrategy);
        assertEquals(1, banner2.getRealCount());
        // For this spec, e-photo is supported and typesetting is not, and it has a single white
        // background.
        assertArrayEquals(new int[]{yes, R.mipmap.icon_no_support}, icons(b));
        assertArrayEquals(new int[]{0xFFFFFFFF}, swatches(b.findViewById(R.id.llBgs)));
        // Gives any unexpected request time to come back. Idling would then deliver the reply, so
        // the unchanged count and JSON show that no request was made.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle(); // a reply, had one been asked for
        assertEquals(1, banner2.getRealCount());
        assertEquals(json, SharedUtils.getStrategy(app));
    }

    @Test
    public void cameraEntryAsksThenItsPhotoGoesToDetection() throws IOException {
        photoInfoActivity a = open("一寸");
        // Tapping the camera entry asks for the CAMERA permission.
        a.findViewById(R.id.rlAlbumCamera).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        // Robolectric records the permission request as a started-for-result intent with the same
        // code. Popping it here leaves the camera intent next in the queue.
        assertEquals(ask.requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // The grant is delivered by hand, because Robolectric does not answer permission requests
        // itself.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(idPhotoCustomCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals("一寸", camera.intent.getStringExtra("name"));

        byte[] bytes = photo();
        File shot = write(BaseApplication.AppPath + "/camera/IMG_1.jpeg", bytes);
        // The camera's result carries the shot's file path under cameraPath.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("cameraPath", shot.getPath()));
        Intent scan = next(a, DetectionScanActivity.class);
        assertEquals((long) spec("一寸").getId(), scan.getLongExtra("id", 0));
        File photo = new File(scan.getStringExtra("photoPath"));
        // Detection gets a copy with identical bytes, and the camera's own file is deleted.
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        assertFalse(shot.exists());

        // The camera's file is gone: the toast, and no detection.
        shadowOf(a).clearNextStartedActivities();
        // The same result is sent again, now pointing at the deleted shot.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("cameraPath", shot.getPath()));
        assertEquals("照片已损坏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void albumPickIsCopiedToDetection() throws IOException {
        // Storage permissions are granted up front, so the album opens without a permission round
        // trip.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        photoInfoActivity a = open("一寸");
        a.findViewById(R.id.rlAlbumSelect).performClick();
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), album.intent.getComponent().getClassName());
        // The picker's intent must resolve to an activity that the manifest declares.
        assertNotNull(app.getPackageManager().resolveActivity(album.intent, 0));

        // From Android Q the album hands back media-store URIs; the media store knows the file.
        byte[] bytes = photo();
        File picked = write(app.getExternalFilesDir(null) + "/DCIM/pick.jpeg", bytes);
        // A provider registered for the media authority answers every query with one row: the
        // picked file's path in the single requested column. That is how the screen turns the
        // content URI into a readable file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] cols, String s, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(cols);
                c.addRow(new Object[]{picked.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] args) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
        });
        // The result carries a media-store URI rather than a file path.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, album("content://media/external/images/media/7"));
        Intent scan = next(a, DetectionScanActivity.class);
        assertEquals((long) spec("一寸").getId(), scan.getLongExtra("id", 0));
        assertArrayEquals(bytes, Files.readAllBytes(new File(scan.getStringExtra("photoPath")).toPath()));
        // An album pick is copied, not moved, so the original file stays.
        assertTrue(picked.exists());

        // A picked file that is gone: the toast, and no detection.
        shadowOf(a).clearNextStartedActivities();
        // This time a plain file path is sent, naming a file that was never written.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, album(picked.getParent() + "/gone.jpeg"));
        assertEquals("照片已损坏！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
