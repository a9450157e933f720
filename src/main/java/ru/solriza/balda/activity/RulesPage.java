/*
 * Shows the game rules from a bundled HTML asset chosen by the current library language, with zoom
 * controls. An interstitial ad is requested on create and shown once it loads; the back button
 * closes the page.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import ru.solriza.balda.Library;
import ru.solriza.balda.R;
import ru.solriza.balda.Settings;

public class RulesPage extends Activity {
	
	private static final String defaultName = "Player";
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeManager.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_rules_page);
		
		ImageView buttonBack = (ImageView)findViewById( R.id.btn_back );		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		WebView webView = (WebView)findViewById(R.id.wvBrowser);
		webView.getSettings().setBuiltInZoomControls(true);
		String res = "file:///android_asset/rules_" + Library.getInstance().getCurrLang()  + ".html";
		webView.loadUrl(res);
		
        // A new ad is requested each time the page is created.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(Settings.adMobPageKey); 

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shown the moment it loads, covering the rules page, unless the page is closing.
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
}
