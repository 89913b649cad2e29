/*
 * Shows one side of a card in the detail pager. CardDetailFragment sets the source type and image
 * path before adding the page, and onResume applies them each time the page resumes. Text-imported
 * and manual cards get a fixed placeholder image plus a visible notice. Other cards show the image
 * decoded from imagePath, and an empty path leaves the view as inflated.
 */
package com.lorlefen.andrd.bizcard.list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.ImageLoader;

public class CardDetailImageFragment extends Fragment {
	private static final String TAG = CardDetailImageFragment.class.getSimpleName();

	/**
	 * These are plain fields rather than arguments, so a fragment recreated by the system starts
	 * with both null.
	 */
	private CardSourceType sourceType = null;
	private String imagePath = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    if (container == null) {
	        // Currently in a layout without a container, so no reason to create our view.
	        return null;
	    }

	    return inflater.inflate(R.layout.card_detail_image_fragment, container, false);
	}
	
	public void setSourceType(CardSourceType sourceType) {
		this.sourceType = sourceType;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImageLoader il = new ImageLoader(getActivity(), true);
		
		if (sourceType == CardSourceType.ANDROID_TEXT || sourceType == CardSourceType.MANUAL) {
	    	((ImageView)getView().findViewById(R.id.card_detail_image_view)).setImageResource(R.drawable.importtext);
	    	getView().findViewById(R.id.card_detail_textimport_msg).setVisibility(View.VISIBLE);
	    }else {
	    	if (!TextUtils.isEmpty(imagePath)) {
	    		Bitmap scaledBitmap = AppUtils.decodeSampledBitmap(imagePath, false);
	    		ImageView iv = ((ImageView)getView().findViewById(R.id.card_detail_image_view));
	    		iv.setImageBitmap(scaledBitmap);
	    	}
	    }
	}

}
