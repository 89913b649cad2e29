/*
 * Shows a swipeable pager of full-screen images, given as raw resource ids in the "images"
 * argument, with a dot indicator below it. It owns one ImageWorker sized to the screen below the
 * action bar, and each page ImageFragment fetches that worker from this parent to load its image.
 * The fragments list is shared with the adapter, the page change listener and the Next listener,
 * which all use its size to find the last page. When the host is not ActivityMain, a Next button
 * steps through the pages and ends the flow.
 */
package com.lorlefen.andrd.bizcard.help;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlefen.andrd.common.image.ImageCacheParams;
import com.lorlefen.andrd.common.image.ImageWorker;
import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.util.Log;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ImageFlipperFragment extends Fragment {

    private static final String TAG = ImageFlipperFragment.class.getSimpleName();
    private ImageWorker imageWorker;

    List fragments = new ArrayList<Fragment>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w(TAG, "fragment created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_imageflipper, container, false);

        // android action bar height
        int actionBarHeight;

        TypedArray a = getActivity().getTheme()
                .obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // This is the theme's action bar size in pixels, or 0 if the attribute is missing. For
        // example, a 1920-pixel-tall display with a 168-pixel bar leaves 1752 pixels of height for
        // the images.
        actionBarHeight = (int) a.getDimension(0, 0);
        a.recycle();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels - actionBarHeight;
        int width = displayMetrics.widthPixels;
        ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), "image_cache");
        cacheParams.setMemCacheSizePercent(0.25f);
        imageWorker = new ImageWorker(getActivity(), width, height);
        imageWorker.addImageCache(getActivity(), cacheParams);
        imageWorker.setImageFadeIn(false);
        // resource ids of the images to show, one page each
        int[] images = getArguments().getIntArray("images");
        // The "images" argument is required here; a missing array throws when its length is read.
        for (int i = 0; i < images.length; i++) fragments.add(ImageFragment.newInstance(images[i]));

        ViewPager pager = (ViewPager) root.findViewById(R.id.imageflipper_pager);
        CirclePageIndicator indicator = (CirclePageIndicator)root.findViewById(R.id.imageflipper_indicator);

        pager.setAdapter(new ImagePagerAdapter(this, getChildFragmentManager()));
        // The indicator is bound after the adapter is set, because the indicator reads the pager's
        // adapter when it is attached.
        indicator.setViewPager(pager);

        // the 'next' button is shown only for the first-run wizard
        boolean showNextButton = !(getActivity() instanceof ActivityMain);
        if (!showNextButton)
            root.findViewById(R.id.imageflipper_next).setVisibility(View.GONE);
        // The listener is set on the indicator, not the pager, because the indicator takes over
        // the pager's page change callback and forwards the events to it.
        indicator.setOnPageChangeListener(new ImagePageChangeListener(this, showNextButton, root));

        if (showNextButton)
            root.findViewById(R.id.imageflipper_next).setOnClickListener(new NextClickListener(this, pager));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        imageWorker.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageWorker.setExitTasksEarly(true);
        imageWorker.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageWorker.closeCache();
    }

    public ImageWorker getImageWorker() {
        return imageWorker;
    }
}
