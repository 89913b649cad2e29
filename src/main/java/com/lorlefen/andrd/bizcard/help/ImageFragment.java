/*
 * One pager page that shows a single image given by raw resource id. The id travels in the
 * arguments so the pager can rebuild the page. The view is inflated in onCreateView, and the image
 * is loaded in onActivityCreated through the parent ImageFlipperFragment's shared ImageWorker.
 */
package com.lorlefen.andrd.bizcard.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlefen.andrd.common.image.ImageRecycler;
import com.lorlefen.andrd.common.image.ImageWorker;
import com.lorlefen.andrd.bizcard.R;

public class ImageFragment extends Fragment {

    private static final String TAG = ImageFragment.class.getSimpleName();

    private int imageResId;

    private ImageWorker imageWorker;
    private ImageView imageView;

    public ImageFragment() {
    }

    /**
     * Use this factory rather than the constructor, so the id survives when the pager recreates
     * the fragment from saved state.
     */
    public static ImageFragment newInstance(Integer imageResId) {
        ImageFragment frag = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("imageResId", imageResId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageResId = getArguments() != null ? getArguments().getInt("imageResId") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_imageflipper_content, container, false);
        imageView = (ImageView) v.findViewById(R.id.imageflipper_content);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // the flipper whose pager holds this page, wherever the flipper itself was added
        imageWorker = ((ImageFlipperFragment) getParentFragment()).getImageWorker();
        imageWorker.loadImage(Integer.valueOf(imageResId), imageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any load still running for this view and drops the drawable, so the image can be
        // freed.
        if (imageView != null) {
            ImageRecycler.cancelWork(imageView);
            imageView.setImageDrawable(null);
        }
    }

}
