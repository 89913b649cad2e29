/*
 * Runs a capture screen whose camera lifetime follows the activity. onResume builds a fresh
 * CameraManager and opens it as soon as the preview surface exists, and onPause stops and closes
 * it. The surface callbacks keep hasSurface up to date, so each resume opens the camera once:
 * either at once, or later from surfaceCreated. A shutter click hands the capture to the
 * CameraManager, and the outcome comes back through finishWithResult.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.IOException;

/**
 * The app's own camera: shows the preview, captures the framed card with the shutter, saves it to
 * the path in the "imagePath" extra and returns RESULT_OK, or RESULT_CANCELED when that failed.
 */
public class ActivityCapture extends Activity implements SurfaceHolder.Callback, ShutterButtonListener,
    View.OnClickListener {

  private static final String TAG = ActivityCapture.class.getSimpleName();

  private CameraManager cameraManager;
  /**
   * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether the
   * camera can be opened now or must wait for the surface callback.
   */
  private boolean hasSurface;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_capture);
    ((ShutterButton) findViewById(R.id.shutter_button)).setOnShutterButtonListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    cameraManager = new CameraManager(this);
    final SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    if (hasSurface) {
      initCamera(holder);
    } else {
      holder.addCallback(this);
    }
  }

  @Override
  protected void onPause() {
    cameraManager.stopPreview();
    cameraManager.closeDriver();
    // The callback is removed only while still waiting for a surface, so a late surfaceCreated
    // cannot call initCamera on the manager that was just closed.
    if (!hasSurface) {
      ((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
    }
    super.onPause();
  }

  private void initCamera(SurfaceHolder holder) {
    try {
      cameraManager.openDriver(holder);
      cameraManager.startPreview();
    } catch (IOException | RuntimeException e) {
      // Any failure to open or start the preview ends the activity with RESULT_CANCELED, the same
      // result as a failed save.
      Log.e(TAG, "the camera could not be opened", e);
      finishWithResult(false);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The guard keeps a repeated surfaceCreated from opening the driver a second time.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
  }

  public String getImagePath() {
    return getIntent().getStringExtra("imagePath");
  }

  /** Called while the camera is configured: the flash button toggles the torch. */
  public void setupFlashButton() {
    findViewById(R.id.flash_button).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    cameraManager.toggleTorch();
  }

  public void finishWithResult(Boolean saved) {
    setResult(saved ? RESULT_OK : RESULT_CANCELED);
    finish();
  }

  @Override
  public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
    // focusing comes with the capture request
  }

  @Override
  public void onShutterButtonClick(ShutterButton b) {
    // Disabled so further taps cannot request more captures; nothing here enables it again,
    // because the activity finishes once the frame is saved.
    b.setEnabled(false);
    cameraManager.requestCapture();
  }
}
