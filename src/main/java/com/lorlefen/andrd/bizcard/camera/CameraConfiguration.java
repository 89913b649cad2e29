/*
 * Picks and applies camera settings for the capture screen. initFromCameraParameters must run
 * first: it fixes a landscape screen size, picks the preview size closest in shape to the screen,
 * then a larger picture size close in shape to that preview, and keeps all three in fields.
 * setDesiredCameraParameters later pushes those sizes, a focus mode and JPEG format to the camera,
 * and setTorch flips the flash; both choose option strings through findSettableValue. The two size
 * searches sort the device's lists with the area comparators before scanning.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.lorlefen.andrd.common.compat.ApiCompat;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A class which deals with reading, parsing, and setting the camera parameters which are used to
 * configure the camera hardware.
 */
final class CameraConfiguration {

  private static final String TAG = "CameraConfiguration";

  /**
   * Inclusive pixel-count bounds, width times height, for preview candidates; sizes outside them
   * are skipped before any aspect-ratio test.
   */
  private static final int CAM_PREVIEW_MIN_PIXELS = 150400;
  private static final int CAM_PREVIEW_MAX_PIXELS = 921600;
  /**
   * Inclusive bounds for picture candidates; a picture must also hold more pixels than the chosen
   * preview to be kept.
   */
  private static final int CAM_PICTURE_MIN_PIXELS = 150400;
  private static final int CAM_PICTURE_MAX_PIXELS = 2073600;

  private final ActivityCapture activity;
  /**
   * Set together by initFromCameraParameters and null until then, which is why the preview and
   * picture callers check for null before use.
   */
  private Point screenResolution, cameraResolution, pictureResolution;

  CameraConfiguration(ActivityCapture activity) {
    this.activity = activity;
  }

  /**
   * Reads, one time, values from the camera that are needed by the app.
   */
  void initFromCameraParameters(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();
    WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    Display display = manager.getDefaultDisplay();
    // Swapping below makes x the longer side, so a 720x1280 display is stored as 1280x720; equal
    // sides are left as they are.
    int width = display.getWidth();
    int height = display.getHeight();

    // If it's not landscape, assume it's mistaken and reverse them:
    if (width < height) {
      Log.i(TAG, "Display reports portrait orientation; assuming this is incorrect");
      int temp = width;
      width = height;
      height = temp;
    }

    screenResolution = new Point(width, height);
    Log.i(TAG, "Screen resolution: " + screenResolution);
    // The picture search is driven by the preview chosen here, so these two calls must stay in
    // this order.
    cameraResolution = findBestPreviewSize(parameters, screenResolution);
    Log.i(TAG, "Camera resolution: " + cameraResolution);
    pictureResolution = findBestPictureSize(parameters, cameraResolution);
    Log.i(TAG, "Picture resolution: " + pictureResolution);
  }

  /**
   * Needs initFromCameraParameters to have run, since the preview and picture sizes are read from
   * its fields. A RuntimeException from setParameters propagates; CameraManager.openDriver catches
   * it, restores the saved parameters and calls again with safeMode true.
   */
  void setDesiredCameraParameters(Camera camera, boolean safeMode) {
    Camera.Parameters parameters = camera.getParameters();
    
    if (parameters == null) {
      Log.w(TAG, "Device error: no camera parameters are available. Proceeding without configuration.");
      return;
    }

    Log.i(TAG, "Initial camera parameters: " + parameters.flatten());

    if (safeMode) {
      Log.w(TAG, "In camera config safe mode -- most settings will not be honored");
    }

    activity.setupFlashButton();
    

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    // Stays null when preferences_auto_focus is off, which in safe mode leaves the camera's focus
    // mode untouched.
    String focusMode = null;
    // Safe mode, or the "preferences_enable_continuous_autofocus" preference left off, limits the
    // choice to FOCUS_MODE_AUTO. Otherwise continuous picture is tried first, then auto.
    if (prefs.getBoolean("preferences_auto_focus", true)) {
      if (safeMode || !prefs.getBoolean("preferences_enable_continuous_autofocus", false)) {
        focusMode = findSettableValue(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO);
      } else {
        focusMode = findSettableValue(parameters.getSupportedFocusModes(),
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
            Camera.Parameters.FOCUS_MODE_AUTO);
      }
    }
    // Maybe selected auto-focus but not available, so fall through here:
    if (!safeMode && focusMode == null) {
      // Outside safe mode, missing or disabled auto focus falls back to macro, then extended depth
      // of field; if neither is supported the mode is left as it was.
      focusMode = findSettableValue(parameters.getSupportedFocusModes(),
          Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF);
    }
    if (focusMode != null) {
      parameters.setFocusMode(focusMode);
    }
    
    // Both sizes come from initFromCameraParameters and are applied even in safe mode.
    parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
    parameters.setPictureSize(pictureResolution.x, pictureResolution.y);
    parameters.setPictureFormat(ImageFormat.JPEG);

    // Auto-exposure lock is cleared only when ApiCompat.supportsAutoExposureLock returns true and
    // the camera reports lock support; otherwise it is not touched.
    if  ( ApiCompat.supportsAutoExposureLock() && 
          parameters.isAutoExposureLockSupported() ) {
      parameters.setAutoExposureLock(false);
    }
    // All the changes above take effect only here, in one setParameters call.
    camera.setParameters(parameters);
  }

  Point getScreenResolution() {
    return screenResolution;
  }

  Point getCameraResolution() {
    return cameraResolution;
  }

  Point getPictureResolution() {
    return pictureResolution;
  }

  /**
   * Toggles the light: a current flash mode of torch or on, in any case, counts as lit, and
   * anything else or null counts as dark. Turning on prefers torch, then on; turning off asks for
   * off. If the device supports none of the wanted modes the flash mode is kept, yet the
   * parameters are still written back.
   */
  void setTorch(Camera camera) {
    Camera.Parameters parameters = camera.getParameters();      

    boolean currentSetting; 
    String flashMode = parameters.getFlashMode();
    if ( flashMode == null ||
         !(flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH) ||
           flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)
           ) ) {
      currentSetting = false;
    } else {
      currentSetting = true;
    }
    
    boolean newSetting = !currentSetting;

    String newFlashMode = null;
    if (newSetting) {
      newFlashMode = findSettableValue(parameters.getSupportedFlashModes(),
          Camera.Parameters.FLASH_MODE_TORCH,
          Camera.Parameters.FLASH_MODE_ON);
    } else {
      newFlashMode = findSettableValue(parameters.getSupportedFlashModes(),
          Camera.Parameters.FLASH_MODE_OFF);
    }
    
    if (newFlashMode != null) {
      parameters.setFlashMode(newFlashMode);
    }

    camera.setParameters(parameters);
  }

  /**
   * Returns the first size, largest first, that equals the screen once portrait sizes are turned
   * landscape; otherwise the in-bounds size with the nearest aspect ratio, ties going to the
   * larger size because the test is strict. Example: screen 1280x800 (1.6) against 1280x720 (1.78,
   * diff 0.18) and 800x480 (1.67, diff 0.07) picks 800x480.
   */
  private Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
    
    Point bestSize = null;
    List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
    if (rawSupportedSizes != null) {
      // =====  SORT THE LIST  =====
      List<Camera.Size> supportedPreviewSizes = 
        new ArrayList<Camera.Size>(rawSupportedSizes);
      // Sorting a copy leaves the list from the parameters unchanged; the largest-first order
      // decides both the exact-match return and ties.
      Collections.sort(supportedPreviewSizes, new SizeDescendingComparator(this));
      
      StringBuilder previewSizesString = new StringBuilder();
      for (Camera.Size size : supportedPreviewSizes) {
        previewSizesString.append(size.width).append('x').append(size.height).append(' ');
      }
      Log.i(TAG, "Supported preview sizes: " + previewSizesString);

      // =====  SELECT THE LIST-ITEM  =====
      bestSize = null;
      float screenAspectRatio = (float) screenResolution.x / (float) screenResolution.y;
      float minDiff = Float.POSITIVE_INFINITY;
      
      //** This loop will pick the preview/Camera resolutions closest to the screen w/h ratio
      for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
        int realWidth = supportedPreviewSize.width;
        int realHeight = supportedPreviewSize.height;
        int pixels = realWidth * realHeight;
        // pixel count requirements
        if (pixels < CAM_PREVIEW_MIN_PIXELS || pixels > CAM_PREVIEW_MAX_PIXELS) 
          continue;

        // Shapes are compared in landscape form only; the returned point keeps the device's
        // unflipped width and height.
        boolean isCandidatePortrait = realWidth < realHeight;
        int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
        int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
        
        // =====  EXACT SIZE MATCH?  =====
        if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
          Point exactPoint = new Point(realWidth, realHeight);
          Log.i(TAG, "Found preview size exactly matching screen size: " + exactPoint);
          return exactPoint;
        }

        //  =====  KEEP ITERATING TO FIND SMALLEST w/h RATIO DIFF?  =====
        float aspectRatio = maybeFlippedWidth/(float)maybeFlippedHeight ;
        float diff = Math.abs(aspectRatio  - screenAspectRatio);
        if (diff < minDiff) {
          bestSize = new Point(realWidth, realHeight);
          //** keep track of this for the next iteration
          minDiff = diff;
        }
      } // OUT:  for size
      // Every size fell outside the pixel bounds, so the camera's current preview size is used.
      if (bestSize == null) {
        Camera.Size defaultSize = parameters.getPreviewSize();
        bestSize = new Point(defaultSize.width, defaultSize.height);
        Log.i(TAG, "No suitable preview sizes, using default: " + bestSize);
      }
    } else {
      Log.w(TAG, "Device returned no supported preview sizes; using default");
      Camera.Size defaultSize = parameters.getPreviewSize();
      bestSize = new Point(defaultSize.width, defaultSize.height);
      return bestSize;
    }

    // =====  LOG RESULTING SIZE  =====
    Log.i(TAG, "Found best approximate preview size: " + bestSize);
    return bestSize;
  }

  /**
   * Keeps in-bounds sizes with more pixels than the preview whose landscape aspect-ratio
   * difference, times 100 and rounded, is below 20, keyed by that number. Example: preview
   * 1280x720 (1.778) with 1920x1080 gives key 0, while 1600x1200 (1.333) gives 44 and is dropped.
   */
  private Point findBestPictureSize(Camera.Parameters parameters, Point cameraResolution) {
    
    Point bestSize = null;
    List<Camera.Size> rawSupportedSizes = parameters.getSupportedPictureSizes();
    if (rawSupportedSizes != null) {
      // =====  SORT THE LIST  =====
      List<Camera.Size> supportedPictureSizes = 
        new ArrayList<Camera.Size>(rawSupportedSizes);
      Collections.sort(supportedPictureSizes, new SizeAscendingComparator(this));
      
      StringBuilder pictureSizesString = new StringBuilder();
      for (Camera.Size size : supportedPictureSizes) {
        pictureSizesString.append(size.width).append('x').append(size.height).append(' ');
      }
      Log.i(TAG, "Supported picture sizes: " + pictureSizesString);

      // =====  SELECT THE LIST-ITEM  =====
      bestSize = null;
      float previewAspectRatio = (float) cameraResolution.x / (float) cameraResolution.y;
      
      // A TreeMap keeps keys ascending, so its first entry is the closest ratio; with the list
      // sorted smallest first, a later, larger size with an equal key replaces the earlier one.
      Map<Integer, Camera.Size> sizesByAspectRatio = new TreeMap<Integer, Camera.Size>();
      for ( Camera.Size supportedPictureSize : supportedPictureSizes ) {
        int realWidth = supportedPictureSize.width;
        int realHeight = supportedPictureSize.height;
        int pixels = realWidth * realHeight;
        // pixel count requirements
        if ( pixels < CAM_PICTURE_MIN_PIXELS ) 
          continue;
        
        if ( pixels > CAM_PICTURE_MAX_PIXELS )
          continue;
        
        // only pictures larger than the preview are considered
        if (pixels > cameraResolution.x*cameraResolution.y)
        
        {
          
          boolean isCandidatePortrait = realWidth < realHeight;
          int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
          int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
          
          float aspectRatio = maybeFlippedWidth/(float)maybeFlippedHeight ;
  
          //  =====  KEEP ITERATING TO FIND SMALLEST w/h RATIO DIFF?  =====
          int aspectRatioPct = Math.round((Math.abs(aspectRatio - previewAspectRatio) * 100));
          if ( aspectRatioPct < 20 ) {
            sizesByAspectRatio.put(aspectRatioPct, supportedPictureSize);
            Log.w(TAG, "resolution : " + maybeFlippedWidth + "x" + maybeFlippedHeight + " previewAspectRatio: " + previewAspectRatio + " aspectRatio: " + aspectRatio);
          }
        }
      } // OUT:  for size
      for (Map.Entry<Integer, Camera.Size> entry : sizesByAspectRatio.entrySet()) {
        bestSize = new Point(entry.getValue().width, entry.getValue().height);
        break;
      }
      // No size passed, so a copy of the preview size becomes the picture size.
      if (bestSize == null) {
        bestSize = new Point(cameraResolution);
        Log.i(TAG, "No suitable picture sizes, using default previewSize: " + bestSize);
      }
    } else {
      Log.w(TAG, "Device returned no supported picture sizes; using preview size");
      bestSize = new Point(cameraResolution);
      return bestSize;
    }

    // =====  LOG RESULTING SIZE  =====
    Log.i(TAG, "Found best approximate picture size: " + bestSize);
    return bestSize;
  }

  /**
   * Returns the first desired value, in argument order, that the supported collection contains, so
   * callers list their choices from most to least wanted; null when the collection is null or
   * nothing matches.
   */
  private static String findSettableValue(Collection<String> supportedValues,
                                          String... desiredValues) {
    
    // =====  LOG SUPPORT LIST  =====
    Log.i(TAG, "Supported values: " + supportedValues);
    
    String result = null;
    if (supportedValues != null) {
      for (String desiredValue : desiredValues) {
        if (supportedValues.contains(desiredValue)) {
          result = desiredValue;
          break;
        }
      }
    }

    // =====  LOG RESULTING VALUE  =====
    Log.i(TAG, "Settable value: " + result);
    return result;
  }

}
