package com.lorlefen.andrd.bizcard.backup;

/** Holds backup run states. */
enum BackupStatus {
    /**
     * CardBackupTask sets every value here except NONE.
     */
    NONE,
    RUNNING,
    NO_CARDS_FOUND,
    CANCELED,
    FINISHED_WITH_ERRORS,
    FINISHED_WITHOUT_ERRORS
}
