/*
 * One callback by which the card list reports a picked card and its person.
 */
package com.lorlefen.andrd.bizcard.list;

/**
 * Callback that receives the card picked in the card list, with the id of its person.
 */
public interface CardListItemSelectionHandler {
	public void onCardSelected(long cardId, long personId);
}
