/*
 * Shows one page in a WebView, chosen by the intent's "url" extra. An http or https URL is loaded
 * with the application's header map. Any other value is treated as HTML markup and loaded directly
 * as UTF-8. The title comes from the "title" extra, defaulting to "活动详情". Page progress drives the
 * window progress bar, and the back key walks the WebView history before leaving.
 */
package com.rentano.xiaomaolv;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 网页Activity
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleTV;
    private GlobalApplication gApplication = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gApplication = (GlobalApplication) getApplication();
        // 进度条
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // The window progress feature must be requested before setContentView, which is why that
        // request comes first.
        setContentView(R.layout.webview);

        // 标题
        titleTV = (TextView) findViewById(R.id.titleTV);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress 0–100, while the window bar runs 0–10000, so 50 becomes
                // 5000.
                WebViewActivity.this.setProgress(progress * 100);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, "Oh no! " + description,
                        Toast.LENGTH_SHORT).show();
            }
        });

        // JS
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("url");
        if (url != null
                && (url.startsWith("http://") || url.startsWith("https://"))) {
            webView.loadUrl(url == null ? "http://www.baidu.com" : url,
                    gApplication.getHeaderMap());
        } else {
            webSettings.setDefaultTextEncodingName("UTF-8");
            webView.loadData(url, "text/html; charset=UTF-8", null);
        }
        titleTV.setText(getIntent().getStringExtra("title") == null ? "活动详情"
                : getIntent().getStringExtra("title"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key while history exists. Otherwise the default back
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
