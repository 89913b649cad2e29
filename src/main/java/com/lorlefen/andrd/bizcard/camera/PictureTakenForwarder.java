/*
 * Passes a taken picture's JPEG bytes to the manager's PreviewCallbackHandler.handlePictureTaken,
 * where cropping and saving start.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.hardware.Camera;

class PictureTakenForwarder implements Camera.PictureCallback {
  final CameraManager cameraManager;

  PictureTakenForwarder(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    cameraManager.previewCallback.handlePictureTaken(data, camera);
  }
}
