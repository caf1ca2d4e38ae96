/*
 * Shows one web page inside the app, chosen by the intent's "type" extra. BaseActivity calls init
 * first, which sets up the toolbar and the WebView, and then doWork, which sets the title and
 * loads the URL. The first load therefore always runs with the WebView settings from init already
 * in place.
 */
package com.pribenor.star;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.pribenor.star.utils.base.BaseActivity;
import com.pribenor.star.utils.retrofit.Reception;

/**
 * Web page by the string extra "type": "1" about, "2" help, "3" notes (Reception.WebUrl + type),
 * "4" the souvenir book with the extra "id" (Reception.PICTURE + id).
 */
public class Activity_WebView extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationIcon(R.drawable.selector_press);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The back arrow finishes the whole screen; it does not step back through the WebView's
        // page history.
        toolbar.setNavigationOnClickListener((v) -> finish());
        // The pages are script-driven; links stay inside this screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void doWork(Context context) {
        String type = getIntent().getStringExtra("type");
        TextView title = findViewById(R.id.title);
        // Types "1" to "3" share one URL base and differ only by the appended type, so "2" loads
        // Reception.WebUrl + "2". Any other value matches no case and leaves the WebView empty.
        switch (type) {
            case "1":
                title.setText("关于我们");
                webView.loadUrl(Reception.WebUrl + type);
                break;
            case "2":
                title.setText("常见问题");
                webView.loadUrl(Reception.WebUrl + type);
                break;
            case "3":
                title.setText("使用说明");
                webView.loadUrl(Reception.WebUrl + type);
                break;
            case "4":
                title.setText("纪念册");
                // This case uses the "id" extra, not the type, so a caller that passes type "4"
                // must also put "id". Without it, string concatenation makes the URL end in
                // "null".
                webView.loadUrl(Reception.PICTURE + getIntent().getStringExtra("id"));
                break;
        }
    }
}
