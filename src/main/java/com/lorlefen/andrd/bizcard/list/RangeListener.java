package com.lorlefen.andrd.bizcard.list;

/**
 * Callback that receives a new range given by its min and max bounds.
 */
public interface RangeListener {
	public void onRangeChanged(long min, long max);
}
