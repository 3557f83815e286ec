package com.dalrovel.mobileClient;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: runs GAMEActivity as Android does (create, start, resume), does the GL thread's part
 * for its renderer (the surface's size, then a few frames) and prints what reached the engine.
 * Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		GAMEActivity activity = Robolectric.buildActivity(GAMEActivity.class).setup().get();
		Log.i("Launch", "GAMEActivity created: " + activity);
		GAMEView.Renderer renderer = activity.mView.m_kRenderer;
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
		renderer.onSurfaceChanged(gl, 1280, 720);
		for (int i = 0; i < 5; i++)
			renderer.onDrawFrame(gl);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals("gGame") || item.tag.equals("Launch") || item.tag.equals("JXLSDKMgr"))
				System.out.println(item.tag + ": " + item.msg);
	}
}
