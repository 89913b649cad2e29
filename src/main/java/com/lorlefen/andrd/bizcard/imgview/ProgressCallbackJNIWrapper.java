/*
 * Holds process-wide static scan state: the PreprocessTask receiving progress and a user-cancel
 * flag, exposed as a boolean and, for native callers, as 1 or 0. The flag stays set until
 * resetCancelled, so each new scan must clear it.
 */
package com.lorlefen.andrd.bizcard.imgview;

public class ProgressCallbackJNIWrapper {

    private static PreprocessTask taskCallback = null;

    /**
     * user cancellation flag
     */
    private static boolean isCancelled = false;

    /**
     * Set the working pointer.
     *
     * @param task background task
     */
    public static void setCallback(final PreprocessTask task) {
        taskCallback = task;
    }

    /**
     * Wrapper function to safely delegate calls to registered callback.
     *
     * @param percent percent complete before current callback
     */
    public static void publishProgress(final int percent) {

        // safe synchronization
        final PreprocessTask callback = taskCallback;
        // Reading the field once into a local means a concurrent setCallback(null) cannot null it
        // between check and call; without a callback, progress is dropped.
        if (callback != null) {
            callback.reportProgress(percent);
        }
    }

    /**
     * Helper called to set user cancellation flag to true
     */
    public static void setCancelled() {
        isCancelled = true;
    }

    /**
     * Helper called to set user cancellation flag to false
     */
    public static void resetCancelled() {
        isCancelled = false;
    }

    /**
     * Helper to expose simple accessor of user cancellation flag
     */
    @SuppressWarnings("unused")
    public static boolean isCancelled() {
        return isCancelled;
    }

    /**
     * JNI callable counterpart of {@code isCancelled()} function
     */
    public static int isCancelledJNI() {
        return (isCancelled ? 1 : 0);
    }
}
