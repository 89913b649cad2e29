/*
 * Saves one preview frame in the background. The constructor takes the raw frame and the preview
 * size, and onPreExecute shows a saving message. doInBackground compresses the framed region to a
 * JPEG at the activity's image path. onPostExecute passes the success flag to the activity, which
 * finishes. All activity access goes through handler.cameraManager.getActivity().
 */
package com.lorlefen.andrd.bizcard.camera;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

//************************
//*    Asynchronous Tasks    *    ==>> COMPRESS PICTURE <<==
//***********************

class SavePreviewFrameTask extends AsyncTask {
  /**
   * Reached for cameraManager and its activity; PreviewCallbackHandler.TAG is used for the log
   * lines.
   */
  final PreviewCallbackHandler handler;
  private final byte[] data;
  private final Point resolution;

  SavePreviewFrameTask( PreviewCallbackHandler handler, byte[] data, Point resolution ) {
    this.handler = handler;
    this.data = data;
    this.resolution = resolution;
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    return saveImage((Void[])params);
  }
  @Override
  protected void onPostExecute(Object resultObj) {
    // saveImage returns true or false on every path, so the cast never sees null.
    notifyResult((Boolean)resultObj);
  }
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // onPreExecute runs on the UI thread, so the status view can be changed here.
    TextView status = (TextView)handler.cameraManager.getActivity().findViewById( R.id.status_view_top );
    status.setVisibility(View.VISIBLE);
    status.setText(R.string.imgSavingMsg);
  }


  /**
   * data is read as NV21 at the preview size, and only the framing rect in preview coordinates is
   * compressed. Any failure is caught and reported as false.
   */
  protected Boolean saveImage(Void... unused) {
    // High-quality (100) JPEG of the framed part of the preview, written straight to the file
    FileOutputStream fileOutStr = null;
    try {
      String absPath = handler.cameraManager.getActivity().getImagePath();
      // data must hold a whole NV21 frame of resolution.x by resolution.y; for example 1280x720
      // needs 1280*720*3/2 = 1,382,400 bytes. The null strides let YuvImage derive them from the
      // width.
      YuvImage yuv = new YuvImage(data, ImageFormat.NV21, resolution.x, resolution.y, null);
          
      // The rect must lie within resolution, since it is given in preview coordinates;
      // compressToJpeg writes only those pixels.
      final Rect framingRectInPreview = handler.cameraManager.getFramingRectInPreview();
      // Creates or truncates the file at the path from the "imagePath" extra.
      fileOutStr = new FileOutputStream(absPath);
      yuv.compressToJpeg( framingRectInPreview, 100, fileOutStr );
       
      // true only after compression finishes; the stream is still closed in finally.
      return true;
    } catch (Throwable e) {
      // Throwable is caught, so even an Error such as running out of memory ends in false instead
      // of escaping the background thread.
      Log.e(PreviewCallbackHandler.TAG, "error saving bitmap", e);
    } finally {
      if (fileOutStr != null) {
        try {
          fileOutStr.close();
        } catch (IOException e2) {
          Log.e(PreviewCallbackHandler.TAG, "error closing file", e2);
        }
      }
    }
    return false;
  }

  protected void notifyResult(Boolean saveSuccess) {
    // Runs from onPostExecute on the UI thread, and the result is passed to finishWithResult
    // whether true or false.
    super.onPostExecute(saveSuccess);
    // finishWithResult maps true to RESULT_OK and false to RESULT_CANCELED, then finishes the
    // activity.
    handler.cameraManager.getActivity().finishWithResult(saveSuccess);
  }
  
  
}
