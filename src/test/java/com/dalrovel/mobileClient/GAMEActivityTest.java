/*
 * Drives GAMEActivity under Robolectric and checks what the engine receives through the calls
 * logged under the tag gGame. It covers start-up paths, launch-link redirects, the render loop,
 * touches, text input, back and quit, network state, the loading dialog, the pack copy, opening a
 * URL and movie results. Game.start resets the static created and ready flags, so each launch runs
 * the full start-up. ShadowLog.clear drops the calls that came before the part a test checks.
 */
package com.dalrovel.mobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GAMEActivityTest {

	@Test
	public void startHandsTheEngineItsPathsAndRedirectKey() throws Exception {
		// With no OBB file present, both the OBB path and the inside path are the APK's own path.
		GAMEActivity a = Game.start(null);
		String apk = a.getApplicationInfo().sourceDir;
		String pack = FileHandler.RESOURCE_PATH + "m3pack\\0";
		assertEquals(List.of("SetOBBPath(" + apk + ")", "SetInsidePath(" + apk + ")", "SetOutsidePath(" + pack + ")",
				"SetUserDataPath(" + pack + ")", "SetRedirectKey(android_1_0_0)", "LoadNativeCrashHandler()",
				"RegisterForNativeCrash()"), Game.engine().subList(0, 7));
		// The text field stays hidden until the engine asks for text input.
		assertEquals(View.GONE, a.editText.getVisibility());

		// Makes the OBB folder on mounted storage and puts in it a file following Android's
		// main.<version>.<package>.obb naming; the second start must then pass this file's path
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("obb");
		File obbDir = RuntimeEnvironment.getApplication().getObbDir();
		File obb = new File(obbDir, "main.1.com.dalrovel.gf.tw.obb");
		obbDir.mkdirs();
		obb.createNewFile();
		// Clearing the log makes get(0) the second start's first call.
		ShadowLog.clear();
		Game.start(null);
		assertEquals("SetOBBPath(" + obb.getAbsolutePath() + ")", Game.engine().get(0));
	}

	@Test
	public void launchLinkRedirectsTheLogin() {
		// The link's query gives LoginIP, LoginPort and Redirect. The ini must be deleted, the
		// login and redirect set, then the ini saved, in that order.
		Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse("gf://start?LoginIP=localhost&LoginPort=7001&Redirect=tw2")));
		List<String> calls = Game.engine();
		int i = calls.indexOf("DeleteXlini()");
		assertEquals(List.of("DeleteXlini()", "SetRedirectLogin(localhost, 7001)", "SetRedirect(tw2)", "SaveXlini()"),
				calls.subList(i, i + 4));

		ShadowLog.clear();
		// An empty LoginIP skips SetRedirectLogin altogether, even though LoginPort is given.
		Game.start(new Intent(Intent.ACTION_VIEW, Uri.parse("gf://start?LoginIP=&LoginPort=7001&Redirect=tw2")));
		calls = Game.engine();
		i = calls.indexOf("DeleteXlini()");
		assertEquals(List.of("DeleteXlini()", "SetRedirect(tw2)", "SaveXlini()"), calls.subList(i, i + 3));
	}

	@Test
	public void renderLoopInitializesThenRenders() {
		GAMEActivity a = Game.start(null);
		GAMEView.Renderer r = a.mView.m_kRenderer;
		ShadowLog.clear();
		// The first size only sets up the engine: OnInitialize(800, 480) comes on the first frame,
		// which also marks assets ready. Of the four frames before the resize, just one OnRender
		// is expected. The frame while paused adds nothing.
		r.onSurfaceChanged(Game.GL, 800, 480);
		r.onDrawFrame(Game.GL);
		assertTrue(GAMEActivity.m_bAssetsReady);
		r.onDrawFrame(Game.GL);
		r.onDrawFrame(Game.GL);
		r.onDrawFrame(Game.GL);
		r.onSurfaceChanged(Game.GL, 480, 800);
		a.mView.onPause();
		r.onDrawFrame(Game.GL);
		a.mView.onResume();
		r.onDrawFrame(Game.GL);
		assertEquals(List.of("OnInitialize(800, 480)", "OnRender()", "OnResize(480, 800)", "OnPause()", "OnResume()",
				"OnRender()"), Game.engine());
	}

	/**
	 * Builds one pointer per x,y pair, with ids 0, 1, and so on. For example, touch(ACTION_MOVE,
	 * 15, 25, 30, 40) gives pointer 0 at (15, 25) and pointer 1 at (30, 40); an odd last value is
	 * dropped by the integer division.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnTheGLThread() throws Exception {
		GAMEActivity a = Game.start(null);
		ShadowLog.clear();
		// This packs pointer index 1 into the action, so POINTER_DOWN | second means the second
		// pointer went down.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Calls are expected as OnTouch(action, id, x, y), with 0 for down, 1 for up and 2 for
		// move. The move to the same point and the second UP of an already lifted pointer send
		// nothing, which leaves six calls.
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 15, 25, 30, 40));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 15, 25, 30, 40));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15, 25));
		a.mView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 2));
		// Touches reach the engine from the GL thread, so the test waits for all six.
		Game.await("six touches", () -> Game.engine().size() >= 6);
		assertEquals(List.of("OnTouch(0, 0, 10, 20)", "OnTouch(2, 0, 15, 25)", "OnTouch(0, 1, 30, 40)",
				"OnTouch(1, 1, 30, 40)", "OnTouch(1, 0, 15, 25)", "OnTouch(0, 0, 1, 2)"), Game.engine());
	}

	@Test
	public void textInputReachesTheEngineAsUtf32() throws Exception {
		GAMEActivity a = Game.start(null);
		// The request is handled on the main looper, so idle before checking the field.
		GAMELib.StartTextInput(GAMELib.INPUT_TYPE_PASSWORD);
		Game.idle();
		assertEquals(View.VISIBLE, a.editText.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, a.editText.getInputType());
		// After the text with its trailing newline reaches the engine, the field is hidden again.
		a.editText.setText("pw\u00e9\n");
		Game.await("text input", () -> Game.engine().contains("OnTextInput(0, 1, pw\u00e9\n)"));
		assertEquals(View.GONE, a.editText.getVisibility());
	}

	@Test
	public void backReachesTheEngineAndQuitAsksFirst() {
		GAMEActivity a = Game.start(null);
		// A back key press goes on to the engine.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Game.engine().contains("OnBackPress()"));

		// isQuit posts its confirmation dialog, and idle shows it. The negative button dismisses
		// it and keeps the game; the positive button finishes the activity.
		GAMEActivity.isQuit();
		Game.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit Game", shadowOf(d).getTitle());
		assertEquals("Really?", shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());

		GAMEActivity.isQuit();
		Game.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void exitFinishesTheActivity() {
		GAMEActivity a = Game.start(null);
		// The finish is posted, so idle runs it before the check.
		GAMEActivity.DoExitGame();
		Game.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void networkStateTellsWifiMobileAndNone() {
		GAMEActivity a = Game.start(null);
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The shadow's default active network, a mobile one, gives 2; wifi gives 1 and no network
		// gives 0.
		assertEquals(2, GAMELib.GetPlatformNetworkState());
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setActiveNetworkInfo(wifi);
		assertEquals(1, GAMELib.GetPlatformNetworkState());
		assertTrue(GAMEActivity.CheckNetworkAvailable());
		cm.clearAllNetworks();
		// With no networks and no active one, both checks report none.
		cm.setActiveNetworkInfo(null);
		assertEquals(0, GAMELib.GetPlatformNetworkState());
		assertFalse(GAMEActivity.CheckNetworkAvailable());
	}

	@Test
	public void loadingDialogShowsOnceAndHideMarksAssetsReady() {
		Game.start(null);
		GAMEActivity.ShowLoadingProgress("Loading pack");
		// A second request while the dialog is up opens no other dialog and keeps the first
		// message.
		GAMEActivity.ShowLoadingProgress("Loading again");
		Game.idle();
		ProgressDialog d = GAMEActivity.m_ProgressDialog;
		assertTrue(d.isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Loading pack", shadowOf(d).getMessage());
		// Hiding the dialog also marks the assets ready.
		GAMEActivity.HideLoadingProgress();
		Game.idle();
		assertFalse(d.isShowing());
		assertTrue(GAMEActivity.m_bAssetsReady);
	}

	@Test
	public void copyCopiesThePackWithItsFolders() throws Exception {
		GAMEActivity a = Game.start(null);
		File top = new File(a.m_kTargetDir, "readme.txt");
		File sub = new File(a.m_kTargetDir, "data/pack.txt");
		GAMEActivity.DoCopy();
		// DoCopy runs off the main thread. 32 is the byte length of the expected text, so the wait
		// ends only once that nested file is fully copied.
		Game.await("pack copied", () -> top.length() > 0 && sub.length() == 32);
		assertEquals("Placeholder of the game's data.\n", Files.readString(sub.toPath()));
	}

	@Test
	public void openUrlStartsAView() {
		GAMEActivity a = Game.start(null);
		// The URL must come back as the data of an ACTION_VIEW intent.
		GAMEActivity.OpenUrl("https://example.com/news");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("https://example.com/news"), i.getData());
	}

	/**
	 * Starts the movie and builds the player from the intent GAMEActivity started for a result.
	 * end then stops the movie, the player's result is handed back to GAMEActivity, and the helper
	 * returns the engine calls since.
	 */
	static List<String> playMovie(GAMEActivity a, Consumer<PlayVideoActivity> end) {
		ShadowLog.clear();
		GAMEActivity.PlayMovie("/sdcard/intro.mp4", 0);
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		PlayVideoActivity p = Robolectric.buildActivity(PlayVideoActivity.class, started.intent).setup().get();
		assertEquals("/sdcard/intro.mp4", shadowOf(p.mVideoView).getVideoPath());
		end.accept(p);
		assertTrue(p.isFinishing());
		// The result intent carries the player's original extras back to GAMEActivity.
		shadowOf(a).receiveResult(started.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return Game.engine();
	}

	@Test
	public void movieResultReachesTheEngine() {
		GAMEActivity a = Game.start(null);
		// Completion reports 1, and leaving with back or a playback error reports 0.
		assertEquals(List.of("OnPlayMovieResult(1)"),
				playMovie(a, p -> shadowOf(p.mVideoView).getOnCompletionListener().onCompletion(null)));
		assertEquals(List.of("OnPlayMovieResult(0)"), playMovie(a, p -> {
			p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}));
		assertEquals(List.of("OnPlayMovieResult(0)"),
				playMovie(a, p -> shadowOf(p.mVideoView).getOnErrorListener().onError(null, 1, 0)));
	}
}
