/*
 * Checks the app's network calls against the GameServer returned by Host.server, reading the JSON
 * requests it received. Word lists send a word, the records page shares a record, the web records
 * page shows the server's page, and HttpConnection maps each kind of failure to an ERRCODE value.
 * Host.noServer and Host.replying change how the server side answers for the rest of a test, so
 * every step after such a call sees that answer.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import ru.solriza.balda.activity.RecordsPage;
import ru.solriza.balda.activity.WebRecordsPage;
import ru.solriza.balda.activity.WordList;
import ru.solriza.balda.game.Player;
import ru.solriza.balda.network.HttpConnection;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Taken from Host in setUp right after Host.prepare; the tests read it through received() and
     * url().
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        server = Host.server();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
    }

    /**
     * Returns the last element of received(); if no request has arrived, get(-1) throws.
     */
    private JSONObject lastRequest() {
        List<JSONObject> received = server.received();
        return received.get(received.size() - 1);
    }

    /**
     * Opens a WordList of the given type, clicks its first row and confirms with the neutral
     * button, which is the button that sends the word.
     */
    private void sendFirstWord(String listType) {
        Intent intent = new Intent(Host.app(), WordList.class).putExtra("LIST_TYPE", listType);
        WordList page = Robolectric.buildActivity(WordList.class, intent).setup().get();
        ((ListView) page.findViewById(R.id.listViewWords)).performItemClick(null, 0, 0);
        Host.click(DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void wordListSendsWordWithItsListsAction() throws Exception {
        // Each list holds a single word, so the first row of each list is known in advance.
        Library.getInstance().addToBlackList("КОТ", Host.app());
        Library.getInstance().addToWhiteList("ЗАМК", Host.app());

        // A black-list word goes out as remove_word and a white-list word as add_word; each
        // request also carries the player, "ru" and the id from Utils.getDeviceId.
        sendFirstWord("black_list");
        assertEquals(Host.app().getString(R.string.Word_was_sent), ShadowToast.getTextOfLatestToast());
        JSONObject request = lastRequest();
        assertEquals("remove_word", request.getString("action"));
        assertEquals("КОТ", request.getString("word"));
        assertEquals("Player 1", request.getString("player"));
        assertEquals("ru", request.getString("lang"));
        assertEquals(Utils.getDeviceId(Host.app()), request.getString("imei"));

        sendFirstWord("white_list");
        assertEquals("add_word", lastRequest().getString("action"));
        assertEquals("ЗАМК", lastRequest().getString("word"));

        // With no server, the same send shows send_word_error instead of the success toast.
        Host.noServer();
        sendFirstWord("white_list");
        assertEquals(Host.app().getString(R.string.send_word_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Child 0 of the list is the size header, so child 1 is the first record row.
     */
    private View shareIcon(RecordsPage page) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.layout_records_list);
        return list.getChildAt(1).findViewById(R.id.ivShareRecord);
    }

    @Test
    public void recordsPageSharesARecord() throws Exception {
        // The saved record is valid and on a 6X6 field, so its row shows a share icon.
        RecordsPageTest.save("Player 1", 12, 6, true);
        RecordsPage page = Robolectric.buildActivity(RecordsPage.class).setup().get();
        shareIcon(page).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Host.app().getString(R.string.record_send_ok), ShadowToast.getTextOfLatestToast());
        JSONObject request = lastRequest();
        assertEquals("add_record", request.getString("action"));
        assertEquals(12, request.getInt("score"));
        assertEquals(6, request.getInt("field_size"));
        assertEquals("ОКО ДОМ", request.getString("words"));
        // After sharing, the stored Player 1 has a six-letter keyword, and the request's player_id
        // equals that player's id.
        Player player = Settings.getInstance().getPlayerByName(page, "Player 1");
        assertEquals(6, player.getKeyword().length());
        assertEquals(player.getId(), request.getString("player_id"));

        // A reply with code 1 counts as a failure, so the second share shows record_send_error.
        Host.replying("{\"code\":1}");
        shareIcon(page).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Host.app().getString(R.string.record_send_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webRecordsPageShowsTheServersRecords() throws Exception {
        new HttpConnection(Host.app()).sendRecord(new Record("Masha", "id", 21, 0, 7, "ОКО", "ru", true));
        WebRecordsPage page = Robolectric.buildActivity(WebRecordsPage.class).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wvBrowser)).getLastLoadedUrl();
        assertEquals(server.url(), url);
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<td>Masha</td><td>21</td><td>7</td><td>ОКО</td>"));
    }

    @Test
    public void connectionReportsEachFailureAndKeepsTheHigherTotal() throws Exception {
        Player player = new Player("Player 1", "КЛЮЧ", Player.TYPE_HUMAN);
        player.setTotalScore(80);
        HttpConnection connection = new HttpConnection(Host.app());
        assertEquals(ERRCODE.OK, connection.sendPlayerScore(player));
        player.setTotalScore(30);
        assertEquals(ERRCODE.OK, connection.sendPlayerScore(player));
        assertEquals(80, player.getTotalScore());
        player.setTotalScore(90);
        assertEquals(ERRCODE.OK, connection.sendPlayerScore(player));
        assertEquals(90, player.getTotalScore());

        // Each failure kind has its own code. No server gives EMPTY_DATA; a non-JSON body gives
        // PARSE_JSON_ERROR, and so does {"code":0} for a score send; code 3 gives ERROR for both
        // records and words.
        Record record = new Record("Player 1", "id", 5, 0, 5, "", "ru", true);
        Host.noServer();
        assertEquals(ERRCODE.EMPTY_DATA, connection.sendWord("КОТ", "Player 1", 0));
        Host.replying("<html>records</html>");
        assertEquals(ERRCODE.PARSE_JSON_ERROR, connection.sendRecord(record));
        Host.replying("{\"code\":0}");
        assertEquals(ERRCODE.PARSE_JSON_ERROR, connection.sendPlayerScore(player));
        Host.replying("{\"code\":3}");
        assertEquals(ERRCODE.ERROR, connection.sendRecord(record));
        assertEquals(ERRCODE.ERROR, connection.sendWord("КОТ", "Player 1", 1));
    }
}
