/*
 * Opens the circle feed from tab 4 of a launched frame and checks its paging, the post page with
 * its share dialog, and the Weibo composer against Store and the classes in com.prilalor.stub.
 * Each test begins with Host.setUp and ends with Store.reset. The FORWARD count of post 7 in Store
 * shows each share that counted. Scrolling is driven by calling the screen's OnScrollListener
 * methods directly.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.prilalor.Host;
import com.prilalor.db.AccessInfoHelper;
import com.prilalor.entity.AccessInfo;
import com.prilalor.sian.Weibo;
import com.prilalor.stub.Store;
import com.prilalor.stub.WeiboApi;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The circle feed of the More tab, a post's page with its share dialog, and the Weibo composer. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	private static final String URL7 = "http://www.shopguide.example/mobile/comments.aspx?id=7";
	/**
	 * The share text is the title, the description, post 7's URL, then the suffix; both the SMS
	 * body and the composer's prefilled text must equal it.
	 */
	private static final String INFO7 = "沙头角海边民宿 平日入住八折，安静 " + URL7 + " (分享自 @示例商城)";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
	}

	@After
	public void end() {
		Store.reset();
	}

	private ListView circle() {
		frame = Host.launch();
		Host.tab(frame, 4);
		Host.click(frame, R.id.relativeCircle);
		return Host.list(frame, R.id.lvCircle);
	}

	private static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// A hidden view reads as "", so the joined counts end in "|" when the comment count is
		// hidden or empty.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Opens the newest post (ID 7) from the feed. */
	private Activity post() {
		// Row 0 is the loading header, so row 1 is the newest post.
		Host.tap(circle(), 1);
		return Host.screen(frame);
	}

	private static void share(Activity web, int button) {
		web.findViewById(R.id.butWebShare).performClick();
		// Host.inDialog finds the button in the share dialog just opened.
		Host.inDialog(button).performClick();
	}

	private static String forwards() {
		// Starts at "1", the share count the feed shows for post 7.
		return Store.find(Store.posts, "ID", "7").get("FORWARD");
	}

	@Test
	public void theFeedShowsFivePostsAndAnOlderPageAtTheTop() {
		ListView lv = circle();
		assertEquals(6, lv.getCount()); // the loading header and the five newest posts
		assertFalse(lv.getAdapter().isEnabled(0)); // a tap on the header opens nothing
		View newest = Host.row(lv, 1);
		assertEquals("沙头角海边民宿", text(newest, R.id.txtCircleTitle));
		assertEquals("2013-05-18 16:40:00", text(newest, R.id.txtCircleTime));
		assertEquals("浏览：42|分享：1|", text(newest, R.id.txtBrowse) + "|" + text(newest, R.id.txtShare) + "|" + text(newest, R.id.txtComment));

		// scrolled back to the header, the list stops (as the list reports it to its listener): the two older posts
		// come on top and the header goes
		AbsListView.OnScrollListener circle = (AbsListView.OnScrollListener) Host.screen(frame);
		// First visible 0 with all 6 items on screen puts the header in view, and the idle state
		// then asks for the older page.
		circle.onScroll(lv, 0, 6, 6);
		circle.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> lv.getHeaderViewsCount() == 0);
		assertEquals(7, lv.getCount());
		assertEquals("华强北K歌攻略", text(Host.row(lv, 0), R.id.txtCircleTitle));
		assertEquals("东门早茶推荐", text(Host.row(lv, 1), R.id.txtCircleTitle));
		assertEquals("沙头角海边民宿", text(Host.row(lv, 2), R.id.txtCircleTitle));
	}

	@Test
	public void theOlderPageIsAskedForOnceAndNothingAfterTheLast() {
		ListView lv = circle();
		AbsListView.OnScrollListener circle = (AbsListView.OnScrollListener) Host.screen(frame);
		circle.onScroll(lv, 0, 6, 6);
		// stopped at the top twice before the reply: the two older posts come once
		circle.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		circle.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A duplicate load would need time to arrive, so the wait runs for a further second past
		// the header's removal.
		long settled = System.currentTimeMillis() + 1000;
		Host.waitFor(() -> lv.getHeaderViewsCount() == 0 && System.currentTimeMillis() > settled);
		assertEquals(7, lv.getCount());
		// everything loaded: stopping at the top again starts no loading
		circle.onScroll(lv, 0, 7, 7);
		circle.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The screen's private pg view stays GONE, so no load started.
		assertEquals(View.GONE, ((View) ReflectionHelpers.getField(circle, "pg")).getVisibility());
	}

	@Test
	public void anEmptyFeedShowsTheNoDataText() {
		Store.posts.clear();
		ListView lv = circle();
		assertEquals(View.VISIBLE, Host.screen(frame).findViewById(R.id.txtCircleMessage).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void aPostSharedToWeChatFriendMomentsAndBySmsCountsEachForward() {
		// AppRegister, the manifest's receiver, registers the app with WeChat
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Registration is logged under the tag WXAPI, and the wait holds until the receiver has
		// run.
		Host.waitFor(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.equals("registerApp " + WebActivity.APP_ID)));

		Activity web = post();
		assertTrue(web instanceof WebActivity);
		WebView page = (WebView) web.findViewById(R.id.Myweb);
		// The post page loads post 7's comments URL.
		Host.waitFor(() -> URL7.equals(shadowOf(page).getLastLoadedUrl()));

		int[] buttons = { R.id.butVsins, R.id.butVsinsCircle };
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			share(web, buttons[i]);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
			assertEquals(scenes[i], req.scene);
			assertEquals("沙头角海边民宿", req.message.title);
			assertEquals(URL7, req.message.mediaObject.webpageUrl);
			assertNotNull(req.message.thumbData);
			// Each share adds one: 1 becomes 2 after the first and 3 after the second.
			assertEquals(String.valueOf(2 + i), forwards());
		}
		share(web, R.id.butSms);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(INFO7, sms.getStringExtra("sms_body"));
		// SMS makes it 4, and the dialog closes.
		assertEquals("4", forwards());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unboundTheWeiboShareBindsFirstThenPostsAndCountsTheForward() throws Exception {
		share(post(), R.id.butSina);
		Intent toSina = shadowOf(app).getNextStartedActivity();
		// The composer is built from the intent the share started, since Robolectric does not
		// launch started activities.
		ShareSinaActivity sina = Robolectric.buildActivity(ShareSinaActivity.class, toSina).setup().get();
		EditText text = (EditText) sina.findViewById(R.id.editContent);
		assertEquals(INFO7, text.getText().toString());
		assertEquals("未绑定", Host.text(sina, R.id.txtBind));
		text.setText("早茶不错abc"); // 4 + 3 halves, rounded
		assertEquals("还可以输入134个字", Host.text(sina, R.id.txtWork));

		// not bound: the binding screen; the Weibo stand-in's authorization redirects it back with a token
		sina.findViewById(R.id.butShare).performClick();
		assertTrue(Host.authorize(shadowOf(app).getNextStartedActivity()).isFinishing());
		// A newly built composer reads the stored token and shows it as bound.
		assertEquals("已绑定", Host.text(Robolectric.buildActivity(ShareSinaActivity.class, toSina).setup().get(), R.id.txtBind));

		sina.findViewById(R.id.butShare).performClick();
		AlertDialog done = Host.dialog("分享成功！");
		// The posted status is the edited text, not the prefilled one.
		assertEquals("早茶不错abc", WeiboApi.POSTS.get(WeiboApi.POSTS.size() - 1).get("status"));
		// The forward is counted only once the success dialog is confirmed.
		assertEquals("1", forwards());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> sina.isFinishing());
		assertEquals("2", forwards());
	}

	/** The Weibo composer bound to this token. */
	private ShareSinaActivity sina(String token) {
		// The token is stored before the composer is built, because the built composer already
		// shows it as bound.
		AccessInfoHelper helper = new AccessInfoHelper(app).open();
		AccessInfo info = new AccessInfo();
		info.setAccessToken(token);
		helper.create(info);
		helper.close();
		Intent intent = new Intent(app, ShareSinaActivity.class).putExtra("TemaiInfo", "东门早茶").putExtra("ID", "7").putExtra("Title", "t");
		ShareSinaActivity sina = Robolectric.buildActivity(ShareSinaActivity.class, intent).setup().get();
		assertEquals("已绑定", Host.text(sina, R.id.txtBind));
		return sina;
	}

	@Test
	public void aTokenTheWeiboRefusesShowsTheFailureAndCountsNothing() {
		// The service refuses the token "expired", and the count stays at 1.
		sina("expired").findViewById(R.id.butShare).performClick();
		Host.toast("分享失败！");
		assertEquals("1", forwards());
	}

	@Test
	public void aPostWithTheWeiboUnreachableShowsTheFailure() {
		ShareSinaActivity sina = sina("t");
		Weibo.SERVER = "http://127.0.0.1:1/"; // nothing listens there
		sina.findViewById(R.id.butShare).performClick();
		Host.toast("分享失败！");
		assertEquals("1", forwards());
	}
}
