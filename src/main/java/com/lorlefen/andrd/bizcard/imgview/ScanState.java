/*
 * Scan state of the OCR fragment; SCAN_CANCELED makes its callbacks return early.
 */
package com.lorlefen.andrd.bizcard.imgview;

enum ScanState {
	NONE, SCAN_STARTED, SCAN_CANCELED
}
