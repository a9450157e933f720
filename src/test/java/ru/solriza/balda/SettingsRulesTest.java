/*
 * Checks Settings' player roster and slot rules, and the ten best records kept per field size,
 * without opening any activity. settings is the shared singleton, so setUp initialises it again
 * after Host.prepare and the dictionary load.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.solriza.balda.game.Player;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private final Settings settings = Settings.getInstance();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        ctx = Host.app();
        Host.loadDictionary(Library.TYPE_RU);
        settings.init(ctx);
    }

    /**
     * Collects the names from Settings.getPlayers; after init these are "Player 1" and "Player 2",
     * and PLAYER_AI is not among them even though slot 2 holds it.
     */
    private ArrayList<String> humans() {
        ArrayList<String> names = new ArrayList<>();
        for (Player p : settings.getPlayers(ctx)) names.add(p.getName());
        return names;
    }

    @Test
    public void rosterAndSlotsFollowAddAndDelete() {
        settings.init(ctx);
        assertEquals(java.util.Arrays.asList("Player 1", "Player 2"), humans());
        // Adding a second "Player 2" returns ALREADY_EXISISTS. Slot 1's player has a six-letter
        // keyword, while the roster entry looked up by the same name has an empty keyword.
        assertEquals(ERRCODE.ALREADY_EXISISTS, settings.addPlayer(ctx, new Player("Player 2", "", Player.TYPE_HUMAN)));
        assertEquals(Player.TYPE_AI, settings.getPlayer(ctx, 2).getType());
        assertEquals(6, settings.getPlayer(ctx, 1).getKeyword().length());
        assertEquals("", settings.getPlayerByName(ctx, "Player 1").getKeyword());

        // Deleting a player also clears a slot that held that name. Deleting an unknown name gives
        // NOT_EXISTS; deleting PLAYER_AI returns OK but leaves slot 2 on PLAYER_AI. A deleted name
        // can be added again.
        settings.savePlayerName(ctx, 3, "Player 2");
        assertEquals(ERRCODE.OK, settings.deletePlayer(ctx, "Player 2"));
        assertEquals("", settings.getPlayerName(ctx, 3));
        assertEquals(java.util.Arrays.asList("Player 1"), humans());
        assertEquals(ERRCODE.NOT_EXISTS, settings.deletePlayer(ctx, "Nobody"));
        assertEquals(ERRCODE.OK, settings.deletePlayer(ctx, Settings.PLAYER_AI));
        assertEquals(Settings.PLAYER_AI, settings.getPlayerName(ctx, 2));
        assertEquals(ERRCODE.OK, settings.addPlayer(ctx, new Player("Player 2", "ЗАМОК", Player.TYPE_HUMAN)));
        assertEquals(java.util.Arrays.asList("Player 1", "Player 2"), humans());
    }

    private static Record record(String name, int score) {
        return new Record(name, "", score, 0, 5, "", "ru", true);
    }

    @Test
    public void tenBestRecordsAreKeptBestFirst() {
        // Saves scores 1 to 11 on a 5X5 field; ten records remain, from 11 down to 2.
        for (int score = 1; score <= 11; score++) {
            settings.savePlayerResults(ctx, new Player("P" + score, "", Player.TYPE_HUMAN), record("P" + score, score));
        }
        TreeSet<Record> records = settings.getPlayerResults(ctx, 5);
        assertEquals(10, records.size());
        assertEquals(11, records.first().getScore());
        assertEquals(2, records.last().getScore());

        // tryAppendRecord refuses a score below the lowest one kept. A tie with the best score is
        // accepted and pushes out the lowest (2), so the set stays at ten with two 11s first.
        assertFalse(Utils.tryAppendRecord(records, record("Low", 1)));
        assertTrue(Utils.tryAppendRecord(records, record("Tie", 11)));
        assertEquals(10, records.size());
        assertEquals(3, records.last().getScore());
        java.util.Iterator<Record> best = records.iterator();
        assertEquals(11, best.next().getScore());
        assertEquals(11, best.next().getScore());

        // In a smaller reverse-ordered set, adding the same player and score twice keeps one
        // record, so "A" twice plus "B" gives two records. deleteRecordByName then removes by
        // player name, leaving C and D after B goes.
        TreeSet<Record> few = new TreeSet<>(java.util.Collections.reverseOrder());
        Utils.tryAppendRecord(few, record("A", 4));
        Utils.tryAppendRecord(few, record("A", 4));
        Utils.tryAppendRecord(few, record("B", 4));
        assertEquals(2, few.size());
        assertTrue(Utils.deleteRecordByName(few, "A"));
        assertEquals("B", few.first().getPlayer());
        Utils.tryAppendRecord(few, record("C", 4));
        Utils.tryAppendRecord(few, record("D", 4));
        assertTrue(Utils.deleteRecordByName(few, "B"));
        assertEquals(2, few.size());
    }
}
