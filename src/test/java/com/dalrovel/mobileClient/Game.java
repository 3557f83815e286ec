package com.dalrovel.mobileClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/** Starts GAMEActivity as Android does and reads what reached a stand-in's log. */
final class Game {

	/** The GL thread's GL10, which draws nothing here. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);

	static GAMEActivity start(Intent intent) {
		GAMEActivity.m_bCreated = false;
		GAMEActivity.m_bAssetsReady = false;
		return Robolectric.buildActivity(GAMEActivity.class, intent).setup().get();
	}

	static List<String> log(String tag) {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			calls.add(item.msg);
		return calls;
	}

	static List<String> engine() {
		return log("gGame");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ten seconds for work on another thread, running the main looper meanwhile. */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(what, done.getAsBoolean());
	}
}
