package com.prilalor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilalor.db.AccessInfoHelper;
import com.prilalor.entity.AccessInfo;
import com.prilalor.sian.Weibo;

/**
 * Binds a Sina Weibo account: shows Weibo's authorization page and, when it redirects back, keeps the
 * access token (read through InfoHelper.getAccessInfo) and closes.
 */
public class WebViewActivity extends Activity {
	// 与 ShareSinaActivity 相同的应用Key和回调地址
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.sina.com";

	private WebView mweb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mweb = new WebView(this);
		setContentView(mweb);
		mweb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return GetToken(url);
			}
		});
		// With response_type=token the token comes back directly in the redirect fragment, so no
		// code exchange step is needed.
		mweb.loadUrl(Weibo.SERVER + "oauth2/authorize?client_id=" + APP_KEY + "&response_type=token&display=mobile&redirect_uri="
				+ Uri.encode(REDIRECT_URL));
	}

	/** On the redirect (…#access_token=…) keeps the token and closes; false for any other page. */
	private boolean GetToken(String url) {
		// Any page other than the redirect loads normally in this WebView.
		if (!url.startsWith(REDIRECT_URL)) {
			return false;
		}
		String fragment = Uri.parse(url).getFragment();
		// The token sits in the fragment. Prefixing "?" lets Uri read it as a query, e.g.
		// "access_token=abc&expires_in=1" gives "abc".
		String token = fragment == null ? null : Uri.parse("?" + fragment).getQueryParameter("access_token");
		// Without a token, as when the user declines, nothing is stored, but the page still
		// closes.
		if (token != null) {
			AccessInfo info = new AccessInfo();
			info.setAccessToken(token);
			AccessInfoHelper helper = new AccessInfoHelper(this);
			helper.open();
			helper.create(info);
			helper.close();
		}
		finish();
		return true;
	}
}
