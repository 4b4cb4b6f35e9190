/*
 * Shows a titled in-app browser page: the title and URL arrive as the intent extras "title" and
 * "url", the title goes into the header, and a valid URL is loaded in the WebView with a progress
 * indicator that is hidden when the page finishes, while the back icon finishes the activity.
 */
package co.jp.bratedex.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.bratedex.R;
import co.jp.bratedex.activity.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    WebView wvView;
    TextView tvTitle;
    String _title = "", _url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        _title = getIntent().getStringExtra("title");
        _url = getIntent().getStringExtra("url");
        initView();
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);

        tvTitle = findViewById(R.id.tv_title);
        wvView = findViewById(R.id.wv_view);

        tvTitle.setText(_title);

        // A missing or malformed URL loads nothing and only shows a long toast, so the page area
        // stays empty.
        if (URLUtil.isValidUrl(_url)) {
            // The client is attached before loadUrl so that its finish callback covers this load
            // and clears the progress started by showProgress below.
            wvView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                    super.onPageFinished(view, url);
                }
            });
            showProgress(null);
            wvView.loadUrl(_url);
        } else {
            Toast.makeText(this, "お待ちください！ウェブ開発中です。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
