/*
 * Click handler that opens ActivityContactAdder with a placeholder card and the myCard flag set.
 * MyCardFragment.onActivityResult handles the outcome under request code 3.
 */
package com.lorlefen.andrd.bizcard.mycard;

import android.content.Intent;
import android.view.View;

import com.lorlefen.andrd.bizcard.contact.ActivityContactAdder;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;

import java.util.ArrayList;

class TypeInListener implements android.view.View.OnClickListener {
	final MyCardFragment fragment;
		
	
	TypeInListener(MyCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) { // Type In
		// start the contact adder and wait for result
		final Intent intent = new Intent(fragment.getActivity(), ActivityContactAdder.class);
		// Placeholder card with id -1, MANUAL source type, two null arguments and an empty list,
		// passed as the cardDetail extra.
		CardDetailParcel dummyCard = new CardDetailParcel(-1, CardSourceType.MANUAL, null, null, new ArrayList<>());			
		intent.putExtra("cardDetail", dummyCard);
		intent.putExtra("myCard", true);
		fragment.startActivityForResult(intent, 3);
	}
}
