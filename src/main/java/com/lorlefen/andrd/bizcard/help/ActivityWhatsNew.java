/*
 * Shows an untitled, full-screen page of what's-new images in an image flipper, one image per
 * page. The host is not ActivityMain, so the flipper shows its Next/Finish button and leaves for
 * the main screen at the end.
 */
package com.lorlefen.andrd.bizcard.help;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lorlefen.andrd.bizcard.R;

public class ActivityWhatsNew extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_whatsnew);

        ImageFlipperFragment frag = new ImageFlipperFragment();
        Bundle args = new Bundle();
        args.putIntArray("images",new int[]{
                R.raw.help_whatsnew_intro,
                R.raw.help_swipe_menu,
                R.raw.help_take_photo,
                R.raw.help_edit,
                R.raw.help_other_lang
        });
        frag.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_imageflipper_container, frag).commit();
    }
}
