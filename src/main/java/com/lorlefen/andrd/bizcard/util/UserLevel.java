/*
 * Ranks users by experience, from least to most.
 */
package com.lorlefen.andrd.bizcard.util;

public enum UserLevel {
	BEGINNER, INTERMEDIATE, ADVANCED;
}
