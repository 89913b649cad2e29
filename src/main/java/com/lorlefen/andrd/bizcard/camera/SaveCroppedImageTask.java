/*
 * Runs the still-capture save off the UI thread. onPreExecute shows a saving message;
 * doInBackground writes the JPEG bytes to the activity's image path, cuts the framing rectangle
 * out of that file and hands the region to AppUtils.saveBitmapAsPng under the same path.
 * onPostExecute passes the true or false outcome to the activity's finishWithResult. The framing
 * rectangle is in preview coordinates and is scaled to picture coordinates first.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

//************************
//*    Asynchronous Tasks    *
//***********************
class SaveCroppedImageTask extends AsyncTask {
  final PreviewCallbackHandler handler;

  private final Point pictureResolution;
  private final Point cameraResolution;
  /**
   * JPEG bytes delivered by takePicture through PreviewCallbackHandler.handlePictureTaken.
   */
  private final byte[] data;

  SaveCroppedImageTask( PreviewCallbackHandler handler, Point pictureResolution, Point cameraResolution, byte[] data ) {
    this.handler = handler;
    this.pictureResolution = pictureResolution;
    this.cameraResolution = cameraResolution;
    this.data = data;
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    return saveCroppedImage((Void[])params);
  }
  @Override
  protected void onPostExecute(Object resultObj) {
    notifyResult((Boolean)resultObj);
  }
  @Override
  protected void onPreExecute() {
    // Runs on the UI thread before the background work, so touching the view here is allowed.
    TextView status = (TextView)handler.cameraManager.getActivity().findViewById( R.id.status_view_top );
    status.setVisibility(View.VISIBLE);
    status.setText(R.string.imgSavingMsg);
  }


  protected Boolean saveCroppedImage(Void... unused) {
    FileOutputStream fileOutStr = null;
    boolean outClosed = false;
    try {
      String absPath = handler .cameraManager.getActivity().getImagePath();
      
      // A null rect, before the camera is set up, throws on the next line and ends in the catch,
      // giving false.
      final Rect framingRectInPreview = handler.cameraManager.getFramingRectInPreview();
      Point topleft = new Point(framingRectInPreview.left, framingRectInPreview.top);
      Point bottomright = new Point(framingRectInPreview.left + framingRectInPreview.width() , framingRectInPreview.height() + framingRectInPreview.top);
      float[] mappedCoordinates = new float[] { topleft.x, topleft.y, bottomright.x, bottomright.y };
      // Map the preview frame onto the picture when the picture is larger
      if (pictureResolution.x > cameraResolution.x && pictureResolution.y > cameraResolution.y) {
        // setRectToRect with CENTER scales uniformly and centers the result, so a 1280x720 preview
        // into a 1920x1080 picture scales by 1.5 and maps (256,180)-(1024,540) to
        // (384,270)-(1536,810). Otherwise the preview coordinates are used unchanged.
        Matrix matrix = new Matrix();
        matrix.setRectToRect(
                new RectF(0, 0, (float) cameraResolution.x, (float) cameraResolution.y),
                new RectF(0, 0, (float) pictureResolution.x, (float) pictureResolution.y), Matrix.ScaleToFit.CENTER
                );
        matrix.mapPoints(mappedCoordinates);
      }
      Rect fixedRect = new Rect(
              Math.round(mappedCoordinates[0]),
              Math.round(mappedCoordinates[1]),
              Math.round(mappedCoordinates[2]),
              Math.round(mappedCoordinates[3])
              );
      // The JPEG must be on disk before BitmapRegionDecoder can open it by path; the same path is
      // then overwritten with the cropped image.
      fileOutStr = new FileOutputStream(absPath);
      fileOutStr.write(data);
      fileOutStr.close();
      // Marks the stream closed so the finally block skips a second close.
      outClosed = true;
      BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(absPath, false);
      Bitmap bitmap;
      try {
        bitmap = decoder.decodeRegion( fixedRect, new BitmapFactory.Options());
      } finally {
        // Recycling in finally frees the decoder even when decodeRegion throws.
        decoder.recycle();
      }
      AppUtils.saveBitmapAsPng(absPath, bitmap);
           
      return true;
    } catch (Throwable e) {
      // Any failure, errors included, is logged and turns into a false result.
      Log.e(PreviewCallbackHandler.TAG, "error saving bitmap", e);
    } finally {
      if (fileOutStr != null && !outClosed) {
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
    super.onPostExecute(saveSuccess);
    // Runs from onPostExecute on the UI thread, handing the outcome to the activity.
    handler.cameraManager.getActivity().finishWithResult(saveSuccess);
  }
}
