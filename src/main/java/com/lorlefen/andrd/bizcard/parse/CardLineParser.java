/*
 * Contract for parsers that turn one card text line into value pairs.
 */
package com.lorlefen.andrd.bizcard.parse;

import java.util.List;

public interface CardLineParser {
	public abstract List parse(TextLine in);
}
