/*
 * Runs the card-image screen: it obtains one or two card photos from the system camera, the in-app
 * capture activity or the gallery, shows them in a swipeable pager, and hosts an image-picker
 * fragment in the top container and an OCR fragment in the bottom one. The images live in
 * cardImages as ScanImageFragment instances that the pager adapter reads directly, so every change
 * must be followed by notifying the adapter and the indicator. Request code 1 ties capture
 * launches to their result and 2 does the same for gallery picks. The back key cancels a running
 * scan through the static flag in ProgressCallbackJNIWrapper, which onScanStarted clears again at
 * each new scan.
 */
package com.lorlefen.andrd.bizcard.imgview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.a.BannerAdController;
import com.lorlefen.andrd.bizcard.camera.ActivityCapture;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.util.AppUtils;
import com.lorlefen.andrd.bizcard.util.Log;
import com.lorlefen.andrd.bizcard.util.PackageHelper;
import com.lorlefen.andrd.bizcard.util.StorageUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityImageViewer extends FragmentActivity implements OcrHost, ImagePickerCallback {

    /**
     * Log/Debug tag value.
     */
    private static final String TAG = ActivityImageViewer.class.getSimpleName();

    /* 'static' UI members */
    private ViewPager viewPager;

    private CirclePageIndicator indicator;

    private ImagePagerAdapter pagerAdapter;

    /**
     * boolean flag, true if we are attempting to scan a new contact for '<em>myCard</em>' section.
     */
    private boolean myCard = false;

    // true once the OCR scan has been started
    private boolean ocrRunning = false;

    /**
     * Raw list that only ever holds ScanImageFragment instances, at most two, with list index
     * equal to pager page; it is package-visible because ImagePagerAdapter reads it directly.
     */
    List cardImages = new ArrayList();

    // reference to ads manager.
    private BannerAdController adManager = new BannerAdController();

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        /* initialize superclass */
        super.onCreate(savedInstanceState);

        Log.i(TAG, "starting activity");

        /* action bar setup */
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // layout setup
        setContentView(R.layout.activity_imageviewer);

        // init view pager
        viewPager = (ViewPager) findViewById(R.id.card_scan_pager);

        // text indicator
        indicator = (CirclePageIndicator) findViewById(R.id.card_scan_indicator);

        // pager adapter
        pagerAdapter = new ImagePagerAdapter(this, this.getSupportFragmentManager());

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;

        // setup adapter
        viewPager.setAdapter(pagerAdapter);
        // setup indicator
        indicator.setViewPager(viewPager);

        // A null bundle means a fresh start, so the fragments are created and the first
        // acquisition is launched; on re-creation only the image list is rebuilt, since the
        // fragment manager restores fragments that were already added.
        if (savedInstanceState == null) {

            // read passed in arguments.
            final Intent intent = getIntent();
            // The flag is handed to the OCR fragment and saved again in onSaveInstanceState so it
            // survives re-creation.
            myCard = intent.getBooleanExtra("myCard", false);

            // action code: 1 = capture with camera, otherwise pick from gallery.
            final int actionCode = intent.getIntExtra("actionCode",
                    2);

            // file import fragment
            final ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
            fragmentManager = this.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            //noinspection ConstantConditions
            fragmentTransaction.replace(R.id.fragment_container_top, imagePickerFragment).commit();

            // invoke Ocr side of things.
            final OcrFragment ocrFragment = new OcrFragment();
            ocrFragment.setMyCard(myCard);
            // For example actionCode 1 gives ANDROID_CAMERA, while 2 or any other value gives
            // ANDROID_GALLERY.
            final CardSourceType cardSource = (actionCode == 1 ?
                    CardSourceType.ANDROID_CAMERA :
                    CardSourceType.ANDROID_GALLERY);
            ocrFragment.setCardType(cardSource);

            fragmentManager = this.getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            //noinspection ConstantConditions
            fragmentTransaction.replace(R.id.fragment_container_bottom, ocrFragment)
                    .commit();

            // clear any leftovers from previous run or such
            StorageUtil.clearTempDirectory(this);

            // start image pick/capture.
            if (actionCode == 1) {

                // send intent to capture a photo.

                // how does user prefers to acquire images
                final SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(this);
                // With the default false the in-app ActivityCapture is used; only an explicit true
                // opens the system camera app.
                final boolean useSystemCamera = prefs.getBoolean(
                        "preferences_use_sys_camera", false);
                if (useSystemCamera) {
                    launchSystemCamera();
                } else {
                    launchCaptureActivity();
                }
            } else {

                // pick image from library.
                pickImage();
            }
        } else {

            // read passed in arguments.
            myCard = savedInstanceState.getBoolean("myCard", false);
            // Null when no list was saved, in which case the viewer starts with no images.
            final ArrayList<String> images = savedInstanceState
                    .getStringArrayList("images");
            if (images != null) {
                for (String location : images) {
                    File cardImageFile = new File(location);
                    // Files deleted or left empty since the save are skipped, so they get no page
                    // and later saved images move down one index.
                    if ((cardImageFile != null) && cardImageFile.exists() && (cardImageFile
                            .length() > 0)) {
                        ScanImageFragment fragment = ScanImageFragment
                                .newInstance(cardImageFile.getAbsolutePath());
                        cardImages.add(fragment);
                    }
                }
            }
        }

        // Paired with adManager.destroy in onDestroy, which releases the banner before the
        // superclass tears the activity down.
        adManager.loadBanner(this, findViewById(R.id.adview), savedInstanceState,
                "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    public void onDestroy() {
        adManager.destroy();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // super
        super.onSaveInstanceState(outState);

        // save common attributes
        final ArrayList<String> images = new ArrayList<>();
        // Paths are saved in list order, so the restore loop in onCreate rebuilds the pages in the
        // same positions.
        for (final Object image : cardImages) {
            final ScanImageFragment f = (ScanImageFragment) image;
            images.add(f.getStorageLoc());
        }
        outState.putBoolean("myCard", myCard);
        outState.putStringArrayList("images", images);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // setup superclass before
        super.onCreateOptionsMenu(menu);

        // add context menu
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.card_scan_main, menu);

        // true == popup menu will be displayed
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // process depending on what user selected.
        switch (item.getItemId()) {
            // finish without setResult leaves the caller with the default canceled result.
            case android.R.id.home:
                // done with this activity
                finish();
                break;

            case R.id.menuCardScanGallery:
                // pick image gallery
                pickImage();
                break;

            // Uses the same preference and default as onCreate, so menu captures follow the user's
            // chosen camera.
            case R.id.menuCardScanCamera:
                // launch camera
                // how does user prefers to acquire images
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                        (this);
                final boolean useSystemCamera = prefs.getBoolean("preferences_use_sys_camera",
                        false);
                if (useSystemCamera) {
                    launchSystemCamera();
                } else {
                    launchCaptureActivity();
                }
                break;

            default:
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        Log.v(TAG, "OnPause called");
        super.onPause();
    }

    /**
     * exit
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // for now we want to return to the calling Activity on Back (Terminate)
        // or Device Back button press

        // NOTE : overridden method must return TRUE to indicate we consumed event !!!!!
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /*
             * if we are in the OCR thing, ask it to cancel and come out of image picking too.
             */
            if (ocrRunning) {
                // set cancelled
                ProgressCallbackJNIWrapper.setCancelled();

                // cancel image picking
                final ImagePickerFragment imagePickerFragment = (ImagePickerFragment)
                        getSupportFragmentManager().findFragmentById(R.id.fragment_container_top);
                // Image picking is cancelled before the OCR scan, after the shared cancel flag is
                // already set for any running native work.
                imagePickerFragment.cancel();

                // finish ocr fragment
                final OcrFragment ocrFragment = (OcrFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container_bottom);
                ocrFragment.cancelScan();

                // The application context is used for the toast because this activity finishes
                // right after it is shown.
                final Context context = this.getApplicationContext();
                Toast.makeText(context, R.string.ocrCanceled, Toast.LENGTH_SHORT).show();
            }

            // Set whether or not a scan was running, so back always reports a cancel.
            setResult(Activity.RESULT_CANCELED);

            // and finish
            this.finish();
            return true;
        } else {
            // Any key other than back keeps its default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Helper function that gets the target Preview control.
     *
     * @return ScanImageFragment Preview control instance
     */
    private ScanImageFragment getCurrentCard() {
        int currentPage = viewPager.getCurrentItem();
        // Guards against a pager page with no matching image: with an empty list, page 0 is not
        // below size 0, so null is returned.
        if ((currentPage < 0) || (currentPage >= cardImages.size())) {
            return null;
        } else {
            return (ScanImageFragment) cardImages.get(currentPage);
        }
    }

    /**
     * Helper function to delegate image filename determination to our helper
     *
     * @return File object, or null
     */
    private File createImageFile() {

        File imageFile;

        // The first image goes to the capture file and any later one to the flip-capture file;
        // with two images the flip file is reused, matching the replacement in addCardImage.
        if (cardImages.size() == 0) {
            imageFile = StorageUtil.getCaptureFile(this);
        } else {
            imageFile = StorageUtil.getFlipCaptureFile(this);
        }

        return imageFile;
    }

    private void addCardImage(final File imageFile) {

        // keep at most two images, the newest replaces the second one.
        if (cardImages.size() == 2) {
            // For example [front, back] plus a new image becomes [front, new]; the first image is
            // never replaced here.
            cardImages.remove(1);
        }

        final ScanImageFragment fragment = ScanImageFragment.newInstance(imageFile
                .getAbsolutePath());
        cardImages.add(fragment);
        pagerAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        // Moves the indicator to the newly added image, which is always the last entry.
        indicator.setCurrentItem(cardImages.size() - 1);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Log.v(TAG, "activity result obtained : " + resultCode);

        switch (requestCode) {
            // The file is recomputed with createImageFile rather than remembered, which relies on
            // cardImages not changing between launch and result: empty at launch gives the capture
            // file, still empty here gives the same file.
            case 1:
                // image capture
                if (resultCode == Activity.RESULT_OK) {

                    Log.v(TAG, "starting initializeOcrAndStartViewer");

                    // put the captured image in the UI
                    addCardImage(createImageFile());
                } else {
                    Log.v(TAG, "capture photo error.");

                    // A cancelled or failed capture ends the activity without setResult, so the
                    // caller sees the default canceled result.
                    this.finish();

                }
                break;

            // A missing intent or a missing Uri are both treated as a cancelled pick.
            case 2:
                // gallery pick
                if ((data != null) && (data.getData() != null)) {
                    // get uri from passed in intent
                    final Uri uri = data.getData();

                    // target file
                    final File imageFile = createImageFile();

                    // The progress indicator shows before the asynchronous copy; onImageSaved or
                    // onBitmapAcquired switch it back.
                    onProcessingStart();

                    // start async task to acquire image in offline mode.
                    final ImagePickerFragment imagePickerFragment = (ImagePickerFragment)
                            getSupportFragmentManager().findFragmentById(R.id.fragment_container_top);
                    // cardImages is not changed here; the new page appears only when onImageSaved
                    // adds the file.
                    imagePickerFragment.acquireImage(getApplication(), uri, imageFile);
                } else {
                    Log.v(TAG, "pick image error.");
                    setResult(Activity.RESULT_CANCELED);
                    this.finish();
                }
                break;

            case 3:
                // add contact

                Log.v(TAG, "add contact result code : " + resultCode);

                // The result code is passed on unchanged to this activity's caller.
                setResult(resultCode);

                // done
                this.finish();
                break;

            default:
                // Unknown request codes also end the activity, forwarding whatever result code
                // arrived.
                Log.e(TAG, "unexpected requestCode : " + requestCode);
                setResult(resultCode);
                this.finish();
                break;
        }
    }

    /**
     * Helper to find out whether a particular intent is resolved by any activity.
     *
     * @param intent the intent to check.
     * @return <CODE>true</CODE> if the particular intent is resolveable, <CODE>false</CODE> otherwise
     */
    private boolean canResolveIntent(final Intent intent) {
        // get list of activities that can resolve the intent
        final List<ResolveInfo> list = new PackageHelper(this).queryActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches with MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    /**
     * Helper function to launch Camera app
     */
    private void launchSystemCamera() {
        // create intent
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // ensure that we can resolve the Intent ...
        if (canResolveIntent(cameraIntent)) {

            final File imageFile = createImageFile();
            // Without a target file nothing is launched and only a log entry is written; the
            // screen stays as it is.
            if (imageFile == null) {

                Log.e(TAG, "could not create image file");

            } else {

                Log.e(TAG, "created image file to save picture into : "
                        + imageFile.getAbsolutePath());

                // The file Uri makes the camera write the photo straight into the file that the
                // request-code-1 result then adds.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(imageFile));

                // launch the capture activity
                startActivityForResult(cameraIntent, 1);
            }
        } else {

            // warn we could not do anything
            AppUtils.showErrorDialog(this,
                    R.string.photoImageError);

            Log.e(TAG, "cannot find any application to take picture");
        }
    }

    /**
     * Helper function to launch Camera app
     */
    private void launchCaptureActivity() {

        final Intent captureIntent = new Intent(this, ActivityCapture.class);

        // create image file to pass into Camera
        final File imageFile = createImageFile();

        if (imageFile == null) {

            Log.e(TAG, "could not create image file");

        } else {

            Log.e(TAG, "created image file to save picture into : "
                    + imageFile.getAbsolutePath());

            // The in-app capture activity receives the target as an absolute path string under
            // "imagePath" instead of a Uri.
            captureIntent.putExtra("imagePath", imageFile.getAbsolutePath());

            // launch the capture activity
            startActivityForResult(captureIntent, 1);
        }
    }

    /**
     * Helper method to invoke gallery app, to pick an image
     */
    private void pickImage() {

        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The MIME type limits the picker to images; the result arrives with request code 2.
        photoPickerIntent.setType("image/*");

        // ensure that we can resolve the Intent ...
        if (canResolveIntent(photoPickerIntent)) {

            // initiate the intent
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Pick image using"),
                    2);

        } else {

            // warn we could not do anything
            AppUtils.showErrorDialog(this,
                    R.string.pickImageError);

            // additional logging
            Log.e(TAG, "cannot find any application to pick an image");
        }
    }

    @Override
    public void onScanStarted() {

        // set first load indicator to '0'
        final ImagePickerFragment imagePickerFragment =
                (ImagePickerFragment) getSupportFragmentManager().findFragmentById(R.id
                        .fragment_container_top);
        imagePickerFragment.beginScan();
        // Set once the picker enters scan mode, so a later back press takes the cancelling branch
        // of onKeyDown.
        ocrRunning = true;
        imagePickerFragment.setProgress(0);
        // The cancel flag is static and stays set after an earlier back press, so it is cleared
        // here or a new scan would see it as cancelled.
        ProgressCallbackJNIWrapper.resetCancelled();
    }

    @Override
    public List getImagePaths() {
        // Paths are returned in pager order, so index 0 is always the first captured or picked
        // image.
        final List paths = new ArrayList();
        for (final Object cardImage : cardImages) {
            final ScanImageFragment f = (ScanImageFragment) cardImage;
            paths.add(f.getStorageLoc());
        }
        return paths;
    }

    @Override
    public void updateProgress(final int progress) {
        final ImagePickerFragment imagePickerFragment = (ImagePickerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_container_top);
        imagePickerFragment.setProgress(progress);
    }

    @Override
    public void incrementProgress(final int amount) {
        final ImagePickerFragment imagePickerFragment = (ImagePickerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_container_top);
        imagePickerFragment.incrementProgress(amount);
    }

    @Override
    public void onPageBitmap(final Bitmap bitmap, final int page) {
        // Only when Log.DEBUG_ENABLED is true; page must be a valid index into cardImages whose
        // fragment already has a view.
        if (Log.DEBUG_ENABLED) {
            final ScanImageFragment fragment = (ScanImageFragment) cardImages.get(page);
            final View fragmentView = fragment.getView();
            final ImageView imageView = (ImageView) fragmentView.findViewById(R.id
                    .card_scan_image_view);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onOcrStarted() {
        // Replaces the whole layout, so the pager, the indicator and the fragment containers are
        // no longer on screen.
        setContentView(R.layout.indicator_loading);
    }

    @Override
    public String getImagePath() {

        // When no image matches the current page, the user sees an error and null is returned, so
        // callers must handle null.
        final ScanImageFragment currentCard = getCurrentCard();
        String imagePath = null;

        if (currentCard == null) {

            AppUtils.showErrorMessage(this, "There was an error performing this operation. " +
                    "Please try again !");

            Log.e(TAG, "internal error : currently showing fragment is null !!");

        } else {

            imagePath = currentCard.getStorageLoc();
        }

        return imagePath;
    }

    @Override
    public void onProcessingStart() {
        final View pagerIndicator = findViewById(R.id.card_image_pager_indicator);
        final View progressIndicator = findViewById(R.id.card_image_progress_indicator);
        // Hides the page dots and shows the progress view; onImageSaved and onBitmapAcquired do
        // the reverse.
        pagerIndicator.setVisibility(View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageSaved(final File f) {
        final View pagerIndicator = findViewById(R.id.card_image_pager_indicator);
        final View progressIndicator = findViewById(R.id.card_image_progress_indicator);
        pagerIndicator.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        // The page is added only after the indicators are restored, then addCardImage selects it.
        addCardImage(f);
    }

    @Override
    public void onBitmapAcquired(final Bitmap bitmap) {

        final View pagerIndicator = findViewById(R.id.card_image_pager_indicator);
        final View progressIndicator = findViewById(R.id.card_image_progress_indicator);
        pagerIndicator.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);

        // show bitmap.
        final ScanImageFragment currentCard = getCurrentCard();
        // setAdapter goes back to page 0, so the page shown is put back
        final int page = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        currentCard.setImageBitmap(bitmap);
        indicator.setCurrentItem(page);
    }
}
