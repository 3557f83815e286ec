package com.dalrovel.mobileClient;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import com.dalrovel.Util.XlUtil;

/**
 * Plays the movie named by the extra "filename", full screen: RESULT_OK when it ends,
 * RESULT_CANCELED when it is left early or can't be played.
 */
public class PlayVideoActivity extends Activity {
	VideoView mVideoView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		XlUtil.hideSystemUI(this);
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Finish(RESULT_OK);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Finish(RESULT_CANCELED);
				return true;
			}
		});
		mVideoView.setVideoPath(getIntent().getStringExtra("filename"));
		mVideoView.start();
	}

	@Override
	public void onBackPressed() {
		Finish(RESULT_CANCELED);
	}

	/** GAMEActivity drops a result without extras, so the file name goes back with it. */
	void Finish(int _nResult) {
		Intent data = new Intent();
		data.putExtras(getIntent());
		setResult(_nResult, data);
		finish();
	}
}
