/*
 * Decides once, at construction, whether captures wait for focus. Two flags, guarded by the
 * instance lock, hold the state: focusing while an autoFocus call is outstanding, and
 * captureRequested while a capture waits for its result. requestCapture either captures straight
 * away or sets the flag and starts focusing. onAutoFocus clears both flags and captures if a
 * capture was waiting.
 */
package com.lorlefen.andrd.bizcard.camera;

import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.lorlefen.andrd.bizcard.util.Log;

/**
 * Focuses the camera before a capture when its focus mode needs an autoFocus call (auto or
 * macro) and the preference "preferences_auto_focus" is on; otherwise a capture goes ahead at once.
 */
final class AutoFocusManager implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusManager.class.getSimpleName();

  private final CameraManager cameraManager;
  private final Camera camera;
  private final boolean useAutoFocus;
  private boolean focusing;
  private boolean captureRequested;

  AutoFocusManager(ActivityCapture activity, CameraManager cameraManager, Camera camera) {
    this.cameraManager = cameraManager;
    this.camera = camera;
    final String focusMode = camera.getParameters().getFocusMode();
    // Both the preference (default true) and a focus mode of auto or macro are needed; for example
    // FOCUS_MODE_FIXED gives false even with the preference on.
    useAutoFocus = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferences_auto_focus", true)
        && (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode));
    Log.i(TAG, "Current focus mode '" + focusMode + "'; use auto focus? " + useAutoFocus);
  }

  boolean isAutoFocusEnabled() {
    return useAutoFocus;
  }

  synchronized void startAutoFocus() {
    if (useAutoFocus && !focusing) {
      try {
        camera.autoFocus(this);
        // focusing is set only after autoFocus returned without throwing, so a start that failed
        // does not block later attempts.
        focusing = true;
      } catch (RuntimeException re) {
        Log.w(TAG, "Unexpected exception while focusing: " + re);
      }
    }
  }

  synchronized void cancelAutoFocus() {
    if (useAutoFocus && focusing) {
      try {
        camera.cancelAutoFocus();
      } catch (RuntimeException re) {
        Log.w(TAG, "Unexpected exception while cancelling focusing: " + re);
      }
      // Cleared even when cancelling threw, so the next startAutoFocus is not refused.
      focusing = false;
    }
  }

  /**
   * Captures once the camera has focused, or at once without auto focus.
   */
  synchronized void requestCapture() {
    if (useAutoFocus) {
      captureRequested = true;
      startAutoFocus();
    } else {
      cameraManager.captureImage();
    }
  }

  @Override
  public void onAutoFocus(boolean success, Camera theCamera) {
    final boolean capture;
    synchronized (this) {
      focusing = false;
      // The flags are read and reset under the lock, and captureImage runs only after the lock is
      // released.
      capture = captureRequested;
      captureRequested = false;
    }
    if (capture) {
      cameraManager.captureImage();
    }
  }
}
