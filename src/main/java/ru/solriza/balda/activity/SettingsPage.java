/*
 * Runs the settings screen, where each row is a clickable layout whose listener opens a list
 * dialog or another activity. In onCreate, each label is filled from the value stored through
 * Settings.getInstance(). Each choose method builds an AlertDialog of strings. Its click handler
 * first saves the picked index or value through Settings, then calls the matching set method to
 * refresh the label. The dictionary setter also reloads Library, and a theme choice goes to
 * ThemeManager instead of to a label. An AdView banner is built in onCreate and is paused, resumed
 * and destroyed along with the activity.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Settings;
import ru.solriza.balda.game.Player;

public class SettingsPage extends Activity {

    /**
     * Value labels, one per settings row. onCreate assigns them, and the set methods and the
     * player dialog rewrite their text, so they stay null until onCreate has run.
     */
    private TextView tvHardLevel;
    private TextView tvStepTime;
    private CheckBox checkboxSounds;
    private TextView tvDictionary;
    private TextView tvPlayer1;
    private TextView tvPlayer2;
    private TextView tvPlayer3;
    private TextView tvTheme;

    private AdView adView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever theme ThemeManager applies is in place when
        // the layout below is inflated.
        ThemeManager.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_settings_page);

        ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // No result is set before finishing, so the launching StartPage receives
                        // RESULT_CANCELED, a code it accepts when it rechecks the theme.
                        SettingsPage.this.finish();
                    }
                });

        // The three player rows differ only in the slot number passed to choosePlayer, which
        // decides both the extra dialog entry and the label that is updated.
        LinearLayout layoutPlayer1 = (LinearLayout) findViewById(R.id.layoutPlayer1);
        layoutPlayer1.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        choosePlayer(1);
                    }
                });
        tvPlayer1 = (TextView) findViewById(R.id.tvPlayer1);

        LinearLayout layoutPlayer2 = (LinearLayout) findViewById(R.id.layoutPlayer2);
        layoutPlayer2.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        choosePlayer(2);
                    }
                });
        tvPlayer2 = (TextView) findViewById(R.id.tvPlayer2);

        LinearLayout layoutPlayer3 = (LinearLayout) findViewById(R.id.layoutPlayer3);
        layoutPlayer3.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        choosePlayer(3);
                    }
                });
        tvPlayer3 = (TextView) findViewById(R.id.tvPlayer3);

        // player1
        Player p = Settings.getInstance().getPlayer(this, 1);
        // A null player leaves the label with the text given in the layout.
        if (p != null)
            tvPlayer1.setText(p.getName());

        // player2
        p = Settings.getInstance().getPlayer(this, 2);
        if (p != null)
            tvPlayer2.setText(p.getName());

        // player3
        p = Settings.getInstance().getPlayer(this, 3);
        if (p != null)
            tvPlayer3.setText(p.getName());

        LinearLayout layoutHardLevel = (LinearLayout) findViewById(R.id.layoutHardLevel);
        layoutHardLevel.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        chooseHardLevel();
                    }
                });
        tvHardLevel = (TextView) findViewById(R.id.tvHardLevel);

        LinearLayout layoutStepTime = (LinearLayout) findViewById(R.id.layoutStepTime);
        layoutStepTime.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        chooseStepTime();
                    }
                });
        tvStepTime = (TextView) findViewById(R.id.tvStepTime);

        LinearLayout layoutDictType = (LinearLayout) findViewById(R.id.layoutDictType);
        layoutDictType.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        chooseDictionary();
                    }
                });
        tvDictionary = (TextView) findViewById(R.id.tvDictionary);

        LinearLayout layoutUserDict = (LinearLayout) findViewById(R.id.layoutUserDict);
        layoutUserDict.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both word-list rows open WordList and differ only in the LIST_TYPE
                        // extra, "white_list" here and "black_list" below.
                        Intent intent = new Intent(SettingsPage.this, WordList.class);
                        intent.putExtra("LIST_TYPE", "white_list");
                        startActivity(intent);
                    }
                });

        LinearLayout layoutBlackList = (LinearLayout) findViewById(R.id.layoutBlackList);
        layoutBlackList.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(SettingsPage.this, WordList.class);
                        intent.putExtra("LIST_TYPE", "black_list");
                        startActivity(intent);
                    }
                });

        LinearLayout layoutTheme = (LinearLayout) findViewById(R.id.layoutTheme);
        layoutTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseTheme();
            }
        });
        tvTheme = (TextView) findViewById(R.id.tvTheme);

        LinearLayout layoutGooglePlay = (LinearLayout) findViewById(R.id.layoutGooglePlay);
        layoutGooglePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: URI targets this package's store page. startActivity throws
                // ActivityNotFoundException when no activity handles that scheme, and the catch
                // below swallows it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=ru.solriza.balda"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device: the tap does nothing.
                }
            }
        });

        // These calls come after every TextView field above is assigned, because each set method
        // writes to its field. setDictionary also loads the stored dictionary into Library each
        // time the page opens.
        setHardLevel(Settings.getInstance().getHardLevel(this));
        setStepTime(Settings.getInstance().getStepTime(this));
        setAppThemeName(Settings.getInstance().getTheme(this));
        setDictionary(Settings.getInstance().getDictionaryType(this));

        // The banner is built in code, takes its unit id from Settings.adMobBlockKey, and is added
        // to the layout_admob container.
        adView = new AdView(this);
        adView.setAdUnitId(Settings.adMobBlockKey);
        adView.setAdSize(AdSize.BANNER);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_admob);
        layout.addView(adView);

        // Requests the banner with two devices registered as test devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A17931C0E49DF5E003E2571B76165A9A")
                .addTestDevice("87835A3A89AD8B04B7E95DB73FA70E5F")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, keeping it
        // in step with the page's lifecycle.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    public void choosePlayer(final int num) {
        // Lists every saved player name, and a null player list gives an empty base list. Slot 2
        // also offers the Android string and slot 3 offers Settings.PLAYER_NONE. For example, with
        // saved players A and B, slot 1 shows A, B and slot 2 shows A, B, Android.
        ArrayList<Player> players = Settings.getInstance().getPlayers(this);
        ArrayList<String> playerList = new ArrayList<>();
        if (players != null) {
            for (Player p : players) {
                playerList.add(p.getName());
            }
        }

        final ArrayList<String> curPlayers = new ArrayList<>();
        curPlayers.addAll(playerList);
        if (num == 2)
            curPlayers.add(getString(R.string.Android));
        else if (num == 3)
            curPlayers.add(Settings.PLAYER_NONE);

        // The array passed in is sized to the saved names only. When the extra entry makes
        // curPlayers longer, toArray returns a new array of the full length, so items holds every
        // entry either way.
        final CharSequence[] items = curPlayers.toArray(new String[playerList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ChoosePlayer));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen text itself is saved, not its position, so the Android or none entry
                // is stored the same way as a real name. The label of the slot is then set to that
                // same text.
                Settings.getInstance().savePlayerName(SettingsPage.this, num, items[item].toString());
                if (num == 1)
                    tvPlayer1.setText(items[item].toString());
                else if (num == 2)
                    tvPlayer2.setText(items[item].toString());
                else if (num == 3)
                    tvPlayer3.setText(items[item].toString());
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Index 0 shows English and 1 shows Russian, matching the item order in chooseDictionary. Any
     * other type leaves the label unchanged, yet Library.load still runs with that type.
     */
    private void setDictionary(int type) {
        switch (type) {
            case 0:
                tvDictionary.setText(getString(R.string.english));
                break;
            case 1:
                tvDictionary.setText(getString(R.string.russian));
                break;
        }
        Library.getInstance().load(type, this);
    }

    /**
     * Levels 0 to 2 match the easy, normal and hard order of chooseHardLevel. Any other value
     * leaves the label unchanged.
     */
    private void setHardLevel(int level) {
        switch (level) {
            case 0:
                tvHardLevel.setText(getString(R.string.hardLevelEasy));
                break;
            case 1:
                tvHardLevel.setText(getString(R.string.hardLevelNormal));
                break;
            case 2:
                tvHardLevel.setText(getString(R.string.hardLevelHard));
                break;
        }
    }
    /**
     * Indexes 0 to 3 follow the item order of chooseTheme, and other values leave the label
     * unchanged.
     */
    private void setAppThemeName(int themeIndex) {
        switch (themeIndex) {
            case 0:
                tvTheme.setText(getString(R.string.defaultTheme));
                break;
            case 1:
                tvTheme.setText(getString(R.string.blueTheme));
                break;
            case 2:
                tvTheme.setText(getString(R.string.greyTheme));
                break;
            case 3:
                tvTheme.setText(getString(R.string.grassTheme));
                break;
        }
    }
    /**
     * Hands the index to ThemeManager.changeToTheme. Unlike the other setters, this one leaves
     * tvTheme untouched.
     */
    private void setAppTheme(int themeIndex) {
        ThemeManager.changeToTheme(this, themeIndex);
    }

    /**
     * Takes the stored value in seconds, with -1 for unlimited. Only -1, 30, 60, 120, 180 and 300
     * have labels, so any other stored value keeps the layout's text.
     */
    private void setStepTime(int time) {
        switch (time) {
            case -1:
                tvStepTime.setText(getString(R.string.unlim));
                break;
            case 30:
                tvStepTime.setText(getString(R.string.halfMin));
                break;
            case 60:
                tvStepTime.setText(getString(R.string.oneMin));
                break;
            case 120:
                tvStepTime.setText(getString(R.string.twoMin));
                break;
            case 180:
                tvStepTime.setText(getString(R.string.threeMin));
                break;
            case 300:
                tvStepTime.setText(getString(R.string.fiveMin));
                break;
        }
    }

    /**
     * The back key closes the page the same way as the back image, with no result set.
     */
    public void onBackPressed() {
        this.finish();
    }

    public void chooseHardLevel() {
        final CharSequence[] items = {
                getString(R.string.hardLevelEasy),
                getString(R.string.hardLevelNormal),
                getString(R.string.hardLevelHard)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hardLevel));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The dialog position is saved directly as the level, so the item order above must
                // stay easy, normal, hard to match the cases 0 to 2 of setHardLevel.
                Settings.getInstance().setHardLevel(SettingsPage.this, item);
                setHardLevel(item);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void chooseDictionary() {
        final CharSequence[] items = {
                getString(R.string.english),
                getString(R.string.russian)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dictionary));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Saves the position as the dictionary type. setDictionary then updates the label
                // and reloads Library at once, so the new word set is active before the page
                // closes.
                Settings.getInstance().setDictionaryType(SettingsPage.this, item);
                setDictionary(item);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void chooseTheme() {
        final CharSequence[] items = {
                getString(R.string.defaultTheme),
                getString(R.string.blueTheme),
                getString(R.string.greyTheme),
                getString(R.string.grassTheme)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.theme));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Saves the index and then applies it through setAppTheme. StartPage compares this
                // stored value with its own theme field when the settings page returns.
                Settings.getInstance().setTheme(SettingsPage.this, item);
                setAppTheme(item);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void chooseStepTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] timeItems = {
                getString(R.string.unlim),
                getString(R.string.halfMin),
                getString(R.string.oneMin),
                getString(R.string.twoMin),
                getString(R.string.threeMin),
                getString(R.string.fiveMin)};
        builder.setTitle(getString(R.string.stepTime));
        builder.setItems(timeItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Maps the dialog position to seconds. Position 3, two minutes, gives 120, and
                // setStepTime turns 120 back into the twoMin label. The -1 default covers any
                // position outside 0 to 5.
                int time = -1;
                switch (item) {
                    case 0:
                        time = -1;
                        break;
                    case 1:
                        time = 30;
                        break;
                    case 2:
                        time = 60;
                        break;
                    case 3:
                        time = 120;
                        break;
                    case 4:
                        time = 180;
                        break;
                    case 5:
                        time = 300;
                        break;
                }
                // Stores seconds rather than the position, which is why setStepTime switches on
                // 30, 60 and so on.
                Settings.getInstance().setStepTime(SettingsPage.this, time);
                setStepTime(time);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
