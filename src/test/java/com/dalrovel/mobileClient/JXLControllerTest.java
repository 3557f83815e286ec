/*
 * Checks that JXLController forwards lifecycle calls and activity results to JXLSDKMgr only after
 * GAMEActivity has run Init, and that calls made earlier log nothing under its tag.
 */
package com.dalrovel.mobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JXLControllerTest {

	@Test
	public void lifecycleReachesTheSdkOnlyAfterInit() {
		// No GAMEActivity has been created yet, so none of these calls may reach the SDK.
		JXLController.onStart();
		JXLController.onResume();
		JXLController.onActivityResult(7, Activity.RESULT_OK, null);
		assertTrue(Game.log("JXLSDKMgr").isEmpty());

		// Resetting the created flag lets setup run the full create path, which calls Init.
		GAMEActivity.m_bCreated = false;
		ActivityController<GAMEActivity> game = Robolectric.buildActivity(GAMEActivity.class).setup();
		Intent login = new Intent("com.dalrovel.sdk.LOGIN");
		game.get().startActivityForResult(login, 7);
		// A RESULT_OK for request 7 must be forwarded, logged as onActivityResult(7, -1), since
		// RESULT_OK is -1.
		shadowOf(game.get()).receiveResult(login, Activity.RESULT_OK, new Intent());
		game.pause().stop();
		assertEquals(List.of("Init", "onStart", "onResume", "onActivityResult(7, -1)", "onPause", "onStop"),
				Game.log("JXLSDKMgr"));
	}
}
