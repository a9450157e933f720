/*
 * Sets up a new game: the field size, two or three players, a start word whose length must equal
 * the field size, and an optional bonus word. Each choice is saved through Settings and redrawn on
 * screen. onCreate wires the click handlers, loads the saved player names, and then applies the
 * saved field size, the player rows and the bonus word in that order. showGamePage checks the
 * inputs and starts GamePage for a result. onActivityResult then either closes this page or draws
 * a new start word. The banner ad is paused, resumed and destroyed along with the activity.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Settings;
import ru.solriza.balda.game.Player;

public class PreGamePage extends Activity {
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public static int REQ_CODE_GAME = 1;
	private TextView tvFieldSize = null;
	private TextView tvPlayer1 = null;
	private TextView tvPlayer2 = null;
	private TextView tvPlayer3 = null;
	private ImageView ivPlayer2 = null;
	private ImageView ivPlayer3 = null;	
	private EditText edtStartWord = null;
	private EditText edtBonusWord = null;
	private ImageView ivReload = null;
	private AdView adView;
	
	/**
	 * Side length of the field; a start word is accepted only with exactly this many letters. It
	 * holds 5 until onCreate applies the saved size.
	 */
	private int mFieldSize = 5;
	/**
	 * Names of the saved players, used as the base choices in choosePlayer.
	 */
	private ArrayList<String> playerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_pregame_page);
		
		ImageView buttonBack = (ImageView)findViewById( R.id.btn_back );		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout layoutFieldSize = (LinearLayout)findViewById( R.id.layoutFieldSize );
		layoutFieldSize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseFieldSize();
			}
		});
		
		tvFieldSize = (TextView)findViewById(R.id.tvFieldSize);
		tvPlayer1 = (TextView)findViewById(R.id.tvPlayer1);
		LinearLayout layoutPlayer1 = (LinearLayout)findViewById( R.id.layoutPlayer1 );
		ivPlayer2 = (ImageView)findViewById(R.id.ivPlayer2);
		layoutPlayer1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePlayer(1);
			}
		});
		tvPlayer2 = (TextView)findViewById(R.id.tvPlayer2);
		LinearLayout layoutPlayer2 = (LinearLayout)findViewById( R.id.layoutPlayer2 );
		layoutPlayer2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePlayer(2);
			}
		});
		ivPlayer3 = (ImageView)findViewById(R.id.ivPlayer3);
		tvPlayer3 = (TextView)findViewById(R.id.tvPlayer3);
		LinearLayout layoutPlayer3 = (LinearLayout)findViewById( R.id.layoutPlayer3 );		
		layoutPlayer3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choosePlayer(3);
			}
		});
		
		edtStartWord = (EditText)findViewById(R.id.edtStartWord);
		
		ImageView ivReload = (ImageView)findViewById(R.id.ivReload);
		ivReload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRandomWord();
			}
		});
		
		edtBonusWord = (EditText)findViewById(R.id.edtBonusWord);
		// Input type 0 is TYPE_NULL, so no keyboard opens; the bonus word changes only through the
		// length dialog opened on click.
		edtBonusWord.setInputType(0);
		// The enabled state follows the saved bonus mode, and the checkbox handler below keeps the
		// field and the setting in step.
		edtBonusWord.setEnabled(Settings.getInstance().getBonusMode(this));
		edtBonusWord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseBonusWordLen();
			}
		});
		
		final CheckBox checkBonus = (CheckBox)findViewById(R.id.checkBonus);
		checkBonus.setChecked(Settings.getInstance().getBonusMode(this));
		checkBonus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtBonusWord.setEnabled(checkBonus.isChecked());
				Settings.getInstance().saveBonusMode(PreGamePage.this, checkBonus.isChecked());
			}
		});
		
		Button startButton = (Button)findViewById(R.id.btnStartGame);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showGamePage();
			}
		});
		
		// If Settings returns null, playerList stays empty and the player dialogs offer only their
		// extra entry, if any.
		ArrayList<Player> players = Settings.getInstance().getPlayers(this);
		playerList = new ArrayList<String>();
		if(players!=null) {
			for(Player p:players) {
				playerList.add(p.getName());
			}
		}

		// Order matters: setFieldSize fills the start word first, so setBonusWord can then avoid
		// drawing the same word.
		setFieldSize(Settings.getInstance().getFieldSize(this));
		setPlayers();
		setBonusWord();
		
		// The banner is built in code and put into layout_admob; onPause, onResume and onDestroy
		// call adView, so it must exist once onCreate has run.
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
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_GAME) {
			if (resultCode == Activity.RESULT_OK && data!=null) {
				// An ACTION_CODE of 1 from the game closes this page too; any other value, or 0
				// when the extra is missing, keeps the setup open with a fresh start word.
				if(data.getIntExtra("ACTION_CODE", 0)==1) 
					finish();
				else
					setRandomWord();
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
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	public void chooseFieldSize() {
		// The row index maps to the size as item + 4, so picking "7X7" at index 3 gives 7.
		final CharSequence[] items = {"4X4","5X5","6X6","7X7","8X8","9X9"};	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.FieldSize));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {							    	
		    	int size = item + 4;
		    	Settings.getInstance().saveFieldSize(PreGamePage.this, size);
		        setFieldSize(size);
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Clears the restore-game flag first, so it is cleared even when a check below fails. The
	 * checks run in order: start word length, player 1 set, player 2 set, no repeated names; the
	 * first failure shows a centred toast and returns.
	 */
	private void showGamePage() {	
		Settings.getInstance().setRestoreGameFlag(this, false);
		final String startWord = edtStartWord.getText().toString();
		if(startWord.length()!=mFieldSize) {
			Toast toast = Toast.makeText(this, getString(R.string.setValidWord), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		final String bonusWord = edtBonusWord.getText().toString();
		String p1 = tvPlayer1.getText().toString();
		String p2 = tvPlayer2.getText().toString();
		String p3 = tvPlayer3.getText().toString();
		if(p3==null) p3="";

		if(p1.equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.setPlayer1), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;			
		} else if(p2.equals("")) {
			Toast toast = Toast.makeText(this, getString(R.string.setPlayer2), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;			
		} else if(p1.equals(p2) || p1.equals(p3) || p2.equals(p3)) {
			Toast toast = Toast.makeText(this, getString(R.string.playerNamesRepeated), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;							
		}

		// with three players these field sizes give players an unequal number of moves
		if(!p3.equals("") && (mFieldSize == 5 || mFieldSize == 8)) {
			// Only Yes starts the game; No just closes the dialog and leaves everything as set.
			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.playerNotSameSteps))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PreGamePage.this, GamePage.class);
						intent.putExtra("START_WORD", startWord);
						intent.putExtra("BONUS_WORD", bonusWord);
						startActivityForResult(intent, REQ_CODE_GAME);								
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel 
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		} else {
			// Two players, or three players on sizes other than 5 and 8, start at once with the
			// same extras.
			Intent intent = new Intent(this, GamePage.class);
			intent.putExtra("START_WORD", startWord);
			intent.putExtra("BONUS_WORD", bonusWord);
			startActivityForResult(intent, REQ_CODE_GAME);								
		}

	}
	
	/**
	 * Redraws the three player rows from the saved names. An empty saved name leaves rows 1 and 2
	 * as they were, but clears row 3 and shows its disabled icon.
	 */
	private void setPlayers() {
		String p = Settings.getInstance().getPlayerName(this, 1);
		if(!p.isEmpty()) tvPlayer1.setText(p);
		p = Settings.getInstance().getPlayerName(this, 2);
		if(!p.isEmpty()) {
			if(Settings.getInstance().isPlayerAi(this, p)) {
				ivPlayer2.setImageResource(ThemeManager.getPlayerAndroidIconId());
				// The label replaces the saved name in the view, so showGamePage later checks this
				// label, not the saved name, for repeats.
				p = getString(R.string.Android); 
			}				
			else
				ivPlayer2.setImageResource(ThemeManager.getPlayerIconId());
			tvPlayer2.setText(p);
		}
		p = Settings.getInstance().getPlayerName(this, 3);
		if(!p.isEmpty()) { 
			tvPlayer3.setText(p);
			ivPlayer3.setImageResource(ThemeManager.getPlayerIconId());
		} else { 
			tvPlayer3.setText(""); 
			ivPlayer3.setImageResource(ThemeManager.getPlayerDisabledIconId());
		}
	}

	/**
	 * Works on a copy so that the extra entry exists only in this dialog: slot 2 gets the Android
	 * label, slot 3 gets PLAYER_NONE, and slot 1 gets no extra.
	 */
	private void choosePlayer(final int num) {
		final ArrayList<String> curPlayers = new ArrayList<String>();
		curPlayers.addAll(playerList);
		if(num==2)
			curPlayers.add(getString(R.string.Android));
		else if(num==3)
			curPlayers.add(Settings.PLAYER_NONE);
			
		final CharSequence[] items = curPlayers.toArray(new String[playerList.size()]);	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.ChoosePlayer));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// Saves the picked text as shown, including the Android label or PLAYER_NONE;
		    	// setPlayers then reads Settings again to redraw.
		    	Settings.getInstance().savePlayerName(PreGamePage.this, num, items[item].toString());
		        setPlayers();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void chooseBonusWordLen() {
		final CharSequence[] items = {"4", "5", "6", "7", "8", "9"};	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.ChooseBonusWord));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {							    	
		    	// Same index mapping as the field size: "9" at index 5 gives a length of 9.
		    	int len = item + 4;
		    	Settings.getInstance().saveBonusWordLen(PreGamePage.this, len);
		        setBonusWord();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * Draws random words of the saved bonus length until one differs from the current start word.
	 * When the two lengths differ, the first draw always passes.
	 */
	private void setBonusWord() {
		int len = Settings.getInstance().getBonusWordLen(this);
		final String startWord = edtStartWord.getText().toString();
		String bonusWord = edtBonusWord.getText().toString();
		do { 
			bonusWord = Library.getInstance().getRandomWord(len);
		} while(bonusWord.equals(startWord));
		edtBonusWord.setText(bonusWord);
	}
	
	private void setRandomWord() {
		// Replaces the start word with a random word of mFieldSize letters, and draws a new bonus
		// word only when the two match.
		final String word = Library.getInstance().getRandomWord(mFieldSize);
		edtStartWord.setText(word);
		final String bonusWord = edtBonusWord.getText().toString();
		if(word.equals(bonusWord))
			setBonusWord();
	}
	
	/**
	 * Does not save the size; chooseFieldSize saves before calling it. mFieldSize is set before
	 * setRandomWord because that method reads it as the word length.
	 */
	private void setFieldSize(int fieldSize) {
		mFieldSize = fieldSize;
		setRandomWord();
		tvFieldSize.setText(fieldSize+"X"+fieldSize);
	}
	
}
