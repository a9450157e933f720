/*
 * Checks the start activity. The first launch seeds the players and loads the Russian dictionary,
 * a greeting dialog appears once and leads to the players page, and each button opens its own
 * page. A stored restore flag puts a dialog in front of the pre-game page. setUp only calls
 * Host.prepare, so the players and the dictionary seen here come from StartPage itself.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.solriza.balda.activity.PlayersPage;
import ru.solriza.balda.activity.PreGamePage;
import ru.solriza.balda.activity.RecordsPage;
import ru.solriza.balda.activity.RulesPage;
import ru.solriza.balda.activity.SettingsPage;
import ru.solriza.balda.activity.StartPage;
import ru.solriza.balda.activity.WebRecordsPage;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void launcherStartSeedsPlayersAndLoadsDictionary() {
        // Idling the looper lets the dictionary load finish before the checks run: slot 1 holds
        // "Player 1", slot 2 holds the AI, and two players are stored.
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        Host.idle();

        Settings settings = Settings.getInstance();
        assertEquals("Player 1", settings.getPlayerName(page, 1));
        assertEquals(Settings.PLAYER_AI, settings.getPlayerName(page, 2));
        assertEquals(2, settings.getPlayers(page).size());
        assertTrue(Library.getInstance().isLoaded());
        assertTrue(Library.getInstance().isWordInDictionary("ЗАМОК"));
        assertEquals("WR Games (v 1.0)", ((TextView) page.findViewById(R.id.tv_footer)).getText().toString());
    }

    /**
     * Takes the next started intent and checks its target class, so each click is matched against
     * its own intent.
     */
    private static void assertOpens(Activity from, Class<?> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void greetsOnceAndEveryButtonOpensItsPage() {
        ActivityController<StartPage> controller = Robolectric.buildActivity(StartPage.class).setup();
        StartPage page = controller.get();
        // The positive button of the first-launch dialog opens PlayersPage; a second StartPage
        // built afterwards shows no new dialog.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertOpens(page, PlayersPage.class);
        int dialogs = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(StartPage.class).setup();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        page.findViewById(R.id.btn_start_game).performClick();
        assertOpens(page, PreGamePage.class);
        page.findViewById(R.id.btn_settings).performClick();
        assertOpens(page, SettingsPage.class);
        page.findViewById(R.id.btn_users).performClick();
        assertOpens(page, PlayersPage.class);
        page.findViewById(R.id.btn_rules).performClick();
        assertOpens(page, RulesPage.class);
        // The records button asks first: the positive button opens WebRecordsPage, and the
        // negative button opens the local RecordsPage.
        page.findViewById(R.id.btn_records).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertOpens(page, WebRecordsPage.class);
        page.findViewById(R.id.btn_records).performClick();
        Host.click(DialogInterface.BUTTON_NEGATIVE);
        assertOpens(page, RecordsPage.class);

        // The back button opens the store page with ACTION_VIEW.
        page.findViewById(R.id.btn_back).performClick();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.solriza.balda", store.getDataString());

        // With the restore flag set, after a pause and a resume, the start button shows a dialog
        // whose negative button leads to PreGamePage.
        Settings.getInstance().setRestoreGameFlag(page, true);
        controller.pause().resume();
        page.findViewById(R.id.btn_start_game).performClick();
        Host.click(DialogInterface.BUTTON_NEGATIVE);
        assertOpens(page, PreGamePage.class);
    }
}
