/*
 * Drives the pre-game setup activity through its views and the dialogs they open, using
 * Robolectric. Each test starts from Host.prepare, a freshly initialised Settings singleton and
 * the Russian dictionary, so the defaults hold at the first open: a 5X5 field, "Player 1" against
 * "Android", and an empty third slot. One test checks that choosing a field size, players and the
 * bonus option updates both the labels and Settings. The other checks the order in which a start
 * is refused and the extras then passed to GamePage.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.solriza.balda.activity.GamePage;
import ru.solriza.balda.activity.PreGamePage;

@RunWith(RobolectricTestRunner.class)
public class PreGamePageTest {
    /**
     * Set by open() and read by text() and startRefused(), so those helpers always act on the page
     * opened last.
     */
    private PreGamePage page;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
    }

    /**
     * setup() takes the activity through create, start and resume, so every call builds a new page
     * that reads Settings afresh; reopening after a Settings change is how a stored value becomes
     * visible.
     */
    private PreGamePage open() {
        page = Robolectric.buildActivity(PreGamePage.class).setup().get();
        return page;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The start click must show the given string as its toast and must queue no activity.
     */
    private void startRefused(int message) {
        page.findViewById(R.id.btnStartGame).performClick();
        assertEquals(Host.app().getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void fieldSizeWordsPlayersAndBonusAreChosen() {
        open();
        assertEquals("5X5", text(R.id.tvFieldSize));
        assertEquals(5, text(R.id.edtStartWord).length());
        assertEquals("Player 1", text(R.id.tvPlayer1));
        assertEquals("Android", text(R.id.tvPlayer2));
        assertEquals("", text(R.id.tvPlayer3));

        // Index 3 of the size list gives 7X7 and a new seven-letter start word that the dictionary
        // knows; the reload icon keeps that length.
        page.findViewById(R.id.layoutFieldSize).performClick();
        Host.clickItem(3);
        assertEquals("7X7", text(R.id.tvFieldSize));
        assertEquals(7, Settings.getInstance().getFieldSize(page));
        assertEquals(7, text(R.id.edtStartWord).length());
        assertTrue(Library.getInstance().isWordInDictionary(text(R.id.edtStartWord)));
        page.findViewById(R.id.ivReload).performClick();
        assertEquals(7, text(R.id.edtStartWord).length());

        // In slot 3's three-entry list, index 2 leaves the slot empty, while in slot 2's list the
        // same index picks PLAYER_AI.
        page.findViewById(R.id.layoutPlayer2).performClick();
        Host.clickItem(1);
        assertEquals("Player 2", text(R.id.tvPlayer2));
        page.findViewById(R.id.layoutPlayer3).performClick();
        assertEquals(3, Host.dialog().getListView().getAdapter().getCount());
        Host.clickItem(2);
        assertEquals("", Settings.getInstance().getPlayerName(page, 3));
        page.findViewById(R.id.layoutPlayer2).performClick();
        Host.clickItem(2);
        assertEquals(Settings.PLAYER_AI, Settings.getInstance().getPlayerName(page, 2));

        // Two clicks on the bonus box: the first turns bonus mode off and disables the bonus word
        // field, and the second enables the field again.
        page.findViewById(R.id.checkBonus).performClick();
        assertFalse(Settings.getInstance().getBonusMode(page));
        assertFalse(page.findViewById(R.id.edtBonusWord).isEnabled());
        page.findViewById(R.id.checkBonus).performClick();
        assertTrue(page.findViewById(R.id.edtBonusWord).isEnabled());
        // With the field size stored as 4 before reopening, index 0 of the bonus word dialog gives
        // a four-letter bonus word that differs from the start word.
        Settings.getInstance().saveFieldSize(page, 4);
        open();
        page.findViewById(R.id.edtBonusWord).performClick();
        Host.clickItem(0);
        assertEquals(4, Settings.getInstance().getBonusWordLen(page));
        assertEquals(4, text(R.id.edtBonusWord).length());
        assertNotEquals(text(R.id.edtStartWord), text(R.id.edtBonusWord));
    }

    @Test
    public void startChecksWordAndPlayersThenOpensGame() {
        // Clearing slot 1 before open() makes the missing-player message the first refusal.
        Settings.getInstance().savePlayerName(Host.app(), 1, "");
        open();
        startRefused(R.string.setPlayer1);
        page.findViewById(R.id.layoutPlayer1).performClick();
        Host.clickItem(1);
        // Giving slot 3 the same entry as slot 1 (index 1 in both lists) causes the repeated-names
        // refusal; index 0 then removes the clash, because the next refusal concerns the word.
        page.findViewById(R.id.layoutPlayer3).performClick();
        Host.clickItem(1);
        startRefused(R.string.playerNamesRepeated);
        page.findViewById(R.id.layoutPlayer3).performClick();
        Host.clickItem(0);

        ((TextView) page.findViewById(R.id.edtStartWord)).setText("ДОМ");
        // A three-letter word on the 5X5 field is refused with setValidWord, and "ЗАМОК" passes.
        startRefused(R.string.setValidWord);
        ((TextView) page.findViewById(R.id.edtStartWord)).setText("ЗАМОК");
        // A valid setup first shows a dialog, so nothing has started until its positive button is
        // pressed; the intent then carries the typed start word and the bonus word shown on the
        // page.
        page.findViewById(R.id.btnStartGame).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(GamePage.class.getName(), intent.getComponent().getClassName());
        assertEquals("ЗАМОК", intent.getStringExtra("START_WORD"));
        assertEquals(text(R.id.edtBonusWord), intent.getStringExtra("BONUS_WORD"));

        // Emptying slot 2 and reopening yields the second-player refusal, which the earlier steps
        // never reach.
        Settings.getInstance().savePlayerName(Host.app(), 2, "");
        open();
        startRefused(R.string.setPlayer2);
    }
}
