/*
 * Reuses the rules page layout, which holds a back icon and a web view. The back icon only
 * finishes the activity. The web view loads whatever address HttpConnection.getServerUrl returns
 * for this context.
 */
package ru.solriza.balda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import ru.solriza.balda.R;
import ru.solriza.balda.network.HttpConnection;

/**
 * Shows the records kept on the game server, as the page the server serves at its address.
 */
public class WebRecordsPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rules_page);

        ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No result is set, unlike the dictionary page, so a caller that started this page
                // for a result gets Android's default cancelled result.
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.wvBrowser);
        // A plain WebViewClient keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(HttpConnection.getServerUrl(this));
    }
}
