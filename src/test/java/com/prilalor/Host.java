package com.prilalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.alipay.android.app.stub.SecurePayApp;
import com.prilalor.activity.R;
import com.prilalor.activity.WebViewActivity;
import com.prilalor.pay.Alipay;
import com.prilalor.sian.Weibo;
import com.prilalor.stub.StubServer;
import com.prilalor.util.SystemParamers;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric as the host: the glue ActivityGroups need on SDK 35, the web-service stand-in, waiting, and the taps and reads the screen tests share. */
public final class Host {
	private Host() {
	}

	public static String setUp() {
		// SDK 35's ActivityThread asks about the SDK sandbox, which Robolectric's package manager doesn't answer.
		final Object real = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		// Wrapped only once, so repeated setUp calls don't stack proxies.
		if (!Proxy.isProxyClass(real.getClass())) {
			ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
					Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class },
							(proxy, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(real, args)));
		}
		// Robolectric's ShadowActivity answers getParent() from its own field: hand it the real parent.
		beforeCreate(a -> shadowOf(a).setParent((Activity) ReflectionHelpers.getField(a, "mParent")));
		String base = StubServer.start();
		// All main-code static endpoints are pointed at the local server. Weibo.SERVER keeps its
		// trailing slash.
		SystemParamers.url = base + "/Service.asmx";
		// Reset because a test may have changed it.
		SystemParamers.NameSpace = "http://tempuri.org/";
		Weibo.SERVER = base + "/weibo/";
		return base;
	}

	/** Runs the main looper until the condition holds (workers post their answers to it); fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only what is already posted. Workers post later, hence the loop with short
			// sleeps.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that holds at the deadline still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the manifest's LAUNCHER activity, the frame, as the launcher would. */
	@SuppressWarnings("unchecked")
	public static ActivityGroup launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup takes the frame through create, start and resume.
			ActivityGroup frame = (ActivityGroup) Robolectric.buildActivity(c, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return frame;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the frame shows: the current screen of the shown tab's group. */
	public static Activity screen(ActivityGroup frame) {
		ActivityGroup group = (ActivityGroup) frame.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Presses and releases Back on the frame's window, once the screen is laid out. */
	public static void back(ActivityGroup frame) {
		// Idle first so the screen is laid out and focused before the key arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// Both down and up are sent, as a real press does.
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps tab i of the frame's bar, lets the app run, returns the screen shown. */
	public static Activity tab(ActivityGroup frame, int i) {
		((GridView) frame.findViewById(R.tab.gridview)).getChildAt(i).performClick();
		// id 0 only runs the main looper.
		return click(frame, 0);
	}

	/** Taps a view of the shown screen (0: none), lets the app run, returns the screen shown. */
	public static Activity click(ActivityGroup frame, int id) {
		if (id != 0) {
			screen(frame).findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return screen(frame);
	}

	/** Taps tile i of the home screen's grid; returns the screen shown. */
	public static Activity tile(ActivityGroup frame, int i) {
		GridView tiles = (GridView) screen(frame).findViewById(R.id.gridHome);
		// Does not run the looper, so the screen returned may be the one before the tap.
		tiles.performItemClick(tiles.getChildAt(i), i, i);
		return screen(frame);
	}

	/** A list of the shown screen, once it has its adapter. */
	public static ListView list(ActivityGroup frame, int id) {
		ListView lv = (ListView) screen(frame).findViewById(id);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Row i of a list: its view made by the list's adapter. */
	public static View row(ListView lv, int i) {
		// A fresh view built by the adapter, not the one the list shows.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps row i of a list. */
	public static void tap(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, i);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A field focused as by a tap (Robolectric's ShadowActivity keeps its own focus). */
	public static EditText focus(Activity a, int id) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		// Robolectric's ShadowActivity reports focus from its own field, so it is set there too.
		shadowOf(a).setCurrentFocus(field);
		return field;
	}

	public static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the latest alert dialog to show (with this message, if given) and returns it. */
	public static AlertDialog dialog(String message) {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (message == null || message.equals(shadowOf(d).getMessage().toString()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the Weibo binding page of this intent; the stand-in's authorize page answers with a redirect to the app's address. */
	public static Activity authorize(Intent intent) throws IOException {
		Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header can be read.
		c.setInstanceFollowRedirects(false);
		// The redirect target is handed to the page's client as the WebView would do.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location"));
		return web;
	}

	/** A view of the latest dialog. */
	public static <T extends View> T inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static KeyPair payKeys;

	/** The test's own pay settings (the app's stay empty): partner, seller, one RSA key pair for both sides. */
	public static KeyPair payKeys() throws Exception {
		// Generated once per run and reused by later calls. One pair both signs and verifies.
		if (payKeys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			payKeys = g.generateKeyPair();
		}
		// Set on every call, because payOff clears them.
		Alipay.PARTNER = "2088000000000001";
		Alipay.SELLER = "pay@shop.example";
		Alipay.RSA_PRIVATE = Base64.encodeToString(payKeys.getPrivate().getEncoded(), Base64.DEFAULT);
		Alipay.RSA_ALIPAY_PUBLIC = Base64.encodeToString(payKeys.getPublic().getEncoded(), Base64.DEFAULT);
		return payKeys;
	}

	/** Back to the app's own (empty) pay settings and a payment app that answers unpaid. */
	public static void payOff() {
		// Also turns the payment app's answer back to unpaid.
		Alipay.PARTNER = Alipay.SELLER = Alipay.RSA_PRIVATE = Alipay.RSA_ALIPAY_PUBLIC = "";
		SecurePayApp.setPaid(false);
	}

	/** A last GPS fix for the application and for every screen created after this call (each context has its own LocationManager here). */
	public static void gpsFix(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Every context has its own LocationManager here, so each new activity gets the fix before
		// onCreate.
		beforeCreate(a -> shadowOf(a.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here));
	}

	/** From here on the web service doesn't answer: the app is pointed at a loopback port where nothing listens. */
	public static void offline() throws IOException {
		// The port is free once the socket closes, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SystemParamers.url = "http://127.0.0.1:" + s.getLocalPort() + "/Service.asmx";
		}
	}

	/** Runs the action on each activity created from now on, before its onCreate. */
	private static void beforeCreate(Consumer<Activity> action) {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// Called before onCreate, so settings made here are in place when the screen starts.
			public void onActivityPreCreated(Activity a, Bundle b) {
				action.accept(a);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}
}
