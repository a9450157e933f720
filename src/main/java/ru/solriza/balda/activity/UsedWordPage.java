/*
 * Shows, in up to three columns, the words each player has used, with player names and word lists
 * taken from Library. The third column is hidden when there is no player under key 3. A banner ad
 * is added below the lists, and its pause, resume and destroy follow the activity lifecycle. Both
 * the back button and the back key close the page with RESULT_OK.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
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

public class UsedWordPage extends Activity{
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout is inflated with the themed attributes.
        ThemeManager.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_used_word_list_page);

        // Requests that the page close when Library reports that its data is not loaded.
        if(!Library.getInstance().isLoaded())
        {
            finish();
        }

        ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFromPage();
            }
        });

        TextView tvPlayer1 = (TextView) findViewById(R.id.tv_player1);
        TextView tvPlayer2 = (TextView) findViewById(R.id.tv_player2);
        TextView tvPlayer3 = (TextView) findViewById(R.id.tv_player3);

        LinearLayout listViewWords1 = (LinearLayout) findViewById(R.id.listViewWords1);
        LinearLayout listViewWords2 = (LinearLayout) findViewById(R.id.listViewWords2);
        LinearLayout listViewWords3 = (LinearLayout) findViewById(R.id.listViewWords3);

        String p1 = null;
        String p2 = null;
        String p3 = null;

        // Players are keyed 1 to 3, and get returns null for a missing key.
        SparseArray<String> players = Library.getInstance().getPlayerList();
        p1 = players.get(1);
        p2 = players.get(2);

        // In a two-player game key 3 is absent, so the third column is hidden and p3 stays null,
        // which also skips the block further down.
        if(players != null && players.get(3) == null){
            LinearLayout layout_player3 = (LinearLayout)findViewById(R.id.layout_player3);
            layout_player3.setVisibility(View.GONE);
        }
        else {
            p3 = players.get(3);
        }

        // The name label is set only when Library returns a word list; each word becomes its own
        // inflated row, whose root the cast expects to be a TextView.
        ArrayList<String> p1words = Library.getInstance().getPlayerWordsList(p1);
        if(p1words != null) {
            tvPlayer1.setText(p1);
            for(String s : p1words){
                // With a null parent the row's own layout params are dropped, so addView gives it
                // the LinearLayout defaults.
                View item = getLayoutInflater().inflate(R.layout.list_view_used_word_item,null);
                listViewWords1.addView(item);
                ((TextView) item).setText(s);
            }
        }

        ArrayList<String> p2words = Library.getInstance().getPlayerWordsList(p2);
        if(p2words != null) {
            tvPlayer2.setText(p2);
            for(String s : p2words){
                View item = getLayoutInflater().inflate(R.layout.list_view_used_word_item,null);
                listViewWords2.addView(item);
                ((TextView) item).setText(s);
            }
        }

        // The third player is optional, so its list is looked up only when a name was found.
        if(p3 != null) {
            ArrayList<String> p3words = Library.getInstance().getPlayerWordsList(p3);
            if(p3words != null) {
                tvPlayer3.setText(p3);
                for (String s : p3words) {
                    View item = getLayoutInflater().inflate(R.layout.list_view_used_word_item, null);
                    listViewWords3.addView(item);
                    ((TextView) item).setText(s);
                }
            }
        }

        //////////////
        // AdMob
        //////////////
        adView = new AdView(this);
        // The unit id comes from Settings, and the banner stays zero-sized until an ad loads into
        // the placeholder layout.
        adView.setAdUnitId(Settings.adMobBlockKey);
        adView.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_admob);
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

    /**
     * Routed through exitFromPage so the back key returns the same RESULT_OK as the on-screen
     * button.
     */
    public void onBackPressed() {
        exitFromPage();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
        // while the activity is in the foreground.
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
        // Releases the ad view before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }

    /**
     * An activity that started this page for a result receives RESULT_OK whichever way the user
     * leaves.
     */
    private void exitFromPage(){
        setResult(Activity.RESULT_OK);
        finish();
    }
}
