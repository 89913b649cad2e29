/*
 * Handles the Ok button of the delete dialog in CardDetailFragment. It deletes the row whose _id
 * is the card id, from the data table for MyCard or the cards table otherwise, using a where
 * clause such as "_id IN (42)". It then deletes the front and back image files named in the loaded
 * cardDetail and asks the main activity to show its home screen before dismissing.
 */
package com.lorlefen.andrd.bizcard.list;

import android.content.DialogInterface;

import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.DataContract;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.StorageUtil;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final CardDetailFragment cardFragment;
	
	DeleteConfirmListener(CardDetailFragment cardFragment) {
		this.cardFragment = cardFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StringBuilder whereClause = new StringBuilder();
		
		if (cardFragment.isMyCard()) {
			whereClause.append("_id").append(" IN (");
			whereClause.append(cardFragment.getCardId()).append(")");
			cardFragment.activity.getContentResolver().delete(DataContract.dataUri, whereClause.toString(), null);
		}else {
			whereClause.append("_id").append(" IN (");
			whereClause.append(cardFragment.getCardId()).append(")");
			cardFragment.activity.getContentResolver().delete(CardContract.cardsUri, whereClause.toString(), null);
		}
		
		//delete the front and back image files
		StorageUtil.deleteImageFile(cardFragment.cardDetail.getStorageLocation());
		StorageUtil.deleteImageFile(cardFragment.cardDetail.getFlipStorageLocation());
		
		((ActivityMain)cardFragment.activity).showHomeFragment(cardFragment.isMyCard());
		dialog.dismiss();
	}		
	
}
