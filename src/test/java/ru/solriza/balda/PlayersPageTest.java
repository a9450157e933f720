/*
 * Robolectric tests of the players page. The page is built after settings and the dictionary are
 * ready. One test checks the listed rows, adding a player with a generated keyword, and the names
 * refused. The other checks deleting after confirmation, with the player's results and slot
 * cleared, and changing a keyword, after which the player's id is worked out again.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.solriza.balda.activity.PlayersPage;
import ru.solriza.balda.game.Player;

@RunWith(RobolectricTestRunner.class)
public class PlayersPageTest {
    private PlayersPage page;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
        page = Robolectric.buildActivity(PlayersPage.class).setup().get();
        // A short idle runs the work the page posted while it was starting.
        Host.idleFor(20);
    }

    private LinearLayout rows() {
        return (LinearLayout) page.findViewById(R.id.layoutPlayers);
    }

    private void add(String name) {
        ((EditText) page.findViewById(R.id.edtPlayer)).setText(name);
        page.findViewById(R.id.btnAddPlayer).performClick();
    }

    private String toast(int id) {
        return Host.app().getString(id);
    }

    @Test
    public void listsAddsAndRefusesPlayers() {
        // Settings start with two players, each at a total of 0.
        assertEquals(2, rows().getChildCount());
        assertEquals("Player 1", ((TextView) rows().getChildAt(0).findViewById(R.id.tvPlayer)).getText().toString());
        assertEquals("0", ((TextView) rows().getChildAt(0).findViewById(R.id.tvTotalScore)).getText().toString());

        add("Masha");
        assertEquals(toast(R.string.player_added), ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows().getChildCount());
        String keyword = Settings.getInstance().getPlayerByName(page, "Masha").getKeyword();
        // A new player gets a 6-letter dictionary word as keyword, which its row shows.
        assertEquals(6, keyword.length());
        assertTrue(Library.getInstance().isWordInDictionary(keyword));
        assertEquals(keyword, ((TextView) rows().getChildAt(2).findViewById(R.id.etKeyword)).getText().toString());

        // The AI's name and an existing name are refused, each with its own toast.
        add("Android");
        assertEquals(toast(R.string.player_android), ShadowToast.getTextOfLatestToast());
        add("Player 2");
        assertEquals(toast(R.string.player_exists), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // An empty name is ignored without any toast and adds no row.
        add("");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(3, rows().getChildCount());
        // Settings hold the two first players and the one added.
        assertEquals(2 + 1, Settings.getInstance().getPlayers(page).size());
    }

    @Test
    public void deletesAfterConfirmingAndChangesKeyword() {
        // A record is saved first, so the test can show that deletion removes the player's
        // results.
        Settings.getInstance().savePlayerResults(page, new Player("Player 1", "", Player.TYPE_HUMAN),
                new Record("Player 1", "", 7, 0, 5, "ОКО", "ru", true));
        // Clicking a name copies it into the edit field, which the delete button acts on.
        rows().getChildAt(0).findViewById(R.id.tvPlayer).performClick();
        assertEquals("Player 1", ((EditText) page.findViewById(R.id.edtPlayer)).getText().toString());
        page.findViewById(R.id.btnDeletePlayer).performClick();
        // Nothing is deleted until the dialog is confirmed.
        assertEquals(2, rows().getChildCount());
        Host.click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, rows().getChildCount());
        assertNull(Settings.getInstance().getPlayerByName(page, "Player 1"));
        // The player's slot 1 is emptied too.
        assertEquals("", Settings.getInstance().getPlayerName(page, 1));
        assertTrue(Settings.getInstance().getPlayerResults(page, 5).isEmpty());

        View row = rows().getChildAt(0);
        ((EditText) row.findViewById(R.id.etKeyword)).setText("СЕКРЕТ");
        row.findViewById(R.id.ivSaveIcon).performClick();
        // The new keyword is not saved until it is confirmed.
        assertFalse("СЕКРЕТ".equals(Settings.getInstance().getPlayerByName(page, "Player 2").getKeyword()));
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Player player = Settings.getInstance().getPlayerByName(page, "Player 2");
        assertEquals("СЕКРЕТ", player.getKeyword());
        // The id is worked out again from the name and the new keyword.
        assertEquals(Utils.getPlayerMd5Id("Player 2", "СЕКРЕТ"), player.getId());
    }
}
