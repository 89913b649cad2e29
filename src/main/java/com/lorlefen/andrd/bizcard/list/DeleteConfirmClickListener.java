/*
 * Carries out a confirmed bulk delete: the card ids and image paths it was built with are held
 * until the positive button is pressed. Then the rows go in one provider call and the files one by
 * one, and the action mode and the dialog close before the list is reloaded.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.DialogInterface;
import android.view.ActionMode;

import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

import java.util.List;

/**
 * Positive button of the bulk delete dialog: deletes the checked cards and their image files, ends
 * manage mode and reloads the list.
 */
class DeleteConfirmClickListener implements DialogInterface.OnClickListener {

	final CardManageCallback owner;
	private final List<Integer> cardIds;
	private final List<String> imagePaths;
	private final ActionMode actionMode;

	DeleteConfirmClickListener(CardManageCallback owner, List<Integer> cardIds, List<String> imagePaths, ActionMode actionMode)
	{
		this.owner = owner;
		this.cardIds = cardIds;
		this.imagePaths = imagePaths;
		this.actionMode = actionMode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// One delete for all cards: "_id IN (?,?,...)" with the ids as arguments.
		StringBuilder whereClause = new StringBuilder("_id IN (");
		// Each id becomes one placeholder and one argument; for ids 3 and 7 the clause is "_id IN
		// (?,?)" with the arguments "3" and "7".
		String[] args = new String[cardIds.size()];
		for (int i = 0; i < args.length; i++) {
			whereClause.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(cardIds.get(i));
		}
		whereClause.append(")");
		owner.owner.contentResolver.delete(CardContract.cardsUri, whereClause.toString(), args);

		for (String imagePath : imagePaths) {
			StorageUtil.deleteImageFile(imagePath);
		}
		actionMode.finish();
		dialog.dismiss();
		// A search cursor is not told of the delete, so the list is reloaded here.
		owner.owner.reloadCards();
	}
}
