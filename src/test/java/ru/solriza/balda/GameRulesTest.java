/*
 * Robolectric tests of the game rules, run without the game page. They cover selection and
 * finalising on ItemList, the AI's choice of word, winners and the skip limit in Game, and
 * dictionary lookup with its white, black and used lists. setUp resets the Library singleton and
 * loads the Russian dictionary, and each test builds its own field where it needs one.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.solriza.balda.game.Ai;
import ru.solriza.balda.game.Comb;
import ru.solriza.balda.game.Game;
import ru.solriza.balda.game.Item;
import ru.solriza.balda.game.ItemList;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * The singleton the app code shares. Host.prepare in setUp makes it reload, so words listed by
     * one test do not leak into the next.
     */
    private final Library library = Library.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
    }

    /**
     * A 5x5 field with ЗАМОК in row 3. Rows and columns passed to get() count from 1. The listener
     * ignores word changes.
     */
    private static ItemList field() {
        ItemList list = new ItemList(5);
        list.init();
        list.setListener(new OnChangeListListener() {
            @Override
            public void onWordChanged(String word) {
            }
        });
        list.setStartWord(3, "ЗАМОК");
        return list;
    }

    @Test
    public void selectionTakesNeighbouringFilledCellsAndNeedsTheNewLetter() throws Exception {
        ItemList list = field();
        // Empty cells next to the word (rows 2 and 4) wait for a letter. An empty cell away from
        // it, and the filled cells, stay idle.
        assertEquals(Item.STATE_WAITING, list.get(2, 1).getState());
        assertEquals(Item.STATE_WAITING, list.get(4, 5).getState());
        assertEquals(Item.STATE_IDLE, list.get(1, 1).getState());
        assertEquals(Item.STATE_IDLE, list.get(3, 1).getState());

        Item current = list.get(2, 5);
        list.setItemCurrent(current);
        // Before the current cell has a letter, selecting a filled cell builds no word.
        list.setItemSelected(list.get(3, 4), false);
        assertEquals("", list.getWord());

        list.setLetter("О");
        // false starts a new selection at О (3,4). А (3,2) is not next to the last cell, so it is
        // skipped. К (3,5) and the new О (2,5) extend the word to ОКО.
        list.setItemSelected(list.get(3, 4), false);
        list.setItemSelected(list.get(3, 2), true);
        list.setItemSelected(list.get(3, 5), true);
        list.setItemSelected(current, true);
        assertEquals("ОКО", list.getWord());
        assertTrue(list.checkWord());
        // Cells already taken, or not next to the last cell, leave the word unchanged.
        list.setItemSelected(list.get(3, 4), true);
        list.setItemSelected(list.get(3, 3), true);
        assertEquals("ОКО", list.getWord());

        list.resetAllSelectedItems(false);
        list.setItemSelected(list.get(3, 2), false);
        list.setItemSelected(list.get(3, 3), true);
        assertEquals("АМ", list.getWord());
        // АМ fails checkWord; it does not use the new letter.
        assertFalse(list.checkWord());

        list.resetAllSelectedItems(false);
        // Finalising keeps the letter, makes its cell idle like the other filled cells, and wakes
        // the empty cell above it.
        list.finalizeWord();
        assertEquals("О", current.getLetter());
        assertEquals(Item.STATE_IDLE, current.getState());
        assertEquals(Item.STATE_WAITING, list.get(1, 5).getState());
        assertTrue(list.checkFreeItems());

        ItemList copy = new ItemList(5);
        // A JSON round trip must give back the same field.
        copy.initFromJson(new org.json.JSONArray(list.getJsonString()));
        assertEquals(list.toString(), copy.toString());
    }

    @Test
    public void aiPlaysAnUnusedDictionaryWordThroughItsNewLetter() {
        // The AI is player 0 and has ЗАМОК as used, so it cannot play the start word.
        library.addPlayer(0, Library.SYSTEM);
        library.addToUsedList(Library.SYSTEM, "ЗАМОК");
        ItemList list = field();
        Ai ai = new Ai(Game.LEVEL_EASY);
        ai.setItemList(list);

        Comb comb = ai.go(0);
        String word = comb.toString();
        assertTrue(word, library.isWordInDictionary(word));
        assertFalse(library.isWordUsed(word));
        // At the easy level the word is expected to have 2 to 4 letters, and it must run through
        // the new letter.
        assertTrue(word.length() >= 2 && word.length() <= 4);
        assertTrue(comb.contains(list.getCurrentItem()));
        assertFalse(list.getCurrentItem().isEmpty());

        library.addToBlackList(word, Host.app());
        list = field();
        ai.setItemList(list);
        // Over 20 fresh tries on a new field the black-listed word never comes back.
        // resetAllSelectedItems(true) clears each try before the next.
        for (int i = 0; i < 20; i++) {
            assertNotEquals(word, ai.go(0).toString());
            list.resetAllSelectedItems(true);
        }
    }

    @Test
    public void winnerDeadHeatAndSkipLimit() {
        // A name in slot 3 makes a third player, so the order is Player 1, Android, Player 2.
        // nextPlayer wraps from 3 back to 1.
        Settings.getInstance().savePlayerName(Host.app(), 3, "Player 2");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Game game = new Game(activity, null);
        assertEquals(3, game.playerCount());
        assertEquals(2, game.nextPlayer().getNumber());
        assertEquals(3, game.nextPlayer().getNumber());
        assertEquals(1, game.nextPlayer().getNumber());

        assertEquals("", game.getWinner());
        game.getPlayer(1).addScore(5);
        game.getPlayer(2).addScore(3);
        // 5 against 3 and 0 gives one winner. Android at 7 then leads.
        assertEquals("Winner: Player 1", game.getWinner());
        game.getPlayer(2).addScore(4);
        assertEquals("Winner: Android", game.getWinner());
        game.getPlayer(3).addScore(7);
        // Android and Player 2 at 7 tie. Player 1 at 7 joins them, and all are listed in player
        // order. Android at 10 leads alone again.
        assertEquals("Dead heat! Winners: Android, Player 2", game.getWinner());
        game.getPlayer(1).addScore(2);
        assertEquals("Dead heat! Winners: Player 1, Android, Player 2", game.getWinner());
        game.getPlayer(2).addScore(3);
        assertEquals("Winner: Android", game.getWinner());

        assertFalse(game.checkSkipedSteps());
        game.getPlayer(3).increaseSkipCounter();
        game.getPlayer(3).increaseSkipCounter();
        assertFalse(game.checkSkipedSteps());
        game.getPlayer(3).increaseSkipCounter();
        // Three skips by one player reach the limit.
        assertTrue(game.checkSkipedSteps());
    }

    @Test
    public void lookupHonoursWhiteBlackAndUsedLists() {
        assertTrue(library.find("ЗАМОК"));
        assertFalse(library.find("ЗАМК"));
        // # stands for the letter to find in a 3-letter word. КОЛ gives Л here, and КОТ gives Т
        // once КОЛ is black-listed.
        assertEquals('Л', library.findWithParams("КО#", 3));

        library.addToWhiteList("ЗАМК", Host.app());
        // The index is rebuilt after the white-list addition, before find is checked.
        library.createIndexMap(Host.app());
        assertTrue(library.find("ЗАМК"));
        library.removeFromWhiteList("ЗАМК", Host.app());
        assertFalse(library.find("ЗАМК"));

        library.addToBlackList("КОЛ", Host.app());
        assertTrue(library.find("КОЛ"));
        // find ignores the black list. findExt honours it, and the used lists as well.
        assertFalse(library.findExt("КОЛ"));
        assertEquals('Т', library.findWithParams("КО#", 3));
        library.removeFromBlackList("КОЛ", Host.app());
        assertTrue(library.findExt("КОЛ"));

        library.addPlayer(1, "Player 1");
        library.addToUsedList("Player 1", "КОЛ");
        assertFalse(library.findExt("КОЛ"));
        assertTrue(library.isWordUsed("КОЛ"));
    }
}
