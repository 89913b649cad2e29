/*
 * Shows a card's details as a list: the view is inflated only when there is a container, and each
 * resume builds a new CardDetailAdapter from the CardDetailParcel stored under the argument key
 * cardDetail. Nothing changes when the parcel or its details are null.
 */
package com.lorlefen.andrd.bizcard.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;

public class CardDetailTextFragment extends ListFragment {
	private static final String TAG = CardDetailTextFragment.class
			.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.card_detail_text_fragment,
				container, false);
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
				
		final CardDetailParcel cardDetailParcel = getArguments().getParcelable("cardDetail");		
		if (cardDetailParcel!=null && cardDetailParcel.getDetails()!=null)
		{
		    setListAdapter(new CardDetailAdapter(getActivity(), cardDetailParcel.getDetails()));				
		    getListView().invalidateViews();
		}		
	}	
}
