/*
 * Runs the capture screen end to end with Robolectric's camera shadow. The test fires the preview
 * surface's callbacks itself, presses the shutter, and plays the device's part by handing a JPEG
 * to the callback that takePicture left on the camera. The activity then crops the picture to its
 * frame, writes it to the imagePath extra and finishes with RESULT_OK.
 */
package com.lorlefen.andrd.bizcard.camera;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorlefen.andrd.bizcard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityCaptureTest {

    /**
     * A fresh folder for each test receives the saved image.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesTheFramedPictureToImagePathAndReturnsOk() throws Exception {
        // without auto focus the shutter takes a picture, which is cropped to the frame
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preferences_auto_focus", false).commit();
        File image = new File(folder.getRoot(), "capture.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCapture.class)
                .putExtra("imagePath", image.getPath());
        ActivityCapture activity = Robolectric.buildActivity(ActivityCapture.class, intent).setup().get();

        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric's fake holder does not report a surface by itself, so each registered
        // callback is told here; this is what opens the camera and starts the preview asserted
        // below.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is reached through private fields by name, so renaming cameraManager or
        // camera breaks this test.
        CameraManager manager = ReflectionHelpers.getField(activity, "cameraManager");
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        activity.findViewById(R.id.shutter_button).performClick();
        // ShadowCamera keeps the JPEG callback of takePicture; the test plays the device's part
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        // An 800x600 white JPEG at quality 90 is passed as the captured picture.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        jpegCallback.onPictureTaken(jpeg.toByteArray(), camera);

        // Saving does not finish within the click, so waitFor polls until the activity is
        // finishing.
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the 640x480 preview's frame, (64,60)-(576,420), scaled to the 800x600 picture
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        // The frame is 576-64 = 512 of 640 preview pixels wide and 420-60 = 360 of 480 high.
        // Scaled by 800/640 = 1.25 that gives 640, and by 600/480 = 1.25 it gives 450.
        assertEquals(640, saved.getWidth());
        assertEquals(450, saved.getHeight());
    }
}
