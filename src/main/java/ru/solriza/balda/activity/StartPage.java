/*
 * Runs the start screen. onCreate prepares Settings and the theme before inflating the layout,
 * wires each menu button to an activity launch or a choice dialog, and shows the app version. It
 * also loads the banner ad and the stored dictionary, and greets a first run once. The
 * savedGameExists flag, refreshed from Settings in onResume and onActivityResult, decides whether
 * starting a game first asks to resume. Settings is started for a result, so that on return the
 * stored theme can be compared with the theme field and applied through ThemeManager when it
 * changed.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Settings;

public class StartPage extends Activity {

    /**
     * Request code for the SettingsPage launch, matched in onActivityResult.
     */
    public static int REQ_CODE_SETTINGS = 10;

    private AdView adView;
    /**
     * Theme index this activity was created with, used to detect a change made on the settings
     * page.
     */
    private int theme = 0;
    /**
     * Cached answer from Settings.isNeedGameRestore, read by showGamePage when Start is tapped.
     */
    private boolean savedGameExists = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings is initialised first because every later call here reads from it, starting with
        // the stored theme index.
        Settings.getInstance().init(this);
        theme = Settings.getInstance().getTheme(this);

        // ThemeManager gets the stored index before the theme is applied, and both happen before
        // setContentView so the inflated layout sees that theme.
        ThemeManager.getInstance().init(theme);
        ThemeManager.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_start_page);

        ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Despite its id, this image opens the app's store page. A device without
                        // a handler for market: makes the tap do nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=ru.solriza.balda"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No store app on the device: the tap does nothing.
                        }
                    }
                });

        Button startButton = (Button) findViewById(R.id.btn_start_game);
        startButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showGamePage();
                    }
                });

        Button settingsButton = (Button) findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showSettingsPage();
                    }
                });

        Button usersButton = (Button) findViewById(R.id.btn_users);
        usersButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showUsersPage();
                    }
                });

        Button rulesButton = (Button) findViewById(R.id.btn_rules);
        rulesButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showRulesPage();
                    }
                });

        Button recordsButton = (Button) findViewById(R.id.btn_records);
        recordsButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showRecordsPage();
                    }
                });

        // Looks up this app's own versionName for the footer, shown as the wr_games text followed
        // by " (v <versionName>)". If the lookup fails, only the stack trace is printed and the
        // footer keeps its layout text.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            TextView tvFooter = (TextView) findViewById(R.id.tv_footer);
            tvFooter.setText(String.format("%s (v %s)", getString(R.string.wr_games), version));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        adView = new AdView(this);
        adView.setAdUnitId(Settings.adMobBlockKey);
        adView.setAdSize(AdSize.BANNER);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_admob);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A17931C0E49DF5E003E2571B76165A9A")
                .addTestDevice("87835A3A89AD8B04B7E95DB73FA70E5F")
                .build();
        adView.loadAd(adRequest);

        // Loads the stored dictionary type into Library at startup.
        Library.getInstance().load(Settings.getInstance().getDictionaryType(this), this);

        // show() does not wait for an answer, so the first-run flag is cleared right away,
        // whichever button is pressed or even if the dialog is dismissed. Only "yes" opens
        // PlayersPage.
        if (Settings.getInstance().isFirstRun(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Hello))
                    .setMessage(getString(R.string.ChoosePlayerName))
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(StartPage.this, PlayersPage.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
            Settings.getInstance().saveFirstRunFlag(this, false);
        }
    }

    /**
     * Refreshes the resume flag whenever any launched activity returns. For the settings request,
     * both OK and CANCELED count, since SettingsPage finishes without a result. Example: with
     * theme 0 here and 2 stored, the field becomes 2 and changeToTheme runs, while equal values
     * skip it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResumeButtonState();
        if (requestCode == REQ_CODE_SETTINGS) {
            if(resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                int newTheme = Settings.getInstance().getTheme(this);
                if(theme != newTheme){
                    theme = newTheme;
                    ThemeManager.changeToTheme(this, newTheme);
                }
            }
        }
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        // Recomputed on every return to the foreground, so a game saved or finished in another
        // activity changes what the next Start tap does.
        setResumeButtonState();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    private void setResumeButtonState() {
        savedGameExists = Settings.getInstance().isNeedGameRestore(this);
    }

    private void showUsersPage() {
        Intent intent = new Intent(this, PlayersPage.class);
        startActivity(intent);
    }

    /**
     * With a saved game, the dialog offers GamePage to resume or PreGamePage for a new game.
     * Without one, PreGamePage opens directly.
     */
    private void showGamePage() {
        if(savedGameExists) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.how_play_))
                    .setMessage(getString(R.string.resume_or_new_))
                    .setPositiveButton(getString(R.string.resume_game), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(StartPage.this, GamePage.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.start_new), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(StartPage.this, PreGamePage.class);
                            startActivity(intent);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            Intent intent = new Intent(this, PreGamePage.class);
            startActivity(intent);
        }
    }

    private void showRulesPage() {
        Intent intent = new Intent(this, RulesPage.class);
        startActivity(intent);
    }

    /**
     * Lets the player pick between online records in WebRecordsPage and on-device records in
     * RecordsPage.
     */
    private void showRecordsPage() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.show_records))
                .setMessage(getString(R.string.what_records_))
                .setPositiveButton(getString(R.string.internet), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(StartPage.this, WebRecordsPage.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.this_device), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(StartPage.this, RecordsPage.class);
                        startActivity(intent);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
    }

    private void showSettingsPage() {
        Intent intent = new Intent(this, SettingsPage.class);
        // Started for a result so that onActivityResult can re-apply the theme once the settings
        // page closes.
        startActivityForResult(intent, REQ_CODE_SETTINGS);
    }


}
