/*
 * The outcome of a save arrives on the UI thread through onSaveSuccess or onSaveFailure.
 */
package com.lorlefen.andrd.bizcard.contact.common;

/**
 * Implemented by the activity that hosts a save; ContactSaver and its tasks report through it.
 */
public interface SaveCallback {

    void onSaveSuccess();

    void onSaveFailure();

    /**
     * The request code under which the account selector is started.
     */
    int getRequestCode();
}
