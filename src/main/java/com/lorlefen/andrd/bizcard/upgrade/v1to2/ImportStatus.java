/*
 * States of the import, from NONE through RUNNING to an end state.
 */
package com.lorlefen.andrd.bizcard.upgrade.v1to2;

enum ImportStatus {
    NONE,
    RUNNING,
    NO_CARDS_FOUND,
    CANCELED,
    FINISHED_WITH_ERRORS,
    FINISHED_WITHOUT_ERRORS
}
