package atws.activity.links;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.PageType;

/**
 * Shows the web page its intent's data names.
 */
public class WebViewActivity extends BaseActivity<PageType<?>> {

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.web_view);
        Uri uri = getIntent().getData();
        if (uri != null) {
            ((WebView) findViewById(R.id.web_view)).loadUrl(uri.toString());
        }
    }
}
