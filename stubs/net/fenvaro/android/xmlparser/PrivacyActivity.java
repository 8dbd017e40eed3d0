package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Stand-in for the promotion library's privacy policy screen: shows the policy page at the given
 * address.
 */
public class PrivacyActivity extends Activity {
    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, PrivacyActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
