/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorlefen.andrd.bizcard;

public final class BizCardMarker {}
