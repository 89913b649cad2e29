/*
 * Robolectric tests of the card list screen. Each test starts from the same three cards, two
 * labels and one note, all inserted through the content resolver before the main activity
 * launches. The tests drive the screen through options-menu actions, the search view, the label
 * selector and row taps. They then check the action bar title and subtitle and the rows rendered
 * in the ListView. A reload is detected only by the subtitle being set again, so every step that
 * reloads the list runs through load.
 */
package com.lorlefen.andrd.bizcard.list;

import static com.lorlefen.andrd.bizcard.main.MainScreen.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorlefen.andrd.bizcard.R;
import com.lorlefen.andrd.bizcard.db.CardContract;
import com.lorlefen.andrd.bizcard.db.CardSourceType;
import com.lorlefen.andrd.bizcard.db.ContactFieldType;
import com.lorlefen.andrd.bizcard.db.LabelWriter;
import com.lorlefen.andrd.bizcard.db.NoteWriter;
import com.lorlefen.andrd.bizcard.imgview.TestCards;
import com.lorlefen.andrd.bizcard.main.ActivityMain;
import com.lorlefen.andrd.bizcard.main.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    /**
     * Row ids returned by insert in setUp, compared against the card id the detail fragment
     * receives.
     */
    private long john;
    private long anna;
    private ActivityMain main;
    private ListView list;

    /** Inserts a card as CardWriter does, with its modified time given. */
    private static long insert(ContentResolver resolver, String image, int month, int day, String... nameTitleCompanyLabel) {
        ContactFieldType[] types = {ContactFieldType.NAME, ContactFieldType.TITLE, ContactFieldType.ORGANIZATION,
                ContactFieldType.LABEL};
        ContentValues values = new ContentValues();
        values.put("card.source_type", CardSourceType.ANDROID_TEXT.getCode());
        values.put("card.storage_loc", image);
        Calendar modified = Calendar.getInstance();
        // Noon on the given month and day. Seconds and milliseconds keep the current time, but
        // only month and year reach the date section headers.
        modified.set(2024, month, day, 12, 0);
        values.put("card.modified", modified.getTimeInMillis());
        for (int i = 0; i < nameTitleCompanyLabel.length; i++) {
            if (nameTitleCompanyLabel[i] != null)
                values.put("card_detail.0." + i + "." + types[i].getId() + ".", nameTitleCompanyLabel[i]);
        }
        return ContentUris.parseId(resolver.insert(CardContract.cardsUri, values));
    }


    /** Runs the step and waits until the list has loaded again (each load sets the subtitle). */
    private void load(Runnable step) throws InterruptedException {
        // Clearing the subtitle first is what makes the wait meaningful. Without it, the subtitle
        // from the previous load would end the wait before the step's reload finished.
        main.getActionBar().setSubtitle(null);
        step.run();
        waitFor(() -> main.getActionBar().getSubtitle() != null);
    }

    private void menuAction(int itemId) throws InterruptedException {
        // Fires the item as if the user picked it from the options menu, then waits for the reload
        // it causes.
        load(() -> main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0));
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** Each row as "[section] name | detail one | detail two". */
    private String[] rows() {
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            // The separator is shown only on the first row of a group, so later rows in the same
            // group give "[]". For example, Anna follows Andrew under A.
            TextView section = text(row, R.id.sectionSeparator);
            rows[i] = "[" + (section.getVisibility() == View.VISIBLE ? section.getText() : "") + "] "
                    + text(row, R.id.cardlistTitle).getText() + " | " + text(row, R.id.cardlistDetailOne).getText()
                    + " | " + text(row, R.id.cardlistDetailTwo).getText();
        }
        return rows;
    }

    private static String marked(CharSequence text) {
        StringBuilder marks = new StringBuilder();
        // Collects, in the order getSpans returns them, the characters covered by each highlight
        // colour span. It throws ClassCastException if the text carries no spans interface.
        for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
            marks.append(text.subSequence(((Spanned) text).getSpanStart(span), ((Spanned) text).getSpanEnd(span)));
        }
        return marks.toString();
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first and pre-order: returns the first matching view, or null when nothing in the
        // tree matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.sliding_content_frame);
    }

    @Before
    public void setUp() throws Exception {
        MainScreen.setUpDevice();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only John gets this drawn image as his storage location. Anna and Andrew have none.
        File image = TestCards.draw(new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png"), false);
        // Two labels, so the selector in the label test waits for exactly two rows.
        new LabelWriter().insertLabel(resolver, "Clients");
        new LabelWriter().insertLabel(resolver, "Suppliers");
        john = insert(resolver, image.getPath(), Calendar.JANUARY, 10, "John Smith", "Sales Manager", "Acme Corp");
        anna = insert(resolver, null, Calendar.MARCH, 5, "Anna Brown", "Engineer", "Zeta Ltd", "Clients");
        // Andrew has no title, so his first detail line is empty, and his company sorts between
        // the other two.
        insert(resolver, null, Calendar.MARCH, 20, "Andrew Kim", null, "Acme Inc");
        new NoteWriter().insertNote(resolver, anna, "met at the Straße expo <Berlin>");
        main = MainScreen.launchAfterFirstStart();
        list = (ListView) main.findViewById(android.R.id.list);
        shadowOf(main).clickMenuItem(android.R.id.home); // the menu opened on first display is closed
        // Waits for the first list load, so every test starts with the rows already rendered.
        waitFor(() -> main.getActionBar().getSubtitle() != null);
    }

    @Test
    public void listShowsTheCardsAndSortsThemEachWay() throws Exception {
        assertEquals("All Cards", main.getActionBar().getTitle());
        // The subtitle text begins with a space.
        assertEquals(" 3 cards", main.getActionBar().getSubtitle());
        assertArrayEquals(new String[] {"[A] Andrew Kim |  | Acme Inc", "[] Anna Brown | Engineer | Zeta Ltd",
                "[J] John Smith | Sales Manager | Acme Corp"}, rows());
        // John's own image as a thumbnail, the others the import placeholder
        ImageView johnImage = (ImageView) list.getChildAt(2).findViewById(R.id.cardlistImage);
        // Child 2 is John in name-ascending order. The wait ends once his thumbnail bitmap is set
        // with width 75.
        waitFor(() -> johnImage.getDrawable() != null
                && ((BitmapDrawable) johnImage.getDrawable()).getBitmap().getWidth() == 75);
        // Converts the placeholder's pixel width to dp as px * 160 / densityDpi. For example, 36
        // px at 240 dpi gives 24.
        assertEquals(24, ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.cardlistImage))
                .getDrawable()).getIntrinsicWidth() * 160 / main.getResources().getDisplayMetrics().densityDpi);

        menuAction(R.id.menuCardSortNameDesc);
        // Within A, descending order puts "Anna" before "Andrew", because 'n' sorts after 'd'.
        assertArrayEquals(new String[] {"[J] John Smith | Sales Manager | Acme Corp",
                "[A] Anna Brown | Engineer | Zeta Ltd", "[] Andrew Kim |  | Acme Inc"}, rows());
        menuAction(R.id.menuCardSortCompanyAsc);
        // "Acme Corp" < "Acme Inc" < "Zeta Ltd". Both Acme companies share the A group, so
        // Andrew's row shows no header.
        assertArrayEquals(new String[] {"[A] John Smith | Sales Manager | Acme Corp", "[] Andrew Kim |  | Acme Inc",
                "[Z] Anna Brown | Engineer | Zeta Ltd"}, rows());
        menuAction(R.id.menuCardSortCompanyDesc);
        assertArrayEquals(new String[] {"[Z] Anna Brown | Engineer | Zeta Ltd", "[A] Andrew Kim |  | Acme Inc",
                "[] John Smith | Sales Manager | Acme Corp"}, rows());
        menuAction(R.id.menuCardSortModifiedDateAsc);
        // Ascending by modified time: January 10, then March 5, then March 20. The two March cards
        // share one header.
        assertArrayEquals(new String[] {"[Jan 2024] John Smith | Sales Manager | Acme Corp",
                "[Mar 2024] Anna Brown | Engineer | Zeta Ltd", "[] Andrew Kim |  | Acme Inc"}, rows());
        menuAction(R.id.menuCardSortModifiedDateDesc);
        assertArrayEquals(new String[] {"[Mar 2024] Andrew Kim |  | Acme Inc", "[] Anna Brown | Engineer | Zeta Ltd",
                "[Jan 2024] John Smith | Sales Manager | Acme Corp"}, rows());
        menuAction(R.id.menuCardSortNameAsc);
        // Restores the starting order; only the first row is checked.
        assertEquals("[A] Andrew Kim |  | Acme Inc", rows()[0]);
    }

    @Test
    public void searchMarksTheMatchesAndFollowsItsCriteria() throws Exception {
        SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // Expands the search view so its query can be set.
        search.setIconified(false);
        load(() -> search.setQuery("acme", false));
        assertEquals("All Cards (acme)", main.getActionBar().getTitle());
        assertArrayEquals(new String[] {"[A] Andrew Kim |  | Acme Inc", "[J] John Smith | Sales Manager | Acme Corp"},
                rows());
        // The query was lower case, but the company text is marked as "Acme", so matching ignores
        // case.
        assertEquals("Acme", marked(text(list.getChildAt(0), R.id.cardlistDetailTwo).getText()));

        // a criterion picked from All searches its field alone, so Anna's note is left out
        load(() -> search.setQuery("expo", false));
        // The query "expo" only matches Anna's note, so searching names alone leaves no cards.
        menuAction(R.id.menuCardSearchCriteriaName);
        assertEquals(" 0 cards", main.getActionBar().getSubtitle());
        load(() -> find(main.getWindow().getDecorView(), SearchView.class).setQuery("acme", false));
        menuAction(R.id.menuCardSearchCriteriaCompany);
        assertEquals(" 2 cards", main.getActionBar().getSubtitle());
        // the search stays, and the menu shows the criteria chosen
        assertEquals("acme", find(main.getWindow().getDecorView(), SearchView.class).getQuery().toString());
        Menu menu = shadowOf(main).getOptionsMenu();
        // Criteria accumulate: picking Company after Name keeps Name checked and clears All.
        assertTrue(menu.findItem(R.id.menuCardSearchCriteriaName).isChecked());
        assertTrue(menu.findItem(R.id.menuCardSearchCriteriaCompany).isChecked());
        assertFalse(menu.findItem(R.id.menuCardSearchCriteriaAll).isChecked());

        menuAction(R.id.menuCardSearchCriteriaAll);
        menuAction(R.id.menuCardSearchCriteriaTitle);
        // The search view is looked up again from the decor view after the criteria changes,
        // rather than reusing the earlier reference.
        SearchView refreshed = find(main.getWindow().getDecorView(), SearchView.class);
        load(() -> refreshed.setQuery("engineer", false));
        // the second line shows only a value that matches
        assertArrayEquals(new String[] {"[A] Anna Brown | Engineer | "}, rows());
        assertEquals("Engineer", marked(text(list.getChildAt(0), R.id.cardlistDetailOne).getText()));

        menuAction(R.id.menuCardSearchCriteriaNotes);
        load(() -> refreshed.setQuery("expo", false));
        // the note shows as it was typed, marked where it matches though "ß" grows in capitals
        assertArrayEquals(new String[] {"[A] Anna Brown | Engineer | met at the Straße expo <Berlin>"}, rows());
        assertEquals("expo", marked(text(list.getChildAt(0), R.id.cardlistDetailTwo).getText()));

        // a search that matches nothing, and an empty one, which shows every card again
        load(() -> refreshed.setQuery("nobody", false));
        assertEquals("All Cards (nobody)", main.getActionBar().getTitle());
        // Zero rows means the list is empty, while the title still shows the query.
        assertEquals(0, list.getChildCount());
        load(() -> refreshed.setQuery("", false));
        assertEquals("All Cards", main.getActionBar().getTitle());
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void filtersByTheLabelPickedInTheSelector() throws Exception {
        // Called without load, because this item starts the selector rather than reloading the
        // list.
        main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuCardLabel, 0);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(pick.intent.getBooleanExtra("multiSelect", true));
        ActivityLabelSelector selector = Robolectric.buildActivity(ActivityLabelSelector.class, pick.intent).setup().get();
        ListView labels = ((ListFragment) selector.getSupportFragmentManager().getFragments().get(0)).getListView();
        waitFor(() -> labels.getChildCount() == 2);
        // The first row is the label that filters the list; the resulting title shows "Clients".
        labels.performItemClick(labels.getChildAt(0), 0, labels.getItemIdAtPosition(0));

        // Hands the selector's result code and intent back to the main activity as the answer to
        // the pick request, then waits for the filtered reload.
        load(() -> shadowOf(main).receiveResult(pick.intent, shadowOf(selector).getResultCode(),
                shadowOf(selector).getResultIntent()));
        assertEquals("Clients", main.getActionBar().getTitle());
        // Only Anna was inserted with the Clients label.
        assertArrayEquals(new String[] {"[A] Anna Brown | Engineer | Zeta Ltd"}, rows());
    }

    @Test
    public void aTapOpensTheCardsDetailAndBackReturnsToTheList() throws Exception {
        // Child 2 is John in the default name-ascending order.
        MainScreen.tap(list.getChildAt(2));
        Fragment detail = content();
        assertTrue(detail instanceof CardDetailFragment);
        // In the single-pane layout, the detail replaces the list in the content frame.
        assertEquals(john, detail.getArguments().getLong("cardId"));
        assertNotEquals(0, detail.getArguments().getLong("personId"));
        assertEquals("Details", main.getActionBar().getTitle());

        MainScreen.back(main);
        assertTrue(content() instanceof CardListFragment);
        // Going back shows the list again without leaving the sliding menu open.
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    @Config(qualifiers = "large")
    public void inDualPaneTheDetailShowsBesideTheListUntilTheListReloads() throws Exception {
        // With the large qualifier, the per-row action view is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cardlistAction).getVisibility());
        MainScreen.tap(list.getChildAt(2));
        Fragment detail = main.getSupportFragmentManager().findFragmentById(R.id.sliding_detail_frame);
        assertEquals(john, detail.getArguments().getLong("cardId"));
        assertTrue(content() instanceof CardListFragment);
        // The tapped row stays checked while its detail shows in the separate detail frame.
        assertEquals(2, list.getCheckedItemPosition());

        menuAction(R.id.menuCardSortNameDesc);
        // Any reload, here a sort, swaps the detail frame to the blank fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.sliding_detail_frame)
                instanceof CardDetailBlankFragment);
    }
}
