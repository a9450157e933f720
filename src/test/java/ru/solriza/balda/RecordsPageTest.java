/*
 * Checks the local records page and the rules page with Robolectric. save() writes records through
 * Settings.savePlayerResults, and ServerTest reuses it, which is why it is static and
 * package-visible. The records test builds two field-size sections from five saves and then
 * follows sorting, score highlighting, the share icon, the words drop-down and clearing. The rules
 * test checks which HTML asset the page loads for each dictionary language.
 */
package ru.solriza.balda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.solriza.balda.activity.RecordsPage;
import ru.solriza.balda.activity.RulesPage;
import ru.solriza.balda.activity.ThemeManager;
import ru.solriza.balda.game.Player;

@RunWith(RobolectricTestRunner.class)
public class RecordsPageTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Settings.getInstance().init(Host.app());
        Host.loadDictionary(Library.TYPE_RU);
    }

    /**
     * Every record saved here has the words "ОКО ДОМ", the language "ru" and the player's name as
     * its own; only score, field size and valid differ between calls.
     */
    static void save(String name, int score, int fieldSize, boolean valid) {
        Settings.getInstance().savePlayerResults(Host.app(), new Player(name, "", Player.TYPE_HUMAN),
                new Record(name, "", score, 0, fieldSize, "ОКО ДОМ", "ru", valid));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void sectionsBestFirstTopThreeMarkedWordsOnDemandAndClear() {
        save("Masha", 10, 7, true);
        save("Player 1", 12, 5, true);
        save("Player 2", 9, 5, true);
        save("Player 1", 7, 5, false);
        save("Player 2", 15, 5, true);
        RecordsPage page = Robolectric.buildActivity(RecordsPage.class).setup().get();
        ViewGroup list = (ViewGroup) page.findViewById(R.id.layout_records_list);

        // There are seven children: a 7X7 header, its one record, a 5X5 header and four 5X5
        // records, in that order.
        assertEquals(7, list.getChildCount());
        assertEquals("7X7", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Masha", text(list.getChildAt(1), R.id.tvPlayer));
        assertEquals("5X5", ((TextView) list.getChildAt(2)).getText().toString());
        // The four 5X5 scores appear best first, 15, 12, 9, 7, although they were saved in the
        // order 12, 9, 7, 15; only the first three take the theme's accent colour.
        String[] scores = {"15", "12", "9", "7"};
        int accent = page.getColor(ThemeManager.getAccentColorId());
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(3 + i);
            assertEquals(scores[i], text(row, R.id.tvScore));
            int color = ((TextView) row.findViewById(R.id.tvScore)).getCurrentTextColor();
            if (i < 3) assertEquals(accent, color); else assertNotEquals(accent, color);
        }
        // The last row holds the score-7 record saved with valid false, and its share icon is
        // gone, while the valid score-9 row above it keeps the icon.
        View last = list.getChildAt(6);
        assertEquals(View.GONE, last.findViewById(R.id.ivShareRecord).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.ivShareRecord).getVisibility());

        // The words text is filled in even though its container starts hidden. The show icon
        // toggles the container and, while it is open, displays the theme's up icon.
        assertEquals("ОКО ДОМ", text(last, R.id.tvWords));
        assertEquals(View.GONE, last.findViewById(R.id.layoutWords).getVisibility());
        last.findViewById(R.id.ivShowIcon).performClick();
        assertEquals(View.VISIBLE, last.findViewById(R.id.layoutWords).getVisibility());
        assertEquals(ThemeManager.getUpIconId(), shadowOf(((android.widget.ImageView) last.findViewById(R.id.ivShowIcon))
                .getDrawable()).getCreatedFromResId());
        last.findViewById(R.id.ivShowIcon).performClick();
        assertEquals(View.GONE, last.findViewById(R.id.layoutWords).getVisibility());

        // Clearing needs the dialog's positive button. It empties the view and the stored results
        // for both sizes.
        page.findViewById(R.id.btn_clear).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getChildCount());
        assertTrue(Settings.getInstance().getPlayerResults(page, 5).isEmpty());
        assertTrue(Settings.getInstance().getPlayerResults(page, 7).isEmpty());
    }

    @Test
    public void rulesShowInTheDictionaryLanguage() throws Exception {
        RulesPage page = Robolectric.buildActivity(RulesPage.class).setup().get();
        assertEquals("file:///android_asset/rules_ru.html",
                shadowOf((WebView) page.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
        Host.loadDictionary(Library.TYPE_EN);
        page = Robolectric.buildActivity(RulesPage.class).setup().get();
        assertEquals("file:///android_asset/rules_en.html",
                shadowOf((WebView) page.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
        assertTrue(new String(page.getAssets().open("rules_en.html").readAllBytes(), "UTF-8").contains("Rules"));
        assertTrue(new String(page.getAssets().open("rules_ru.html").readAllBytes(), "UTF-8").contains("Правила"));
    }
}
