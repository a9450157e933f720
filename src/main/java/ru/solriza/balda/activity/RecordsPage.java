/*
 * Lists the saved scores grouped by field size, from 9X9 down to 4X4. The user can clear all
 * records, expand the word list of a record, and send a valid record to a server. addSection
 * builds one header and one row per record. sendRecord may first give the record's player a
 * keyword and id, then either warns or runs SendRecordTask, which shows the shared progressDialog
 * around HttpConnection.sendRecord. An interstitial ad is shown as soon as it loads, unless the
 * page is closing.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.TreeSet;

import ru.solriza.balda.ERRCODE;
import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Record;
import ru.solriza.balda.Settings;
import ru.solriza.balda.game.Player;
import ru.solriza.balda.network.HttpConnection;

public class RecordsPage extends Activity {
	private InterstitialAd interstitial;
	private LinearLayout recordsLayout = null;
	/**
	 * Created in onCreate and shown and dismissed by SendRecordTask on the UI thread.
	 */
	ProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_records_page);
	
		progressDialog = new ProgressDialog(this);
		recordsLayout = (LinearLayout)findViewById( R.id.layout_records_list );
		
		ImageView buttonBack = (ImageView)findViewById( R.id.btn_back );		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageView buttonClear = (ImageView)findViewById( R.id.btn_clear );		
		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(RecordsPage.this)
				.setTitle(getString(R.string.Clear_))
				.setMessage(getString(R.string.ClearAllRecords_))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int which) {
						// Clears both the storage and the rows on screen; sections are built only
						// in onCreate, so nothing comes back while this page stays open.
						Settings.getInstance().clearAllRecords(RecordsPage.this);
						recordsLayout.removeAllViews();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// cancel 
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();				
			}
		});
		
		
		recordsLayout.removeAllViews();

		// Largest field first; a size with no records adds neither a header nor rows.
		addSection(9);
		addSection(8);
		addSection(7);
		addSection(6);
		addSection(5);
		addSection(4);
		
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(Settings.adMobPageKey); 

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The isFinishing check keeps the ad from opening over a page that is already
                // closing.
                if (!isFinishing()) interstitial.show();
            }
        });

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
        		.addTestDevice("A17931C0E49DF5E003E2571B76165A9A")
        		.addTestDevice("87835A3A89AD8B04B7E95DB73FA70E5F")
        		.build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Adds nothing for an empty set. Otherwise it adds a header and then one row per record, in
	 * the TreeSet's iteration order.
	 */
	private void addSection(int fieldSize) {		
		TreeSet<Record> recList = Settings.getInstance().getPlayerResults(this, fieldSize);
		if(recList.size()>0) {
			View headerItem = getLayoutInflater().inflate(R.layout.record_header_item, null);
			recordsLayout.addView(headerItem);
			TextView tvFieldSize = (TextView)headerItem.findViewById(R.id.tvFieldSize);
			tvFieldSize.setText(fieldSize+"X"+fieldSize);
			int counter = 0;
			for(final Record rec:recList) {
				View view = getLayoutInflater().inflate(R.layout.record_item, null);
				recordsLayout.addView(view);
				TextView tvPlayer = (TextView)view.findViewById(R.id.tvPlayer);
				tvPlayer.setText(rec.getPlayer());
				TextView tvScore = (TextView)view.findViewById(R.id.tvScore);
				tvScore.setText(String.valueOf(rec.getScore()));
				
				// highlight the top three scores
				if(counter<3) {
					tvScore.setTextColor(getResources().getColor(ThemeManager.getAccentColorId()));
					counter++;
				}
				
				TextView tvDate = (TextView)view.findViewById(R.id.tvDate);
				tvDate.setText(rec.getDate());
				final LinearLayout layoutWords = (LinearLayout)view.findViewById(R.id.layoutWords);
				final ImageView shiftDownIcon = (ImageView)view.findViewById(R.id.ivShowIcon);
				// Each row's listener captures its own word layout and icon, switching between
				// VISIBLE and GONE and swapping the down and up icons.
				shiftDownIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(layoutWords.getVisibility()==LinearLayout.VISIBLE) {
							layoutWords.setVisibility(LinearLayout.GONE);
							shiftDownIcon.setImageResource(ThemeManager.getDownIconId());
						} else {
							layoutWords.setVisibility(LinearLayout.VISIBLE);
							shiftDownIcon.setImageResource(ThemeManager.getUpIconId());
						}
					}
				});
				
				TextView tvWords = (TextView)view.findViewById(R.id.tvWords);
				tvWords.setText(rec.getWordList());
				
				ImageView ivShareRecord = (ImageView)view.findViewById(R.id.ivShareRecord);
				// Sharing is offered only for records that are valid when the row is built; the
				// others hide the share button.
				if(rec.isValid()) {
					ivShareRecord.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							new AlertDialog.Builder(RecordsPage.this)
							.setTitle(getString(R.string.Share_))
							.setMessage(getString(R.string.Send_record_))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {			
								public void onClick(DialogInterface dialog, int which) {
									sendRecord(rec);
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// cancel 
								}
							})
							.setIcon(android.R.drawable.ic_dialog_info)
							.show();
						}
					});
				} 
				else {
					ivShareRecord.setVisibility(LinearLayout.GONE);
				}
				
				
			}
		}
	}
	
	/**
	 * A record without a player id is linked to its player by name. If that player exists and has
	 * an empty keyword, the player gets a random six-letter keyword, is saved, and its id is
	 * copied into the record. If the player already has a keyword, the id is not copied. Validity
	 * is then checked again.
	 */
	private void sendRecord(Record rec) {
		if(rec.getPlayerId().equals("")) {
			String playerName = rec.getPlayer();
			Player player = Settings.getInstance().getPlayerByName(this, playerName);
			if(player != null && player.getKeyword().equals("") ) {
				player.setKeyword(Library.getInstance().getRandomWord(6));
				Settings.getInstance().savePlayer(this, player);
				rec.setPlayerId(player.getId());
			}
		}
		
		if(!rec.isValid()) {
			new AlertDialog.Builder(RecordsPage.this)
			.setMessage(getString(R.string.record_not_valid))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
		} else {
			// THREAD_POOL_EXECUTOR runs the send in parallel with other AsyncTasks, rather than in
			// the default one-at-a-time order.
			new SendRecordTask(rec).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}	
    class SendRecordTask extends AsyncTask<Void, Void, Void> {
        private Record record;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
         * to the UI thread.
         */
        private ERRCODE errCode;
        
        public SendRecordTask(Record record) {
            this.record = record;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progressDialog.setMessage(getString(R.string.saving));
        }
    	
        @Override
        protected Void doInBackground(Void... params) {       	
			HttpConnection conn = new HttpConnection(RecordsPage.this);
			// The network call runs on the background thread, off the UI thread.
			errCode = conn.sendRecord(record);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	progressDialog.dismiss();
            super.onPostExecute(result);
            // Any result other than OK, including a null errCode, takes the error toast.
            if(errCode==ERRCODE.OK) {
        		Toast toast = Toast.makeText(RecordsPage.this, getString(R.string.record_send_ok), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();     	
            } else {
        		Toast toast = Toast.makeText(RecordsPage.this, getString(R.string.record_send_error), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
            }
        }
    }
	
}
