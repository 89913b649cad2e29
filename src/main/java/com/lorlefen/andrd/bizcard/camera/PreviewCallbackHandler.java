package com.lorlefen.andrd.bizcard.camera;

import android.graphics.Point;
import android.hardware.Camera;

import com.lorlefen.andrd.bizcard.util.Log;

/**
 * This preview-frame callback class will be where to hook the cropping/
 * compression and other file processing tasks.
 */
final class PreviewCallbackHandler implements Camera.PreviewCallback {

  static final String TAG = PreviewCallbackHandler.class.getSimpleName();

  final CameraManager cameraManager;
  private final CameraConfiguration configManager;
  
  /**
   * Hooks the callback handler to the camera manager.
   */
  PreviewCallbackHandler(CameraManager cameraManager, CameraConfiguration configManager) {
    this.cameraManager = cameraManager;
    this.configManager = configManager;
  }
    
  /**
   * @Description This is called by camera when a preview frame is present
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // The framed part is saved on a background task. With no preview size yet, it is only logged
    // and dropped.
    Point cameraResolution = configManager.getCameraResolution();
    if (cameraResolution != null) {
      new SavePreviewFrameTask( this, data, cameraResolution ).execute(new Void[0]); //** compress to storage
    } else {
      Log.d(TAG, "Got preview callback, but no resolution available");
    }
  }
  
  public void handlePictureTaken( byte[] data, Camera camera ) {
    // Needs both the picture and preview sizes, otherwise the JPEG is dropped. The picture size
    // goes to the task's pictureResolution parameter.
    Point cameraResolution = configManager.getCameraResolution();
    Point pictureResolution = configManager.getPictureResolution();
    if ( cameraResolution != null  && pictureResolution != null ) { 
      new SaveCroppedImageTask( this, pictureResolution, cameraResolution, data ).execute(new Void[0]); //** crop to storage
    } else {
      Log.d(TAG, "Got preview callback, but no resolution available");
    }
  }
}
