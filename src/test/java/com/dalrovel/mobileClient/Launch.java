package com.dalrovel.mobileClient;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs GAMEActivity as Android does (create, start, resume), does the GL thread's part
 * for its renderer (the surface's size, then a few frames) and prints what reached the engine.
 * Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		GAMEActivity activity = Game.start(null);
		Log.i("Launch", "GAMEActivity created: " + activity);
		GAMEView.Renderer renderer = activity.mView.m_kRenderer;
		renderer.onSurfaceChanged(Game.GL, 1280, 720);
		for (int i = 0; i < 5; i++)
			renderer.onDrawFrame(Game.GL);
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.tag.equals("gGame") || item.tag.equals("Launch") || item.tag.equals("JXLSDKMgr"))
				System.out.println(item.tag + ": " + item.msg);
	}
}
