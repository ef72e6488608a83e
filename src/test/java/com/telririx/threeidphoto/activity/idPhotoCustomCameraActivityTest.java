/*
 * Tests the custom camera screen on Robolectric's shadow cameras: flash and facing toggles, taking
 * a picture, picking from the album and closing. setUp grants the permissions and registers a back
 * camera (id 0) and a front camera (id 1); open starts the screen with a title. device reads the
 * CameraView's camera object by reflection, so the tests can wait on its preview state, flash
 * parameter and stored JPEG callback. handedBack checks that the screen finished with RESULT_OK
 * and returns the bytes of the file its "cameraPath" result extra names.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The custom camera as spec info opens it. The camera device is Robolectric's: a back and
 * a front camera (android.hardware.Camera shadows), a preview surface the test reports, and a
 * JPEG the test delivers to the callback CameraView hands the camera (Robolectric's camera
 * doesn't deliver pictures for takePicture with four callbacks).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class idPhotoCustomCameraActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestApp.server();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screen can open the camera and read files without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Id 0 is registered as back-facing and id 1 as front-facing; each also gets a QUALITY_LOW
        // camcorder profile.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_LOW,
                    ShadowCamcorderProfile.createProfile(30, 0, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
    }

    private idPhotoCustomCameraActivity open() {
        Intent intent = new Intent(app, idPhotoCustomCameraActivity.class).putExtra("name", "一寸");
        idPhotoCustomCameraActivity a = Robolectric.buildActivity(idPhotoCustomCameraActivity.class, intent).setup().get();
        assertEquals("一寸", ((TextView) a.findViewById(R.id.tvCameraTitle)).getText().toString());
        return a;
    }

    private static Camera device(CameraView view) {
        // Reads the private engine field and then its camera field; the result is null until a
        // camera is opened, which previewing allows for.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mCameraEngine"), "mCamera");
    }

    private static boolean previewing(CameraView view) {
        Camera c = device(view);
        return c != null && shadowOf(c).isPreviewing();
    }

    private static SurfaceView surface(View v) {
        // Depth-first: returns the first SurfaceView in child order, or null.
        if (v instanceof SurfaceView) return (SurfaceView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SurfaceView s = surface(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    private static int flashIcon(Activity a) {
        // The resource id the flash button's current icon was created from, so the icon can be
        // compared with a mipmap id.
        return shadowOf(((ImageButton) a.findViewById(R.id.ibtnFlash)).getDrawable()).getCreatedFromResId();
    }

    private static byte[] handedBack(Activity a) throws IOException {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return Files.readAllBytes(new File(shadowOf(a).getResultIntent().getStringExtra("cameraPath")).toPath());
    }

    @Test
    public void togglesThenTheTakenPictureIsHandedBack() throws IOException {
        idPhotoCustomCameraActivity a = open();
        CameraView view = a.findViewById(R.id.camera);
        TestApp.waitUntil(view::isOpened);
        // The camera preview starts only once its surface reports a size, so the test emits one at
        // 480x640.
        Shadow.<ShadowSurfaceView>extract(surface(view)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
        TestApp.waitUntil(() -> previewing(view));

        // Each tap switches the flash: the first sets "on" and its icon, the second back to "off".
        a.findViewById(R.id.ibtnFlash).performClick();
        TestApp.waitUntil(() -> "on".equals(device(view).getParameters().getFlashMode()));
        assertEquals(Flash.ON, view.getFlash());
        assertEquals(R.mipmap.icon_flash_on, flashIcon(a));
        a.findViewById(R.id.ibtnFlash).performClick();
        TestApp.waitUntil(() -> "off".equals(device(view).getParameters().getFlashMode()));
        assertEquals(R.mipmap.icon_flash_off, flashIcon(a));

        a.findViewById(R.id.ivSwitch).performClick();
        assertEquals(Facing.FRONT, view.getFacing());
        // Id 1, the front camera from setUp, must be the one opened and previewing.
        TestApp.waitUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1 && previewing(view));

        a.findViewById(R.id.ivCamera).performClick();
        // The shutter's JPEG callback is read from the camera object by reflection once it is
        // stored, then called with test bytes.
        TestApp.waitUntil(() -> ReflectionHelpers.getField(device(view), "mJpegCallback") != null);
        Camera.PictureCallback jpeg = ReflectionHelpers.getField(device(view), "mJpegCallback");
        byte[] shot = photoInfoActivityTest.photo();
        jpeg.onPictureTaken(shot, device(view));
        TestApp.waitUntil(a::isFinishing);
        // The file handed back holds exactly the bytes delivered, unchanged.
        assertArrayEquals(shot, handedBack(a));
    }

    @Test
    public void albumPickIsHandedBackAndCloseReturnsNothing() throws IOException {
        idPhotoCustomCameraActivity a = open();
        a.findViewById(R.id.ivAlbum).performClick();
        // The album is a PictureSelectorActivity started for a result.
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), album.intent.getComponent().getClassName());

        // A picked file that is gone: the toast, and the camera stays.
        byte[] bytes = photoInfoActivityTest.photo();
        File picked = photoInfoActivityTest.write(app.getExternalFilesDir(null) + "/DCIM/pick.jpeg", bytes);
        // The result names a file that was never written, so the screen shows the toast and stays
        // open.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, photoInfoActivityTest.album(picked.getParent() + "/gone.jpeg"));
        assertEquals("选择照片已损坏！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, photoInfoActivityTest.album(picked.getPath()));
        assertArrayEquals(bytes, handedBack(a));
        // The picked file is still there after being handed back.
        assertTrue(picked.exists());

        idPhotoCustomCameraActivity b = open();
        b.findViewById(R.id.ibtnClose).performClick();
        assertTrue(b.isFinishing());
        // Closing returns RESULT_CANCELED, with no file.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}
