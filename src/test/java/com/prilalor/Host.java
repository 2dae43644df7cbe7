package com.prilalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import com.prilalor.sian.Weibo;
import com.prilalor.stub.StubServer;
import com.prilalor.util.SystemParamers;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric as the host: the glue ActivityGroups need on SDK 35, the web-service stand-in, waiting. */
public final class Host {
	private Host() {
	}

	public static String setUp() {
		// SDK 35's ActivityThread asks about the SDK sandbox, which Robolectric's package manager doesn't answer.
		final Object real = ReflectionHelpers.getStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		if (!Proxy.isProxyClass(real.getClass())) {
			ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
					Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class },
							(proxy, m, args) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(real, args)));
		}
		// Robolectric's ShadowActivity answers getParent() from its own field: hand it the real parent.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle b) {
				shadowOf(a).setParent((Activity) ReflectionHelpers.getField(a, "mParent"));
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		String base = StubServer.start();
		SystemParamers.url = base + "/Service.asmx";
		SystemParamers.NameSpace = "http://tempuri.org/";
		Weibo.SERVER = base + "/weibo/";
		return base;
	}

	/** Runs the main looper until the condition holds (workers post their answers to it); fails after 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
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
		shadowOf(Looper.getMainLooper()).idle();
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
