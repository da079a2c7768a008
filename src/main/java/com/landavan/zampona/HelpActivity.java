/*
 * Shows a help page bundled in the app's assets in a WebView, with password saving, form-data
 * saving, JavaScript and zoom turned off. The action bar's back arrow returns to the home
 * activity.
 */
package com.landavan.zampona;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.landavan.zampona.util.UIUtil;

public class HelpActivity extends Activity {
	private static final String TAG = HelpActivity.class.getName();

	private WebView mWebView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        UIUtil.enableActionBarBackButton(this);

        setContentView(R.layout.help);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false);
		webSettings.setSupportZoom(false);

		mWebView.loadUrl("file:///android_asset/html/help.html");
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The action bar reports the back arrow, enabled in onCreate, under this id. Every
            // other menu item goes to the default handling.
            case android.R.id.home:
                result = UIUtil.backToHomeActivity(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
