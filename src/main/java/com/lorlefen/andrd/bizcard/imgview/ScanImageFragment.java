/*
 * Fragment that shows one stored card image, loaded through ImageLoader from a storage location
 * given at creation. newInstance keeps the location both in a field and in the arguments Bundle.
 * onCreateView reads it from the Bundle, which the framework restores when it re-creates the
 * fragment.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.util.ImageLoader;

/**
 * To display a card.
*/
public class ScanImageFragment extends Fragment {
	private static final String LOG_TAG = ScanImageFragment.class.getSimpleName();
	
	private String storageLoc = null;
	private ImageView imageView = null;

    static public ScanImageFragment newInstance(String storageLoc) {
    	ScanImageFragment f = new ScanImageFragment();

    	// This field is set only here; getStorageLoc returns it.
    	f.storageLoc = storageLoc;

        // Supply the storage location as an argument.
        Bundle args = new Bundle();
        args.putString("storageLoc", storageLoc);
        f.setArguments(args);

        return f;
    }
    
    public String getStorageLoc() { return this.storageLoc; }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a container no view is built and imageView stays null.
        if ( null == container ) return null;

        View v = inflater.inflate(R.layout.imageviewer_card_scan_image_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.card_scan_image_view);

    	ImageLoader imgLoader = new ImageLoader(getActivity() , true);

        // The location is taken from the arguments rather than the field, so it is still present
        // after the fragment is re-created.
        imgLoader.displayImage(getArguments().getString("storageLoc"), imageView);

        return v;
    }
    
    public void setImageBitmap(Bitmap bitmap) {
        // Call only after onCreateView has inflated the layout, since imageView is null until
        // then.
        imageView.setImageBitmap(bitmap);
    }
    
}
