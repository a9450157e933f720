/*
 * Exercises the settings activity, where each row opens a dialog list and the choice is both
 * stored in Settings and shown in the row. Dictionary switches run as AsyncTasks, so the test
 * swaps the executor to control when each load runs. A theme choice restarts the settings page
 * and, through the result it returns, the start page. The last test removes words from the white
 * list and the black list.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.solriza.balda.activity.GamePage;
import ru.solriza.balda.game.Game;
import ru.solriza.balda.activity.Keyboard;
import ru.solriza.balda.activity.SettingsPage;
import ru.solriza.balda.activity.StartPage;
import ru.solriza.balda.activity.ThemeManager;
import ru.solriza.balda.activity.WordList;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
    /**
     * Set in each test and read by text() and choose().
     */
    private SettingsPage page;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row, then picks the given index in the dialog that the row opens.
     */
    private void choose(int row, int item) {
        page.findViewById(row).performClick();
        Host.clickItem(item);
    }

    @Test
    public void eachRowStoresAndShowsItsValue() {
        page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        assertEquals("Player 1", text(R.id.tvPlayer1));
        assertEquals("Android", text(R.id.tvPlayer2));
        // The page stores "Player 2" in slot 3 and then in slot 1 as well; PreGamePageTest shows
        // that a start with repeated names is refused.
        choose(R.id.layoutPlayer3, 1);
        assertEquals("Player 2", text(R.id.tvPlayer3));
        assertEquals("Player 2", Settings.getInstance().getPlayerName(page, 3));
        choose(R.id.layoutPlayer1, 1);
        assertEquals("Player 2", Settings.getInstance().getPlayerName(page, 1));

        // From the defaults "Normal" and "Unlimited": index 2 of the level list gives Hard and
        // Game.LEVEL_HARD, and index 3 of the step-time list gives 120 seconds, shown as "2
        // minutes".
        assertEquals("Normal", text(R.id.tvHardLevel));
        choose(R.id.layoutHardLevel, 2);
        assertEquals("Hard", text(R.id.tvHardLevel));
        assertEquals(Game.LEVEL_HARD, Settings.getInstance().getHardLevel(page));

        assertEquals("Unlimited", text(R.id.tvStepTime));
        choose(R.id.layoutStepTime, 3);
        assertEquals("2 minutes", text(R.id.tvStepTime));
        assertEquals(120, Settings.getInstance().getStepTime(page));

        // Switched again before the last load ends: only the last load counts.
        java.util.ArrayList<Runnable> queued = new java.util.ArrayList<>();
        // Tasks are queued instead of run, so picking index 0 and then index 1 leaves two pending
        // loads. Running the first load and idling leaves the library unloaded; running the second
        // makes the Russian word known.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        choose(R.id.layoutDictType, 0);
        choose(R.id.layoutDictType, 1);
        queued.get(0).run();
        Host.idle();
        assertFalse(Library.getInstance().isLoaded());
        queued.get(1).run();
        Host.idle();
        assertTrue(Library.getInstance().isWordInDictionary("ЗАМОК"));
        // Restores direct execution so that the next switch loads at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Index 0 selects English: the row label, the library language and its words all follow. A
        // Keyboard built for a GamePage with the stored dictionary type starts its first row with
        // "A".
        choose(R.id.layoutDictType, 0);
        Host.idle();
        assertEquals("English", text(R.id.tvDictionary));
        assertEquals("en", Library.getInstance().getCurrLang());
        assertTrue(Library.getInstance().isWordInDictionary("CASTLE"));
        // The GamePage is only built, not set up; it serves as the activity the Keyboard needs.
        Activity game = Robolectric.buildActivity(GamePage.class).get();
        assertEquals("A", ((TextView) ((android.view.ViewGroup) new Keyboard(game, Settings.getInstance()
                .getDictionaryType(page)).getKeyboard().findViewById(R.id.vkbdRow1)).getChildAt(0)).getText().toString());

        // The store row opens the market link, and the two list rows open WordList with white_list
        // or black_list as LIST_TYPE.
        page.findViewById(R.id.layoutGooglePlay).performClick();
        assertEquals("market://details?id=ru.solriza.balda", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.layoutUserDict).performClick();
        assertEquals("white_list", shadowOf(page).getNextStartedActivity().getStringExtra("LIST_TYPE"));
        page.findViewById(R.id.layoutBlackList).performClick();
        assertEquals("black_list", shadowOf(page).getNextStartedActivity().getStringExtra("LIST_TYPE"));
    }

    @Test
    public void themeRestartsSettingsAndThenStartPage() {
        ActivityController<StartPage> start = Robolectric.buildActivity(StartPage.class).setup();
        start.get().findViewById(R.id.btn_settings).performClick();
        page = Host.next(start.get(), SettingsPage.class);
        assertEquals("Blue", text(R.id.tvTheme));

        choose(R.id.layoutTheme, 3);
        assertEquals(ThemeManager.THEME_GRASS, Settings.getInstance().getTheme(page));
        assertTrue(page.isFinishing());
        page = Host.next(page, SettingsPage.class);
        assertEquals("Grass", text(R.id.tvTheme));
        assertEquals(R.color.accent_grass, ThemeManager.getAccentColorId());

        // The settings page finished without a result; back on the start page it arrives as this.
        shadowOf(start.get()).callOnActivityResult(StartPage.REQ_CODE_SETTINGS, Activity.RESULT_CANCELED, null);
        // The start page finishes and is started again, and the new page's window background
        // resolves to the grass background colour.
        assertTrue(start.get().isFinishing());
        StartPage restarted = Host.next(start.get(), StartPage.class);
        android.util.TypedValue background = new android.util.TypedValue();
        restarted.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Host.app().getColor(R.color.background_grass), background.data);
    }

    /**
     * Builds and sets up a WordList with the given LIST_TYPE extra.
     */
    private WordList openList(String type) {
        Intent intent = new Intent(Host.app(), WordList.class).putExtra("LIST_TYPE", type);
        return Robolectric.buildActivity(WordList.class, intent).setup().get();
    }

    /**
     * Clicks the first word and confirms with the positive button; the list must then be empty, so
     * each list passed here must hold exactly one word.
     */
    private void removeFirst(WordList list) {
        ListView view = (ListView) list.findViewById(R.id.listViewWords);
        view.performItemClick(null, 0, 0);
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, view.getAdapter().getCount());
    }

    @Test
    public void wordListsShowAndRemoveWords() {
        Library library = Library.getInstance();
        library.addToWhiteList("ЗАМК", Host.app());
        library.addToBlackList("КОТ", Host.app());

        WordList white = openList("white_list");
        assertEquals("White list", ((TextView) white.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("ЗАМК", ((ListView) white.findViewById(R.id.listViewWords)).getAdapter().getItem(0));
        removeFirst(white);
        // Removing a word from the white list drops it from the library and leaves the stored
        // white-list string empty; removing a word from the black list makes findExt find it
        // again.
        assertFalse(library.find("ЗАМК"));
        assertEquals("", Settings.getInstance().getWhiteListStr(Host.app(), Library.TYPE_RU));

        WordList black = openList("black_list");
        assertEquals("КОТ", ((ListView) black.findViewById(R.id.listViewWords)).getAdapter().getItem(0));
        removeFirst(black);
        assertTrue(library.findExt("КОТ"));
    }
}
