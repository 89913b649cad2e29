/*
 * Keeps rectangles in one static list shared by all callers: initialize empties it, addRect
 * appends origin plus size as a Rect, and getBBList returns the live list.
 */
package com.lorlefen.andrd.bizcard.util;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects bounding rectangles of text locations reported through JNI.
 */
public class BoundingRectJNIWrapper {

	private static List bbList = new ArrayList();

	public static void initialize() {
		bbList.clear();
	}

	public static void addRect(int xorig, int yorig, int width, int height) {
		Rect rect = new Rect(xorig, yorig, xorig + width, yorig + height);

		bbList.add(rect);
	}

	public static List<Rect> getBBList() {
		return bbList;
	}
	
}
