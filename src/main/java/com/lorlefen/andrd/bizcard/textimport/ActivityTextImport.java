/*
 * Lets the user type or paste contact text and turns it into card details through ParseTextTask.
 * recognizeText wraps the text in a single OcrResult with one TextLine per line and starts the
 * task. As the ParseCallback, the activity either finishes with RESULT_CANCELED on onParseError,
 * or receives the parsed details in openContactAdder, which starts the contact adder with request
 * code 1. That result is passed back unchanged as this activity's own result before it finishes.
 * Back, or empty text, also finishes with RESULT_CANCELED. A banner ad is loaded when the activity
 * is created and released when it is destroyed.
 */
package com.lorlefen.andrd.bizcard.textimport;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.a.BannerAdController;
import com.lorlefen.andrd.bizcard.contact.ActivityContactAdder;
import com.lorlefen.andrd.bizcard.ocr.OcrResult;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.imgview.ParseCallback;
import com.lorlefen.andrd.bizcard.imgview.ParseTextTask;
import com.lorlefen.andrd.bizcard.imgview.ProgressCallbackJNIWrapper;
import com.lorlefen.andrd.bizcard.parse.TextLine;
import com.lorlefen.andrd.bizcard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityTextImport extends FragmentActivity implements
        ParseCallback {
    private static final String TAG = ActivityTextImport.class.getSimpleName();

    private BannerAdController adHelper = new BannerAdController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "starting activity");

        ActionBar ab = this.getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // set content view after configuring action bar
        setContentView(R.layout.activity_import_text);

        // ad views
        View adContainerView = findViewById(R.id.adview);
        adHelper.loadBanner(this, adContainerView, savedInstanceState,
                "YOUR_AD_UNIT_ID",
                "YOUR_AD_UNIT_ID");
    }

    @Override
    public void onDestroy() {
        adHelper.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                break;
        }
        // Returns true for every item, handled or not, so no item is passed on to default menu
        // handling.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key cancels the import and closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "activity result obtained : " + resultCode);
        // Request code 1 is the one openContactAdder uses; both branches forward the adder's
        // result code unchanged and finish, so a RESULT_OK from the adder reaches this activity's
        // caller as RESULT_OK.
        switch (requestCode) {
            case 1:
                Log.v(TAG, "add contact result code : " + resultCode);
                setResult(resultCode);
                finish();
                break;
            default:
                Log.e(TAG, "unexpected requestCode : " + requestCode);
                setResult(resultCode);
                finish();
                break;
        }
    }

    /**
     * Takes a View so it can act as a click handler; the view itself is not used.
     */
    public void recognizeText(View v) {
        EditText editText = (EditText) findViewById(R.id.editImportText);
        String text = editText.getText().toString();

        // Whitespace-only text counts as empty: "  \n " trims to length 0, so the activity
        // finishes cancelled without parsing.
        if (text != null && text.trim().length() > 0) {
            List<OcrResult> ores = new ArrayList<OcrResult>();

            List<TextLine> lines = new ArrayList<TextLine>();
            // All the text goes into a single result for side 0.
            OcrResult or = new OcrResult();
            or.setSide(0);
            or.setText(text);
            // Each line becomes one TextLine with its own index and zero coordinates, so "a\nb" gives two lines.
            // Blank middle lines stay as empty entries and split drops trailing ones.
            for (String line : text.split("\\n")) {
                lines.add(new TextLine(lines.size(), 0, line, new android.graphics.Rect()));
            }
            or.setTextLines(lines);
            ores.add(or);

            // a scan cancelled before would make the parse skip its result
            ProgressCallbackJNIWrapper.resetCancelled();
            // Runs asynchronously; the outcome arrives later through onParseError or
            // openContactAdder.
            new ParseTextTask(this, ores, true).execute();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onParseError() {
        Log.e(TAG, "Text parsing error");
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void openContactAdder(List details) {
        Intent intent = new Intent(this, ActivityContactAdder.class);
        // The parser's details list goes in as the last argument, and the ANDROID_TEXT source type
        // tags the card as coming from typed text.
        intent.putExtra("cardDetail", new CardDetailParcel(-1,
                CardSourceType.ANDROID_TEXT, null, null, details));
        startActivityForResult(intent, 1);
    }
}
