/*
 * Phases of a restore, which RestoreCardFragment.refreshStatus turns into the visible prompt,
 * progress and status text.
 */
package com.lorlefen.andrd.bizcard.backup;

enum RestoreState {
	NONE, RUNNING, NO_CARDS_FOUND, CANCELED, FINISHED_WITH_ERRORS, FINISHED_WITHOUT_ERRORS
}
