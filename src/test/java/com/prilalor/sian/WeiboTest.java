/*
 * Posts a status through AsyncWeiboRunner the way the share screen does, then checks the answer
 * against the posts that WeiboApi keeps. The first test takes a token from the authorize redirect
 * and expects the post to be stored and echoed back. The second uses an unknown token and expects
 * a WeiboException and no new post. share waits for either outcome and requires the listener to
 * have run on the main thread.
 */
package com.prilalor.sian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.prilalor.Host;
import com.prilalor.stub.WeiboApi;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Weibo share of ShareSinaActivity: a post with a bound token, and one the API refuses. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * Written by the listener and read after share's wait; at most one of response and error is
	 * set per call.
	 */
	private String response;
	private WeiboException error;
	private boolean onMain;

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void postWithTheAuthorizedTokenIsKept() throws Exception {
		// the authorization step the binding screen goes through
		HttpURLConnection c = (HttpURLConnection) new URL(Weibo.SERVER + "oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY&redirect_uri="
				+ URLEncoder.encode("http://www.sina.com", "UTF-8") + "&response_type=token&display=mobile").openConnection();
		// The redirect is not followed, so the token can be read from the Location header.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		assertTrue(location, location.startsWith("http://www.sina.com#access_token="));
		// The token lies between the first '=' and the first '&'; a Location ending in
		// #access_token=abc&expires_in=… gives abc.
		String token = location.substring(location.indexOf('=') + 1, location.indexOf('&'));
		share(token, "双人早茶套餐仅39元");
		assertNull(error);
		assertTrue(response, response.contains("\"text\":\"双人早茶套餐仅39元\""));
		assertEquals("双人早茶套餐仅39元", WeiboApi.POSTS.get(WeiboApi.POSTS.size() - 1).get("status"));
	}

	@Test
	public void unknownTokenIsRefusedAsWeiboException() throws Exception {
		// Counted before the call so a refused post can be shown to add nothing.
		int kept = WeiboApi.POSTS.size();
		share("no-such-token", "不该发出的微博");
		assertNull(response);
		assertNotNull(error);
		assertEquals(kept, WeiboApi.POSTS.size());
	}

	/** As ShareSinaActivity's share button does it. */
	private void share(String token, String msg) {
		Weibo weibo = Weibo.getInstance();
		weibo.setAccessToken(new AccessToken(token, "YOUR_WEIBO_APP_SECRET"));
		weibo.setupConsumerConfig("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		weibo.setRedirectUrl("http://www.sina.com");
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", "YOUR_WEIBO_APP_KEY");
		bundle.add("status", msg);
		new AsyncWeiboRunner(weibo).request(RuntimeEnvironment.getApplication(), Weibo.SERVER + "statuses/update.json", bundle, "POST",
				new AsyncWeiboRunner.RequestListener() {
					public void onComplete(String r) {
						onMain = Looper.myLooper() == Looper.getMainLooper();
						response = r;
					}

					public void onIOException(IOException e) {
						// An I/O error is neither outcome under test, so it fails the test at
						// once.
						throw new AssertionError(e);
					}

					public void onError(WeiboException e) {
						onMain = Looper.myLooper() == Looper.getMainLooper();
						error = e;
					}
				});
		// Polled until either callback has run; the thread check below is meaningful only after
		// that.
		Host.waitFor(() -> response != null || error != null);
		assertTrue("listener called on the UI thread", onMain);
	}
}
