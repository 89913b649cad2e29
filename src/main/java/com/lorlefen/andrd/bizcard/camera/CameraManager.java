package com.lorlefen.andrd.bizcard.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.lorlefen.andrd.bizcard.util.Log;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 */
public final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();

  private final ActivityCapture activity;
  private final CameraConfiguration configManager;

  private AutoFocusManager autoFocusManager;
  final PreviewCallbackHandler previewCallback;
  
  /**
   * Preview and picture frame are stored here.
   */
  private Rect framingRect;
  private Rect framingRectInPreview;
  /**
   * Dimensions that can be set manually to change the size of the preview and
   * the picture.
   */
  private int requestedFramingRectWidth;
  private int requestedFramingRectHeight;

  private Camera camera;
  private boolean initialized;
  private boolean previewing;

  /**
   * Creates the manager for the given activity.
   */
  public CameraManager(ActivityCapture activity) {
    this.activity = activity;
    this.configManager = new CameraConfiguration(activity);
    previewCallback = new PreviewCallbackHandler(this, configManager);
  }
  
  /**
   * @return ActivityCapture
   * Convenience getter for activity
   */
  ActivityCapture getActivity() {
    return this.activity;
  }
  
  /**
   * Opens the camera driver and initializes the hardware parameters.
   * 
   * @param holder The surface object which the camera will draw preview frames
   *            into.
   * @throws IOException Indicates the camera driver failed to open.
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    // Reuses an already open camera. Sizes are read only on the first call, but parameters are
    // applied on every call.
    Camera theCamera = camera;
    if (theCamera == null) {
      // Camera.open returns null when there is no back-facing camera; that case becomes an
      // IOException.
      theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException();
      }
      camera = theCamera;
    }
    theCamera.setPreviewDisplay(holder);

    if (!initialized) {
      initialized = true;
      configManager.initFromCameraParameters(theCamera);
      if (requestedFramingRectWidth > 0 && requestedFramingRectHeight > 0) {
        setManualFramingRect(requestedFramingRectWidth, requestedFramingRectHeight);
        // Pending sizes are cleared so they are applied only once.
        requestedFramingRectWidth = 0;
        requestedFramingRectHeight = 0;
      }
    }

    Camera.Parameters parameters = theCamera.getParameters();
    // Saved before any change so a rejected configuration can be rolled back.
    String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
    try {
      configManager.setDesiredCameraParameters(theCamera, false);
    } catch (RuntimeException re) {
      // Reset:
      Log.w(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
      Log.i(TAG, "Resetting to saved camera params: " + parametersFlattened);
      // Restore:
      if (parametersFlattened != null) {
        parameters = theCamera.getParameters();
        parameters.unflatten(parametersFlattened);
        try {
          theCamera.setParameters(parameters);
          configManager.setDesiredCameraParameters(theCamera, true);
        } catch (RuntimeException re2) {
          // Well, darn. Give up
          Log.w(TAG, "Camera rejected even safe-mode parameters! No configuration");
        }
      }
    }

  }

  /**
   * Closes the camera driver if still in use.
   */
  public synchronized void closeDriver() {
    // initialized is not reset, so a later openDriver does not re-read sizes. The framing rects
    // are cleared so they are recomputed.
    if (camera != null) {
      camera.release();
      camera = null;
      // Clear these each time the camera is closed.
      framingRect = null;
      framingRectInPreview = null;
    }
  }

  /**
   * Tells the camera to start drawing preview frames.
   */
  public synchronized void startPreview() {
    Camera theCamera = camera;
    if (theCamera != null && !previewing) {
      theCamera.startPreview();
      previewing = true;
      // Each start creates a new AutoFocusManager; stopPreview cancels and drops it.
      autoFocusManager = new AutoFocusManager(activity, this, camera);
    }
  }
  
  /**
   * Tells the camera to stop drawing preview frames.
   */
  public synchronized void stopPreview() {
    if (autoFocusManager != null) {
      autoFocusManager.cancelAutoFocus();
      autoFocusManager = null;
    }
    if (camera != null && previewing) {
      camera.stopPreview();
      previewing = false;
    }
  }
  
  /**
   * @Description Turns the flashlight/torch on your device on/off.
   */
  public synchronized void toggleTorch() {
    Camera theCamera = camera;
    if (theCamera != null) {
      // Focus is cancelled before the flash change and restarted after it.
      if (autoFocusManager != null) {autoFocusManager.cancelAutoFocus();}
      configManager.setTorch(theCamera);
      if (autoFocusManager != null) { autoFocusManager.startAutoFocus(); }
    }
  }
  /**
   * @Description Tells camera to capture a still image 
   */
  public synchronized void captureImage() {
    Camera theCamera = camera;
    if ( theCamera != null && previewing ) {
      // With auto focus enabled, the next preview frame is saved, framed. Otherwise a JPEG is taken,
      // and if takePicture throws, the next preview frame is used instead.
      if (autoFocusManager.isAutoFocusEnabled()) {
        theCamera.setOneShotPreviewCallback(previewCallback);
      } else {
        try {
          theCamera.takePicture(null, null, null, new PictureTakenForwarder(this));
        } catch (RuntimeException re) {
          //** salvage what has been captured
          theCamera.setOneShotPreviewCallback(previewCallback);
        }
      }
    }
  }
  
  /**
   * Asks the auto-focus manager for a capture, starting the preview first if
   * there is no manager yet.
   */
  public synchronized void requestCapture() {
    if ( autoFocusManager != null ) {
      autoFocusManager.requestCapture();
    } else {
      Log.w(TAG, "Error: capture requested and auto-focus-manager is null");
      // startPreview creates a manager only when a camera is open and not yet previewing.
      startPreview();
      if ( autoFocusManager != null ) {
        autoFocusManager.requestCapture();
      } else {
        Log.w(TAG, "Error: auto-focus-manager is STILL null");
      }
    }
  }

  /**
   * Calculates the framing rect which the UI should draw to show the user
   * where to place the subject.
   * 
   * @return The rectangle to draw on screen in window coordinates.
   */
  public synchronized Rect getFramingRect() {
    if (framingRect == null) {
      if (camera == null) {
        return null;
      }
      Point screenResolution = configManager.getScreenResolution();
      if (screenResolution == null) {
        // Called early, before init even finished
        return null;
      }

      // 80% of screen width clamped to 50..800 and 75% of height clamped to 20..600, centered. For
      // example, an 800x480 screen gives 640x360 at (80,60).
      int width = screenResolution.x * 4 / 5;
      if (width < 50) {
        width = 50;
      } else if (width > 800) {
        width = 800;
      }
      int height = screenResolution.y * 3 / 4;
      if (height < 20) {
        height = 20;
      } else if (height > 600) {
        height = 600;
      }
      int leftOffset = (screenResolution.x - width) / 2;
      int topOffset = (screenResolution.y - height) / 2;
      
      framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
      Log.d(TAG, "Calculated framing rect: " + framingRect);
    }
    return framingRect;
  }

  /**
   * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
   * not UI / screen.
   * 
   * @return {@link Rect} expressing the capture area in terms of the preview size
   */
  public synchronized Rect getFramingRectInPreview() {
    if (framingRectInPreview == null) {
      Rect rect = getFramingRect();
      if (rect == null) { return null;}
      Rect convertRect = new Rect(rect);
      Point cameraResolution = configManager.getCameraResolution();
      Point screenResolution = configManager.getScreenResolution();
      if (cameraResolution == null || screenResolution == null) {
        // Called early, before init even finished
        return null;
      }
      
      // Multiplying before dividing keeps integer precision. For example, left 80 with an 800-wide
      // screen and 640-wide preview becomes 64.
      convertRect.left = convertRect.left * cameraResolution.x / screenResolution.x;
      convertRect.right = convertRect.right * cameraResolution.x / screenResolution.x;
      convertRect.top = convertRect.top * cameraResolution.y / screenResolution.y;
      convertRect.bottom = convertRect.bottom * cameraResolution.y / screenResolution.y;
      framingRectInPreview = convertRect;
    }
    return framingRectInPreview;
  }

  /**
   * Grows or shrinks the framing rectangle by the given amounts, keeping it
   * centered. Before initialization the amounts are stored for later.
   * 
   * @param width The change in width.
   * @param height The change in height.
   */
  public synchronized void setManualFramingRect(int width, int height) {
    // A change on either axis is dropped if the result would exceed the screen minus 4 or fall
    // below 50. The rect is recentered, and the preview rect is cleared for recomputation.
    // getFramingRect computes framingRect first where it is still unset; with no open camera it
    // gives null, and the amounts are stored as before initialization.
    if (initialized && getFramingRect() != null) {
      Point screenResolution = configManager.getScreenResolution();
      int measuredWidth = width;
      if ( framingRect.width()+width>screenResolution.x-4 || framingRect.width()+width<50 ) {
        measuredWidth = 0;
      }
      int measuredHeight = height;
      if ( framingRect.height()+height>screenResolution.y-4 || framingRect.height()+height<50 ) {
        measuredHeight = 0;
      }
      measuredWidth = framingRect.width()+measuredWidth;
      measuredHeight = framingRect.height()+measuredHeight;
      int leftOffset = (screenResolution.x - measuredWidth) / 2;
      int topOffset = (screenResolution.y - measuredHeight) / 2;
      framingRect = new Rect(leftOffset, topOffset, leftOffset + measuredWidth, topOffset + measuredHeight);
      framingRectInPreview = null;
    } else {
      // Replaces any earlier pending request.
      requestedFramingRectWidth = width;
      requestedFramingRectHeight = height;
    }
  }
  
}
