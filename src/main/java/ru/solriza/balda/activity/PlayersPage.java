/*
 * Shows a screen for managing players. It loads the player list from the Settings singleton, shows
 * one row per player, and lets the user add a player, delete the one named in the edit box, or
 * save a new keyword for a row. Each change goes to Settings and is mirrored in the in-memory
 * players list and the row views, which are tagged with their Player so they can be found by name.
 * A banner ad is created in code and its pause, resume and destroy calls follow the activity
 * lifecycle.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import ru.solriza.balda.ERRCODE;
import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Settings;
import ru.solriza.balda.game.Player;

public class PlayersPage extends Activity {
    private LinearLayout layoutPlayers;
    private EditText edtPlayer;
    /**
     * In-memory copy of the players loaded from Settings; additions and deletions update it
     * alongside the on-screen rows.
     */
    private ArrayList<Player> players;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeManager.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_players_page);

        ImageView buttonBack = (ImageView)findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtPlayer = (EditText)findViewById(R.id.edtPlayer);

        ImageView btnAddPlayer = (ImageView)findViewById(R.id.btnAddPlayer);
        btnAddPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPlayer();
            }
        });

        ImageView btnDeletePlayer = (ImageView)findViewById(R.id.btnDeletePlayer);
        btnDeletePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion asks for confirmation first and then acts on whatever name is in
                // edtPlayer, not on a selected row.
                new AlertDialog.Builder(PlayersPage.this)
                        .setTitle(getString(R.string.delete_player_))
                        .setMessage(getString(R.string.really_delete_player_))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deletePlayer();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        layoutPlayers = (LinearLayout)findViewById(R.id.layoutPlayers);

        players = Settings.getInstance().getPlayers(this);

        // Rows are filled in a task posted with a 10 ms delay, so they are built on the main
        // thread after onCreate returns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                fillPlayers();
            }
        }, 10);

        // The banner is added to layout_admob in code and loaded with a request that registers two
        // device ids as test devices.
        adView = new AdView(this);
        adView.setAdUnitId(Settings.adMobBlockKey);
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_admob);
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A17931C0E49DF5E003E2571B76165A9A")
                .addTestDevice("87835A3A89AD8B04B7E95DB73FA70E5F").build();

        adView.loadAd(adRequest);
    }

    /**
     * The ad view is paused before the activity pauses and resumed after it resumes, matching the
     * order of the super calls.
     */
    @Override
    public void onPause() {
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

    private void fillPlayers() {
        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Existing rows are cleared first so that a repeated call does not duplicate them.
        layoutPlayers.removeAllViews();

        for(Player player: players) {
            addPlayerWidget(inflater, player);
        }
    }

    private void addPlayerWidget(LayoutInflater inflater, final Player player) {
        View view = inflater.inflate(R.layout.player_item, null);
        layoutPlayers.addView(view);
        // The tag links the row to its Player so findViewByPlayerName can locate the row later.
        view.setTag(player);

        TextView tvPlayer = (TextView)view.findViewById(R.id.tvPlayer);
        tvPlayer.setText(player.getName());
        // Tapping the name copies it into edtPlayer, which is how a player is picked for deletion.
        tvPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPlayer.setText(player.getName());
            }
        });

        TextView textScore = (TextView)view.findViewById(R.id.tvTotalScore);
        textScore.setText(String.valueOf(player.getTotalScore()));

        final EditText etKeyword = (EditText)view.findViewById(R.id.etKeyword);
        etKeyword.setText(player.getKeyword());

        ImageView ivSaveIcon = (ImageView)view.findViewById(R.id.ivSaveIcon);
        ivSaveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String keyword = etKeyword.getText().toString();
                // An empty keyword is ignored. A non-empty one is stored on the Player and saved
                // through Settings only after the user confirms.
                if(!keyword.equals("")) {
                    new AlertDialog.Builder(PlayersPage.this)
                            .setTitle(getString(R.string.keyword))
                            .setMessage(getString(R.string.keywordHint))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    player.setKeyword(keyword);
                                    Settings.getInstance().savePlayer(PlayersPage.this, player);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
            }
        });
    }

    /**
     * Scans the rows in order and returns the first whose tagged Player has this exact name. Rows
     * without a tag are skipped, and null is returned when nothing matches.
     */
    private View findViewByPlayerName(String name) {
        View v;
        Player p;

        for(int i = 0; i < layoutPlayers.getChildCount(); i++) {
            v = layoutPlayers.getChildAt(i);
            p = (Player)v.getTag();
            if(p != null)
                if(p.getName().equals(name)) {
                    return v;
                }
        }

        return null;
    }

    /**
     * Does nothing for an empty name. A name that Settings reports as an AI player is rejected
     * with a toast before anything is created.
     */
    private void addNewPlayer() {
        String name = edtPlayer.getText().toString();
        if(!name.isEmpty()) {
            if(Settings.getInstance().isPlayerAi(this, name)) {
                Toast toast = Toast.makeText(this,
                        getString(R.string.player_android),
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                return;
            }

            // The new human player starts with a random word from Library as its keyword.
            String keyword = Library.getInstance().getRandomWord(6);
            Player p = new Player(name, keyword, Player.TYPE_HUMAN);
            ERRCODE err = Settings.getInstance().addPlayer(this, p);

            // When Settings reports that the name already exists, the local list and the rows are
            // left untouched.
            if(err == ERRCODE.ALREADY_EXISISTS) {
                Toast toast = Toast.makeText(this,
                        getString(R.string.player_exists),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(this,
                        getString(R.string.player_added),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                edtPlayer.setText("");

                // A successful add appends to the in-memory list and adds a single row, instead of
                // rebuilding the whole list with fillPlayers.
                players.add(p);

                LayoutInflater inflater =
                    (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                addPlayerWidget(inflater, p);
            }
        }
    }

    private void deletePlayer() {
        String name = edtPlayer.getText().toString();
        if(!name.isEmpty()) {
            // Settings is asked to delete the name first. The local list and row are removed only
            // if a player with that name is found in them. The success toast is shown for any
            // non-empty name.
            Settings.getInstance().deletePlayer(this, name);

            Player p = findPlayerByName(name);

            if(p != null) {
                View v = findViewByPlayerName(p.getName());
                if(v != null)
                    layoutPlayers.removeView(v);
                players.remove(p);
            }

            edtPlayer.setText("");

            Toast toast = Toast.makeText(this,
                    getString(R.string.player_deleted),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Linear search through the in-memory list; returns the first exact name match or null.
     */
    private Player findPlayerByName(String name) {
        for(Player player: players) {
            if(player.getName().equals(name)) {
                return player;
            }
        }

        return null;
    }
}
