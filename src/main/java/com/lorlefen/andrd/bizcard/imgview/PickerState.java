/*
 * Picker fragment state: idle, scan begun, or canceled, which silences its callbacks.
 */
package com.lorlefen.andrd.bizcard.imgview;

enum PickerState {
	NONE, SCAN_STARTED, SCAN_CANCELED
}
