package com.lorlefen.andrd.bizcard.parse;

import android.graphics.Rect;

public class TextLine {

	private final int index;
	private final int side;
	private String text;
	private final Rect bounds;

	public TextLine(int index, int side, String text, Rect bounds) {
		this.index = index;
		this.side = side;
		this.text = text;
		this.bounds = bounds;
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getSide() {
		return side;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public Rect getBounds() {
		return bounds;
	}
	
	/**
	 * Equality and hash use only the index; text, side and bounds are ignored. Two lines with
	 * the same index count as the same line in List.remove and in hashed collections.
	 */
	@Override
	public int hashCode() {
		return index;
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof TextLine) && (this.index == ((TextLine) obj).index);
	}
	
}
