/*
 * Robolectric tests that drive GamePage only through its views and dialogs. setUp resets the
 * Library singleton, starts the local game server, initialises settings and loads the Russian
 * dictionary. Most tests then open a 5x5 game with start(). The helpers build touch events in the
 * receiving cell's frame and advance the main looper's clock, so timers, panel animations and the
 * AI's turn run on demand. The tests cover placing a letter and tracing a word, the AI's turn,
 * skipping and the step timeout, the end of a game with records and server requests, words missing
 * from the dictionary, saving and resuming, and pausing the timer while side pages are open.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.solriza.balda.activity.BrowserPage;
import ru.solriza.balda.activity.GamePage;
import ru.solriza.balda.activity.PreGamePage;
import ru.solriza.balda.activity.StartPage;
import ru.solriza.balda.activity.UsedWordPage;

@RunWith(RobolectricTestRunner.class)
public class GamePageTest {
    /**
     * Set by start() or by Host.next; text() and the other helpers read their views from it.
     */
    private GamePage page;

    @Before
    public void setUp() throws Exception {
        // Must run before the dictionary load, so that load() reads everything again instead of
        // keeping the state left by the previous test.
        Host.prepare();
        // Points settings at the local server, whose received() list later shows what the app
        // sent.
        Host.server();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
    }

    /**
     * START_WORD fills the middle row. BONUS_WORD names the word that earns extra points. setup()
     * takes the activity through create, start and resume, and idle() runs whatever the activity
     * posted to the main looper, so the field is ready before the test touches it.
     */
    private GamePage start() {
        // A 5x5 field: ЗАМОК stands in row 3, cells 11 to 15.
        Intent intent = new Intent(Host.app(), GamePage.class)
                .putExtra("START_WORD", "замок").putExtra("BONUS_WORD", "око");
        page = Robolectric.buildActivity(GamePage.class, intent).setup().get();
        Host.idle();
        return page;
    }

    /** A cell of the field (ids 1 to 25) or a text view of the page. */
    private TextView text(int id) {
        return (TextView) page.findViewById(id);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; used to pick a
     * key off the keyboard panel by its letter. It returns null when nothing matches, so a missing
     * key makes the caller's performClick throw.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void touch(View receiver, int action, View at) {
        // Gives the centre of at in the receiver's coordinates, so a gesture that starts on one
        // cell can move over another. Example: receiver left 0, at left 200, at width 100 give x =
        // 200 - 0 + 50 = 250. Both views are taken to share a parent, since getLeft and getTop are
        // measured from it.
        float x = at.getLeft() - receiver.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() - receiver.getTop() + at.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        receiver.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts the letter into the empty cell through the keyboard panel. */
    private void putLetter(int id, String letter) {
        // A down/up pair on an empty cell opens the keyboard panel. The 400 ms waits let the
        // panel's show and hide animations run before the key is clicked and after it.
        touch(text(id), MotionEvent.ACTION_DOWN, text(id));
        touch(text(id), MotionEvent.ACTION_UP, text(id));
        Host.idleFor(400);
        find(page.findViewById(R.id.keyboardPanel), letter).performClick();
        Host.idleFor(400);
    }

    /** Traces a word through the cells, as a finger does. */
    private void trace(int... ids) {
        // Every event goes to the first cell, which takes the whole gesture as a finger's would.
        // Each MOVE carries the centre of the next cell, including the first cell itself, so the
        // word starts there. Example: trace(14, 15, 10) runs over О and К of ЗАМОК, then the cell
        // above К.
        touch(text(ids[0]), MotionEvent.ACTION_DOWN, text(ids[0]));
        for (int id : ids) {
            touch(text(ids[0]), MotionEvent.ACTION_MOVE, text(id));
        }
        touch(text(ids[0]), MotionEvent.ACTION_UP, text(ids[0]));
    }

    @Test
    public void humanTurnPlacesLetterTracesWordAndScores() {
        start();
        View keyboard = page.findViewById(R.id.keyboardPanel);
        // Cell 10 is the empty cell above К in cell 15, so it can take a letter.
        touch(text(10), MotionEvent.ACTION_DOWN, text(10));
        Host.idleFor(400);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        find(keyboard, "О").performClick();
        Host.idleFor(400);
        assertEquals("О", text(10).getText().toString());
        assertEquals(View.GONE, keyboard.getVisibility());

        // Cells 14, 15 and 10 hold О, К and the new О, which spells ОКО.
        trace(14, 15, 10);
        assertEquals("ОКО", text(R.id.tvWord).getText().toString());
        page.findViewById(R.id.ivApplyWord).performClick();

        // Three letters and the bonus word's three.
        assertEquals("6", text(R.id.tvUser1Score).getText().toString());
        // After a scored word the turn passes to player 2, shown by that player's active marker.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivUser2Active).getVisibility());
    }

    /** Player 1 plays ОКО; then the AI answers. */
    private void playOkoAndLetAiAnswer() {
        putLetter(10, "О");
        trace(14, 15, 10);
        page.findViewById(R.id.ivApplyWord).performClick();
        // 5000 ms gives the AI's turn time to run to its end.
        Host.idleFor(5000);
    }

    /**
     * The name under which the library keeps the AI's words.
     */
    private String aiName() {
        return Host.app().getString(R.string.Android);
    }

    @Test
    public void aiFindsWordScoresItAndCanBeBlackListed() {
        start();
        playOkoAndLetAiAnswer();

        String aiWord = text(R.id.tvWord).getText().toString();
        // The test expects the AI to score one point per letter of its word, since no bonus
        // applies to it.
        assertEquals(String.valueOf(aiWord.length()), text(R.id.tvUser2Score).getText().toString());
        assertEquals(aiWord, Library.getInstance().getPlayerWordsList(aiName()).get(0));
        assertTrue(Library.getInstance().isWordInDictionary(aiWord));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivUser1Active).getVisibility());

        // Cancelling the AI's word and confirming puts it on the black list. After resetUsed
        // clears the used lists, findExt still rejects it, so the black list alone keeps it out.
        page.findViewById(R.id.ivCancelWord).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Library.getInstance().isWordInBlackList(aiWord));
        Library.getInstance().resetUsed();
        assertFalse(Library.getInstance().findExt(aiWord));
    }

    @Test
    public void aiSkipsWhenItFindsNoWord() throws Exception {
        // Black-lists every word of the raw Russian dictionary, so the AI can find no playable
        // word and must skip. The \A delimiter makes next() return the whole resource as one
        // string, which is then split on whitespace and on semicolons.
        for (String line : new java.util.Scanner(Host.app().getResources().openRawResource(R.raw.dict_ru), "UTF-8")
                .useDelimiter("\\A").next().split("\\s+")) {
            for (String word : line.split(";")) {
                Library.getInstance().addToBlackList(word, Host.app());
            }
        }
        start();
        playOkoAndLetAiAnswer();

        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.ai_skip_step)));
        assertEquals("0", text(R.id.tvUser2Score).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivUser1Active).getVisibility());
    }

    @Test
    public void skipDialogAndStepTimeoutPassTheTurn() {
        // A 30-second limit for each step.
        Settings.getInstance().setStepTime(Host.app(), 30);
        start();
        // Player 1 skips after confirming. Within the 5000 ms the AI moves and the turn comes
        // back.
        page.findViewById(R.id.ivSkipStep).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivUser2Active).getVisibility());
        Host.idleFor(5000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivUser1Active).getVisibility());

        android.widget.ProgressBar bar = (android.widget.ProgressBar) page.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Host.idleFor(15000);
        // 15 s into a 30 s step, the bar is expected to read about half, from 40 to 60.
        assertTrue(bar.getProgress() >= 40 && bar.getProgress() <= 60);
        String aiScore = text(R.id.tvUser2Score).getText().toString();
        // 21 more seconds puts the step at least 36 s in, past the 30 s limit. The timeout toast
        // shows, the turn passes to the AI, and the AI's score changes.
        Host.idleFor(21000);
        assertTrue(ShadowToast.showedToast(Host.app().getString(R.string.step_timeout)));
        assertFalse(aiScore.equals(text(R.id.tvUser2Score).getText().toString()));
    }

    /**
     * Skip button, confirmation, then 5000 ms for the AI's reply.
     */
    private void skip() {
        page.findViewById(R.id.ivSkipStep).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Host.idleFor(5000);
    }

    @Test
    public void gameEndsAtSkipLimitSavesRecordsAndClosesBothPages() {
        // Starts from the pre-game page, so that the game's result can be fed back to it at the
        // end.
        PreGamePage pre = Robolectric.buildActivity(PreGamePage.class).setup().get();
        ((TextView) pre.findViewById(R.id.edtStartWord)).setText("ЗАМОК");
        pre.findViewById(R.id.btnStartGame).performClick();
        // The request is kept so that receiveResult below can match it.
        Intent request = shadowOf(pre).peekNextStartedActivityForResult().intent;
        page = Host.next(pre, GamePage.class);
        Host.idle();

        playOkoAndLetAiAnswer();
        // Together with its move, player 1's three skips reach the skip limit and end the game.
        skip();
        skip();
        skip();

        // The end dialog names a winner or a draw. The message is passed to assertTrue so a
        // failure prints it.
        String message = shadowOf(Host.dialog()).getMessage().toString();
        assertTrue(message, message.startsWith(Host.app().getString(R.string.Winner) + ": ")
                || message.startsWith(Host.app().getString(R.string.dead_heat)));
        Host.click(DialogInterface.BUTTON_NEGATIVE);

        // This game is not started through start(), which sets ОКО as the bonus word, so the
        // expected record and total are just the 3 letters of ОКО. Only player 1's record is
        // expected.
        java.util.TreeSet<Record> records = Settings.getInstance().getPlayerResults(Host.app(), 5);
        assertEquals(1, records.size());
        assertEquals("Player 1", records.first().getPlayer());
        assertEquals(3, records.first().getScore());
        assertEquals(3, Settings.getInstance().getPlayerByName(Host.app(), "Player 1").getTotalScore());
        // A finished game leaves nothing to restore.
        assertFalse(Settings.getInstance().isNeedGameRestore(Host.app()));

        assertTrue(page.isFinishing());
        // The game returns ACTION_CODE 1. Fed back to the pre-game page, that result makes the
        // pre-game page finish too.
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("ACTION_CODE", 0));
        shadowOf(pre).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(pre.isFinishing());
    }

    @Test
    public void unknownWordIsAddedSentAndPlayed() throws Exception {
        start();
        // Р above К lets the trace below spell КР, which the dictionary lacks, so applying it
        // brings up the unknown-word dialog.
        putLetter(10, "Р");
        trace(15, 10);
        page.findViewById(R.id.ivApplyWord).performClick();
        // The neutral button adds the word. The checks below expect it in the white list, in the
        // stored list as "КР;" with a closing semicolon, scored at its 2 letters, and sent as an
        // add_word request, which is the last request the server received.
        Host.click(DialogInterface.BUTTON_NEUTRAL);

        assertTrue(Library.getInstance().isWordInWhiteList("КР"));
        assertEquals("КР;", Settings.getInstance().getWhiteListStr(Host.app(), Library.TYPE_RU));
        assertEquals("2", text(R.id.tvUser1Score).getText().toString());
        java.util.List<org.json.JSONObject> received = Host.server().received();
        org.json.JSONObject request = received.get(received.size() - 1);
        assertEquals("add_word", request.getString("action"));
        assertEquals("КР", request.getString("word"));
        assertEquals("Player 1", request.getString("player"));
    }

    @Test
    public void answeringNoToUnknownWordClearsTheSelection() {
        start();
        putLetter(10, "Р");
        trace(15, 10);
        page.findViewById(R.id.ivApplyWord).performClick();
        // The negative button declines the word: the selection is cleared, nothing is scored and
        // the white list stays unchanged.
        Host.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", text(R.id.tvWord).getText().toString());
        assertEquals("0", text(R.id.tvUser1Score).getText().toString());
        assertFalse(Library.getInstance().isWordInWhiteList("КР"));
    }

    @Test
    public void gameEndSendsRecordAndScoreKeepingTheServersHigherTotal() throws Exception {
        // Player 1 is saved locally with a total of 0. The server is then sent a total of 50 that
        // is never saved locally, so the two totals disagree when the game starts.
        ru.solriza.balda.game.Player seed = new ru.solriza.balda.game.Player("Player 1", "КРОТ",
                ru.solriza.balda.game.Player.TYPE_HUMAN);
        Settings.getInstance().savePlayer(Host.app(), seed);
        seed.setTotalScore(50);
        new ru.solriza.balda.network.HttpConnection(Host.app()).sendPlayerScore(seed);
        start();
        playOkoAndLetAiAnswer();
        skip();
        skip();
        skip();
        // The positive button of the end dialog, which the checks below expect to send the record
        // and the score.
        Host.click(DialogInterface.BUTTON_POSITIVE);

        java.util.List<org.json.JSONObject> received = Host.server().received();
        // add_record is the next-to-last request and add_player_score the last.
        org.json.JSONObject record = received.get(received.size() - 2);
        assertEquals("add_record", record.getString("action"));
        assertEquals("Player 1", record.getString("player"));
        assertEquals(seed.getId(), record.getString("player_id"));
        assertEquals(6, record.getInt("score"));
        // Words are sent joined, each followed by a space.
        assertEquals("ОКО ", record.getString("words"));
        assertEquals("add_player_score", received.get(received.size() - 1).getString("action"));
        // 56 is the server's 50 plus this game's 6 (ОКО and the bonus), not the local 0 plus 6.
        assertEquals(56, Settings.getInstance().getPlayerByName(Host.app(), "Player 1").getTotalScore());
        assertEquals(6, Settings.getInstance().getPlayerResults(Host.app(), 5).first().getScore());
        assertTrue(page.isFinishing());
    }

    @Test
    public void savedGameResumesAsItWas() {
        start();
        playOkoAndLetAiAnswer();
        String aiWord = text(R.id.tvWord).getText().toString();
        String aiScore = text(R.id.tvUser2Score).getText().toString();
        // Back, then the dialog's neutral button, leaves the game and keeps it saved.
        page.onBackPressed();
        Host.click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(page.isFinishing());

        StartPage startPage = Robolectric.buildActivity(StartPage.class).setup().get();
        startPage.findViewById(R.id.btn_start_game).performClick();
        // The start page offers to resume the saved game, and the positive button accepts.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        page = Host.next(startPage, GamePage.class);
        Host.idle();

        // Cell 10 keeps the placed О and the row of ЗАМОК starts at cell 11.
        assertEquals("О", text(10).getText().toString());
        assertEquals("З", text(11).getText().toString());
        assertEquals("6", text(R.id.tvUser1Score).getText().toString());
        assertEquals(aiScore, text(R.id.tvUser2Score).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivUser1Active).getVisibility());
        Library library = Library.getInstance();
        assertEquals(java.util.Arrays.asList("ОКО"), library.getPlayerWordsList("Player 1"));
        assertEquals(java.util.Arrays.asList(aiWord), library.getPlayerWordsList(aiName()));
        // The used list is restored too, including the start word.
        assertTrue(library.isWordUsed("ЗАМОК"));
        page.findViewById(R.id.ivBonusInfo).performClick();
        assertEquals(Host.app().getString(R.string.BonusWord) + " ОКО", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wordInfoAndUsedWordsPagesPauseAndResumeTheGame() {
        Settings.getInstance().setStepTime(Host.app(), 30);
        start();
        putLetter(10, "О");
        trace(14, 15, 10);
        // Word info opens the dictionary page for the traced word, lower-cased in its address.
        page.findViewById(R.id.ivWordInfo).performClick();
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        BrowserPage browser = Host.next(page, BrowserPage.class);
        assertEquals("https://ru.wiktionary.org/wiki/око",
                shadowOf((android.webkit.WebView) browser.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
        browser.findViewById(R.id.btn_back).performClick();
        // The page's result is delivered by hand, as the game would get it on return.
        shadowOf(page).receiveResult(request, shadowOf(browser).getResultCode(), null);

        // Applying ОКО starts the AI's turn. After the 5000 ms the timer runs for player 1 again.
        page.findViewById(R.id.ivApplyWord).performClick();
        Host.idleFor(5000);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) page.findViewById(R.id.progressBar);
        page.findViewById(R.id.ivUsedWordList).performClick();
        request = shadowOf(page).peekNextStartedActivityForResult().intent;
        UsedWordPage used = Host.next(page, UsedWordPage.class);
        assertEquals("ОКО", ((TextView) ((ViewGroup) used.findViewById(R.id.listViewWords1)).getChildAt(0)).getText().toString());
        // The AI's list holds its one word, and with two players the third column is hidden.
        assertEquals(1, ((ViewGroup) used.findViewById(R.id.listViewWords2)).getChildCount());
        assertEquals(View.GONE, used.findViewById(R.id.layout_player3).getVisibility());

        int progress = bar.getProgress();
        Host.idleFor(6000);
        // While the used-words page is open the step timer is paused: 6 s pass and the bar does
        // not change.
        assertEquals(progress, bar.getProgress());
        used.findViewById(R.id.btn_back).performClick();
        shadowOf(page).receiveResult(request, shadowOf(used).getResultCode(), null);
        Host.idleFor(3000);
        // After the result comes back the timer runs on, so 3 s move the bar.
        assertTrue(bar.getProgress() > progress);
    }
}
