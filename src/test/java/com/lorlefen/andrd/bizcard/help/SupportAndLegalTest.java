/*
 * Tests for the support and legal screens, both shown in the main activity's content frame. The
 * support test sends the support mail and the log mail, then opens the version dialog. The legal
 * test opens each of three pages from the legal list and compares the shown text with its HTML
 * asset rendered by Html.fromHtml. After each page it pops the back stack to return to the list
 * before the next button.
 */
package com.lorlefen.andrd.bizcard.help;

import static com.lorlefen.andrd.bizcard.main.MainScreen.content;
import static com.lorlefen.andrd.bizcard.help.HelpFragmentTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SupportAndLegalTest {

    @Test
    public void supportMailsSupportSendsTheLogAndShowsTheVersion() throws Exception {
        ActivityMain main = mainScreen();
        // The cast on the next line is what ties showHelpTips to SupportFragment.
        main.showHelpTips();
        SupportFragment support = (SupportFragment) content(main);
        assertEquals("Support", main.getActionBar().getTitle());

        support.getView().findViewById(R.id.techSupport).performClick();
        // The support mail is started directly, not inside a chooser, just like the feedback mail
        // in HelpFragmentTest.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Support for CardToContact version 2", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        support.getView().findViewById(R.id.sendLog).performClick();
        // The log mail from here must pass the same chooser and recipient checks as the one from
        // the help screen.
        HelpFragmentTest.logMail(main);

        support.getView().findViewById(R.id.currentVersion).performClick();
        AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Info", shadowOf(version).getTitle().toString());
        // Only a "Version: 2" substring is required, so the dialog may show other lines around it.
        assertTrue(shadowOf(version).getMessage().toString().contains("Version: 2"));
    }

    @Test
    public void legalShowsTermsAttributionsAndPrivacyFromTheirAssets() throws Exception {
        ActivityMain main = mainScreen();
        main.showHelpOverview();
        // Each row pairs the action bar title with the name of the asset file under html/. Row i
        // belongs to button i on the next line.
        String[][] pages = {{"Terms of Use", "terms"}, {"Attributions", "attributions"}, {"Privacy Policy", "privacy"}};
        int[] buttons = {R.id.terms, R.id.attributions, R.id.privacy};
        for (int i = 0; i < pages.length; i++) {
            LegalFragment legal = (LegalFragment) content(main);
            legal.getView().findViewById(buttons[i]).performClick();
            LegalContentFragment page = (LegalContentFragment) content(main);
            assertEquals(pages[i][0], main.getActionBar().getTitle());
            String html;
            try (InputStream in = main.getAssets().open("html/" + pages[i][1] + ".html")) {
                html = new String(in.readAllBytes());
            }
            // The raw asset is rendered with Html.fromHtml and compared as plain text. The page's
            // shown text must equal that rendering exactly, not just contain it.
            assertEquals(Html.fromHtml(html).toString(),
                    ((TextView) page.getView().findViewById(R.id.text_legal_content)).getText().toString());
            // Popping the back stack brings LegalFragment back into the content frame, which the
            // cast at the top of the loop needs for the next button.
            main.getSupportFragmentManager().popBackStack();
        }
    }
}
