/*
 * "My Card" screen offering three ways to create the user's own card: take a photo, pick an image,
 * or type the details in. The listeners start ActivityImageViewer under request code 4 or
 * ActivityContactAdder under request code 3. onActivityResult answers their outcomes with toasts
 * and by calling myCard(null) on the host.
 */
package com.lorlefen.andrd.bizcard.mycard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.Log;

public class MyCardFragment extends Fragment {
	private static final String TAG = MyCardFragment.class.getSimpleName();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "fragment created");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null when there is no container, so no view is returned.
		View rootView = null;
		
		this.getActivity().setProgressBarIndeterminateVisibility(false);
		if(null!=container) {
			this.getActivity().getActionBar().setTitle("My Card");
			this.getActivity().getActionBar().setSubtitle(null);
	
			rootView = inflater.inflate(R.layout.activity_mycard_empty, null, false);				
			// add listeners
			rootView.findViewById(R.id.takePhoto).setOnClickListener(new TakePhotoListener(this));
			rootView.findViewById(R.id.pickImage).setOnClickListener(new PickImageListener(this));
			rootView.findViewById(R.id.typeIn).setOnClickListener(new TypeInListener(this));
		}
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "activity result obtained : " + resultCode);
		switch(requestCode) {			
			case 4 : // image viewer request
				switch(resultCode) {
					// Image viewer result codes: 100 logs an OCR error, 101 a saved card, 102 a
					// failed save; any other code is ignored.
					case 100 :
						Log.v(TAG, "OCR error");
						Toast ocrToast = Toast.makeText(this.getActivity(), R.string.ocrFailedMsg, Toast.LENGTH_SHORT);
						ocrToast.setGravity(Gravity.TOP, 0, 0);
						ocrToast.show();
						break;
					case 101 :
						Log.v(TAG, "MyCard saved");
						// a MyCard was saved
						
						((ActivityMain)this.getActivity()).myCard(null);
						Toast saveToast = Toast.makeText(this.getActivity(),"MyCard saved", Toast.LENGTH_SHORT);
						saveToast.setGravity(Gravity.TOP, 0, 0);
						saveToast.show();
						break;
					case 102 :
						Log.v(TAG, "error saving MyCard");
						Toast.makeText(this.getActivity(), R.string.adderErrorToast, 
								Toast.LENGTH_SHORT).show();
						break;
				}				
				break;
			case 3 : // contact adder request
				Log.v(TAG, "add contact result code : " + resultCode);
				( (ActivityMain)this.getActivity()).myCard(null);
				
				break;
			default : 
				Log.e(TAG, "unexpected requestCode : " + requestCode);
				break;
		}
	}		
}
