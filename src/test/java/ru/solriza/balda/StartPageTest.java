package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.solriza.balda.activity.StartPage;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void launcherStartSeedsPlayersAndLoadsDictionary() {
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
}
