/*
 * Tests the card scan screen: picking an image from the gallery, reading it with Tesseract
 * language data, cancelling a scan, rotating and flipping, and downloading missing language data.
 * setUp mounts external storage and registers a gallery activity for the pick intent. pick opens
 * the viewer, answers its chooser with an image file and returns the viewer's own path for that
 * image. Language data is either copied into tessdata() from the host's install or served by a
 * local HttpServer that tearDown stops. Card images come from TestCards.
 */
package com.lorlefen.andrd.bizcard.imgview;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.ActivityContactAdder;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.parse.ParserTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageViewerTest {

    /**
     * The tests that copy language data need this file to be installed on the host at exactly this
     * path.
     */
    private static final File ENG_DATA = new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private ActivityImageViewer viewer;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // External storage is mounted for every test, and the viewer keeps its images and language
        // data there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a gallery activity that resolves the pick intent, so the viewer's image
        // chooser has a target to start.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    @After
    public void tearDown() {
        // Only the two download tests create a server, so the other tests arrive here with null.
        if (server != null) server.stop(0);
    }

    /** Opens the viewer as ActivityMain.pickImage does and picks the image from the gallery. */
    private File pick(File image) {
        // The viewer starts its chooser while it is being set up. The chooser can therefore be
        // taken from the queue right after setup.
        viewer = Robolectric.buildActivity(ActivityImageViewer.class,
                new Intent(app, ActivityImageViewer.class).putExtra("actionCode", 2)).setup().get();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Running the looper lets the viewer handle the picked image before its image paths are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the viewer's path for the first image, not the picked file. The scan test
        // compares it with the card's storage location, and the turn tests read the rewritten
        // image back from it.
        return new File((String) viewer.getImagePaths().get(0));
    }

    private File tessdata() {
        // The type argument is the Environment.MEDIA_MOUNTED constant used as a folder name. The
        // download test shows the viewer saves its data into tessdata under that folder.
        return new File(app.getExternalFilesDir(Environment.MEDIA_MOUNTED), "tessdata");
    }

    private Intent waitForContactAdder() throws InterruptedException {
        // The scan runs in the background, and the contact adder is started only when it ends, so
        // the test polls for it.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent adder = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ActivityContactAdder.class.getName(), adder.getComponent().getClassName());
        return adder;
    }

    private void startScan() {
        viewer.findViewById(R.id.scan_start_button).performClick();
    }

    @Test
    public void scansAPickedCardIntoTheContactAdder() throws Exception {
        // A dark-on-light card is picked, and the language data is copied in before the scan
        // starts, so no download dialog appears.
        File image = pick(TestCards.draw(folder.newFile("card.png"), false));
        assertEquals(1, viewer.getImagePaths().size());
        tessdata().mkdirs();
        Files.copy(ENG_DATA.toPath(), new File(tessdata(), "eng.traineddata").toPath());

        startScan();
        CardDetailParcel card = waitForContactAdder().getParcelableExtra("cardDetail");

        assertEquals(image.getPath(), card.getStorageLocation());
        // The details are mapped by field type, so the checks do not depend on the order in which
        // the parser emits fields.
        Map<ContactFieldType, String> fields = ParserTest.byType(card.getDetails());
        assertEquals("John Smith", fields.get(ContactFieldType.NAME));
        assertEquals("john.smith@acme.com", fields.get(ContactFieldType.EMAIL_WORK));
        // The parser may file the number as a work phone or another phone. Only the digits are
        // compared, so "Tel: (555) 123-4567" passes as 5551234567 whatever the spacing or
        // brackets.
        String phone = fields.containsKey(ContactFieldType.PHONE_WORK) ? fields.get(ContactFieldType.PHONE_WORK)
                : fields.get(ContactFieldType.PHONE_OTHER);
        assertEquals("5551234567", phone.replaceAll("\\D", ""));
    }

    @Test
    public void aScanThatReadsNoTextReturns100() throws Exception {
        // A plain white 400×250 image gives the reader no text at all.
        Bitmap blank = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        File image = folder.newFile("blank.png");
        try (OutputStream out = Files.newOutputStream(image.toPath())) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(image);
        tessdata().mkdirs();
        Files.copy(ENG_DATA.toPath(), new File(tessdata(), "eng.traineddata").toPath());

        startScan();
        waitFor(() -> viewer.isFinishing());
        // A scan that reads nothing finishes the viewer with result code 100, not with a started
        // contact adder.
        assertEquals(100, shadowOf(viewer).getResultCode());
    }

    @Test
    public void backCancelsARunningScan() throws Exception {
        pick(TestCards.draw(folder.newFile("card.png"), false));
        tessdata().mkdirs();
        Files.copy(ENG_DATA.toPath(), new File(tessdata(), "eng.traineddata").toPath());

        startScan();
        // Back pressed during the scan shows the cancel toast and sets RESULT_CANCELED right away.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.ocrCanceled), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        // The test idles for about two seconds, 100 rounds of 20 ms, so a scan still running in
        // the background has time to finish. No activity may be started after that, which proves
        // the cancelled result is dropped.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(viewer).peekNextStartedActivity());
    }

    @Test
    public void rotateAndFlipRewriteTheImage() throws Exception {
        File image = pick(TestCards.draw(folder.newFile("card.png"), false));
        Bitmap original = BitmapFactory.decodeFile(image.getPath());
        int w = original.getWidth();
        int h = original.getHeight();

        // Each turn rewrites the picked file, so the three bitmaps are the file after a right
        // turn, after a flip and after a left turn. A quarter turn swaps width and height, so
        // right is h wide, and after the left turn the width is w again.
        Bitmap right = turn(R.id.rr_button, image);
        Bitmap flipped = turn(R.id.fl_button, image);
        Bitmap left = turn(R.id.rl_button, image);
        assertEquals(h, right.getWidth());
        assertEquals(w, left.getWidth());
        // turned right, mirrored, then turned left: the card is mirrored top to bottom
        for (int y = 2; y < h - 2; y += 7) {
            for (int x = 2; x < w - 2; x += 7) {
                assertEquals(original.getPixel(x, y), right.getPixel(h - 1 - y, x));
                assertEquals(right.getPixel(h - 1 - y, x), flipped.getPixel(y, x));
                assertEquals(original.getPixel(x, y), left.getPixel(x, h - 1 - y));
            }
        }

        // on a picked back, each turn keeps the back's page and turns the back alone
        shadowOf(viewer).clickMenuItem(R.id.menuCardScanGallery);
        shadowOf(viewer).receiveResult(shadowOf(viewer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestCards.draw(folder.newFile("back.png"), true))));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = viewer.findViewById(R.id.card_scan_pager);
        // The pager moves to the new image, page 1.
        assertEquals(1, pager.getCurrentItem());
        // Two right turns on the back must keep the pager on page 1 each time and must not change
        // the front.
        for (int turn = 0; turn < 2; turn++) {
            viewer.findViewById(R.id.rr_button).performClick();
            waitFor(() -> viewer.findViewById(R.id.card_image_progress_indicator).getVisibility() == View.GONE);
            assertEquals(1, pager.getCurrentItem());
        }
        // The front file still equals the image after the left turn, so turning the back never
        // rewrote the front.
        assertTrue(left.sameAs(BitmapFactory.decodeFile(image.getPath())));
    }

    /** Clicks a button of the picker and waits until the page shows the new image. */
    private Bitmap turn(int button, File image) throws InterruptedException {
        // The progress indicator is GONE once the turn is done. The test then checks that the
        // shown image equals the file saved on disk, so the screen and the file agree.
        viewer.findViewById(button).performClick();
        waitFor(() -> viewer.findViewById(R.id.card_image_progress_indicator).getVisibility() == View.GONE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.card_scan_image_view)).getDrawable())
                .getBitmap();
        Bitmap saved = BitmapFactory.decodeFile(image.getPath());
        assertTrue(saved.sameAs(shown));
        return saved;
    }

    private void serveLanguageData() throws IOException {
        // Port 0 lets the system choose a free port. dataUrl reads that port back from the running
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this exact file path is served, with its real length as Content-Length. HttpServer
        // answers 404 to any other path, such as the /missing/ folder.
        server.createContext("/tessdata/eng.traineddata", exchange -> {
            exchange.sendResponseHeaders(200, ENG_DATA.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(ENG_DATA.toPath(), out);
            }
        });
        server.start();
    }

    private String dataUrl(String folder) {
        // The folder argument ends with a slash, and the viewer appends the file name to it. For
        // example, "/tessdata/" becomes a URL ending in /tessdata/eng.traineddata, which the
        // confirm message begins with.
        return "http://127.0.0.1:" + server.getAddress().getPort() + folder;
    }

    @Test
    public void missingLanguageDataIsFetchedAfterAskingAndTheScanGoesOn() throws Exception {
        serveLanguageData();
        // The language data URL preference points at the local server, and no data is copied in,
        // so the scan has to ask before downloading.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preference_language_data_url", dataUrl("/tessdata/")).commit();
        pick(TestCards.draw(folder.newFile("card.png"), false));

        startScan();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith(dataUrl("/tessdata/eng.traineddata")));
        // The positive button starts the download, and the scan then goes on as if the data had
        // been there.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForContactAdder();
        // The saved file must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(ENG_DATA.toPath()),
                Files.readAllBytes(new File(tessdata(), "eng.traineddata").toPath()));
    }

    @Test
    public void aDeclinedOrFailedDownloadEndsTheScan() throws Exception {
        serveLanguageData();
        // The URL points at a folder the server does not serve, so any accepted download fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preference_language_data_url", dataUrl("/missing/")).commit();
        pick(TestCards.draw(folder.newFile("card.png"), false));

        // Cancel explains where the data comes from, and its Ok closes the screen
        startScan();
        // Cancel does not end the screen at once. It shows an info dialog naming the data's URL,
        // and that dialog's neutral button finishes the viewer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(info).getMessage().toString().contains(dataUrl("/missing/eng.traineddata")));
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());

        // Ok on a source that doesn't serve the data shows the network error
        pick(TestCards.draw(folder.newFile("card2.png"), false));
        startScan();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The network error replaces the confirm dialog only after the failed download, so the
        // test polls for a new dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        assertEquals(app.getString(R.string.networkUnavailableMsg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed download leaves no data behind: tessdata is either absent or empty.
        assertFalse(tessdata().exists() && tessdata().list().length > 0);
    }
}
