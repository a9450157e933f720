/*
 * Shows either the white list or the black list from Library, depending on the LIST_TYPE intent
 * extra: the value white_list selects the white list and any other value selects the black list.
 * Tapping a word opens a dialog that can remove it from the shown list and from Library, or send
 * it to a server in a background task that reports the outcome in a toast. listType is read once
 * in onCreate and then used by the dialog and the task to choose the list and the action code. A
 * banner ad is loaded below the list and follows the activity lifecycle.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import ru.solriza.balda.network.HttpConnection;

public class WordList extends Activity{
    /**
     * The list returned by Library, wrapped directly by the adapter, so removing from it and
     * calling notifyDataSetChanged updates the screen.
     */
    private ArrayList<String> words;
    private ArrayAdapter<String> adapter;
    /**
     * Created once and reused for each send; the task shows it before starting and dismisses it
     * when done.
     */
    private ProgressDialog progressDialog;
    private String listType;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_word_list_page);

        progressDialog = new ProgressDialog(this);

        TextView tvTitle = (TextView)findViewById(R.id.tv_title);

        // Callers must supply LIST_TYPE, since equals is called on the returned value.
        listType = getIntent().getStringExtra("LIST_TYPE");
        if(listType.equals("white_list")){
            words = Library.getInstance().getWhiteList();
            tvTitle.setText(getString(R.string.WhiteList));
        }
        else{
            words = Library.getInstance().getBlackList();
            tvTitle.setText(getString(R.string.blackList));
        }

        ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listViewWords = (ListView)findViewById(R.id.listViewWords);
        listViewWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is final so the Remove handler can delete the same row after the dialog
                // closes.
                final String entry = (String)parent.getAdapter().getItem(position);
                // The black-list message is the default and is replaced only for the white list.
                String message = getString(R.string.what_to_do_word_black);
                if(listType.equals("white_list")){
                    message = getString(R.string.what_to_do_word_white);
                }
                new AlertDialog.Builder(WordList.this)
                        .setTitle(entry)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the row by position and then the word from Library by
                                // value, then refreshes the view.
                                words.remove(position);
                                if(listType.equals("white_list")) Library.getInstance().removeFromWhiteList(entry, WordList.this);
                                else Library.getInstance().removeFromBlackList(entry, WordList.this);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // The negative button only closes the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNeutralButton(getString(R.string.Send), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh task is built on each press, because an AsyncTask
                                // instance can be executed only once.
                                new sendWordTask(entry).execute();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
        // Built after the click listener is set; it lists the words with the platform's one-line
        // item layout.
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, words);
        listViewWords.setAdapter(adapter);

        //////////////
        // AdMob
        //////////////
        adView = new AdView(this);
        adView.setAdUnitId(Settings.adMobBlockKey);
        adView.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_admob);
        // The banner sits in the placeholder layout and has no size until an ad loads.
        layout.addView(adView);

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A17931C0E49DF5E003E2571B76165A9A")
                .addTestDevice("87835A3A89AD8B04B7E95DB73FA70E5F")
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // The ad is paused and resumed together with the activity and destroyed before the
        // activity is.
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

    /**
     * Shows the progress dialog on the UI thread, does the network send on a worker thread, then
     * dismisses the dialog and shows a toast on the UI thread.
     */
    private class sendWordTask extends AsyncTask<Void, Void, Void> {
        private String word = "";
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step has finished.
         */
        private ERRCODE errCode;

        public sendWordTask(String word){
            this.word = word;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setTitle("Sending...");
            progressDialog.show();
            Log.d("rass","sendWordTask start");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // 0 for the white list, 1 for the black list
            int action = 1;
            // For example, an activity opened with white_list sends action 0, and any other
            // LIST_TYPE sends 1.
            if(listType.equals("white_list")) action = 0;

            // The sender is player 1's name from Settings, or Unknown when no such player is
            // stored.
            Player p1 = Settings.getInstance().getPlayer(WordList.this, 1);
            String p = "Unknown";
            if(p1 != null){
                p = p1.getName();
            }
            HttpConnection conn = new HttpConnection(WordList.this);
            // sendWord reports its outcome as an ERRCODE, which onPostExecute turns into a toast.
            errCode = conn.sendWord(word, p, action);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the result toast appears.
            progressDialog.dismiss();

            // Only ERRCODE.OK counts as success; any other code shows the generic send-error
            // toast.
            if(errCode == ERRCODE.OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Word_was_sent), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.send_word_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
