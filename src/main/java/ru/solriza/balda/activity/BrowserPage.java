package ru.solriza.balda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Locale;

import ru.solriza.balda.Library;
import ru.solriza.balda.R;

/**
 * Shows the meaning of the word in extra WORD, from the dictionary site of the current language.
 */
public class BrowserPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_rules_page);

        ImageView buttonBack = (ImageView) findViewById(R.id.btn_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        String lang = Library.getInstance().getCurrLang();
        String word = getIntent().getStringExtra("WORD").toLowerCase(new Locale(lang));

        WebView webView = (WebView) findViewById(R.id.wvBrowser);
        // Links open here rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://" + lang + ".wiktionary.org/wiki/" + word);
    }
}
