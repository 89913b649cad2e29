/*
 * Lists the keys that AdSettings stores its flags under.
 */
package com.lorlefen.andrd.bizcard.util;

public enum AdSettingKey {
	AD_DISABLED;
}
