/*
 * Tests ActivityTextImport, which parses typed text and opens ActivityContactAdder with the fields
 * it found. importText makes async tasks run on the calling thread and drains the main looper, so
 * the whole import is done before any assertion. The first test inspects the intent sent to the
 * adder and how the adder's result is passed back. The second checks that blank text cancels.
 */
package com.lorlefen.andrd.bizcard.textimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.contact.ActivityContactAdder;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.dto.CardDetailParcel;
import com.lorlefen.andrd.bizcard.dto.CardDetailValuePair;
import com.lorlefen.andrd.bizcard.imgview.ProgressCallbackJNIWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTextImportTest {

    /** Types the text and presses the import button. */
    private static ActivityTextImport importText(String text) {
        // Without this executor override, the paused AsyncTask shadow would hold back the
        // background work, and nothing would have started by the time the test looks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityTextImport activity = Robolectric.buildActivity(ActivityTextImport.class).setup().get();
        EditText editText = (EditText) activity.findViewById(R.id.editImportText);
        editText.setText(text);
        ((ViewGroup) editText.getParent()).getChildAt(1).performClick();
        // Idling runs the posted follow-up work, such as starting the adder or finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void importedTextOpensTheAdderWithTheParsedFields() {
        // The import must still go ahead even though the shared cancel flag is set.
        ProgressCallbackJNIWrapper.setCancelled(); // as Back during an earlier scan leaves it
        ActivityTextImport activity = importText(
                "John Smith\nSales Manager\nAcme Corporation\nTel: 555-123-4567\njohn.smith@acme.com");

        ShadowActivity.IntentForResult adder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityContactAdder.class.getName(), adder.intent.getComponent().getClassName());
        CardDetailParcel card = adder.intent.getParcelableExtra("cardDetail");
        // The card carries the id -1 and the text source type.
        assertEquals(-1, card.getCardId());
        assertEquals(CardSourceType.ANDROID_TEXT, card.getSourceType());
        List<String> values = new ArrayList<String>();
        for (CardDetailValuePair pair : card.getDetails()) values.add(pair.getValueType() + "=" + pair.getValue());
        // Sorting the type=value strings makes the comparison independent of the order in which
        // the parser returns the fields.
        values.sort(null);
        assertEquals(Arrays.asList("EMAIL_WORK=john.smith@acme.com", "NAME=John Smith", "ORGANIZATION=Acme Corporation",
                "PHONE_WORK=555-123-4567", "TITLE=Sales Manager"), values);

        // the adder's result is handed back
        shadowOf(activity).receiveResult(adder.intent, 101, null);
        // Any result received from the adder finishes this activity and passes on the same code as
        // its own result; here that code is 101.
        assertTrue(activity.isFinishing());
        assertEquals(101, shadowOf(activity).getResultCode());
    }

    @Test
    public void blankTextCancels() {
        // The input holds only spaces and a newline.
        ActivityTextImport activity = importText("  \n ");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
