/*
 * Full-screen fake incoming call that shows the caller name, plays the chosen ringtone and, once
 * answered, counts call time. Any click, or the activity stopping, silences the ringtone and
 * clears the stored alarm trigger time. It also sends the host app an off-icon image so the watch
 * widget matches. A Timer posts the elapsed time to the UI thread every REFRESH_RATE milliseconds.
 */
package com.tordetec.smartwatch.fake_call;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class RingActivity extends Activity {

	private static final long REFRESH_RATE = 500;
	
	private Ringtone mRingtone = null;
	private TextView mCallerView;
	private ImageView mAnswerView;
	private TextView mTimerView;
	
	private Timer mTimer = null;
	/**
	 * Reset in startTimer, so the displayed time counts from the answering click.
	 */
	private long mStartTime = System.currentTimeMillis();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring);
		
		mCallerView = (TextView) findViewById(R.id.caller);
		mAnswerView = (ImageView) findViewById(R.id.answer);
		mTimerView = (TextView) findViewById(R.id.timer);
		
		mRingtone = Util.getRingtone(this);
		// Using the ring stream makes the ringtone follow the ringer volume.
		mRingtone.setStreamType(AudioManager.STREAM_RING);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String defaultValue = getString(R.string.caller_default_value);
		String caller = settings.getString(getString(R.string.caller_key), defaultValue);
		// A blank stored caller, such as "  ", is shown as the default caller.
		if (caller.trim().length() == 0) {
			caller = defaultValue;
		}
		mCallerView.setText(caller);
		mAnswerView.setImageResource(R.drawable.answer);
		
		playRingtone();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopRingtone();
		stopTimer();
	}
	
	private void playRingtone() {
		String hostAppPackageName = getIntent().getStringExtra(
				Util.FIELD_HOST_APP_PACKAGE_NAME);

		// Rings only when started with a host package name, as OnAlarmReceiver passes on from the
		// widget's alarm.
		if (hostAppPackageName != null) {
			mRingtone.play();
		}
	}
	
	/**
	 * Any click silences the ring, and the hang-up view also closes the screen. While mTimer is
	 * null a click starts the call timer, so later clicks do not restart it.
	 */
	public void handleClick(View v) {
		stopRingtone();
		if (v.getId() == R.id.hang_up) {
			finish();
		}
		if (mTimer == null) {
			startTimer();
		}
	}
	
	private void stopRingtone() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = settings.edit();
		editor.remove(getString(R.string.alarm_trigger_time_key));
		editor.commit();
		sendUpdateIntent();

		mRingtone.stop();
	}
	
	private void sendUpdateIntent() {
		String hostAppPackageName = getIntent().getStringExtra(
				Util.FIELD_HOST_APP_PACKAGE_NAME);
		if (hostAppPackageName != null) {
			// Pushes the off icon straight to the host as PNG bytes, limited to receivers that
			// hold the host permission, so the watch widget shows no pending alarm.
			Intent imageIntent = new Intent("com.sonyericsson.extras.aef.widget.IMAGE_UPDATE");
			imageIntent.putExtra("aea_package_name",
					"com.tordetec.smartwatch.fake_call");
			imageIntent.setPackage(hostAppPackageName);

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cat_alarm_off);

			ByteArrayOutputStream bitmapByteArrayStream = new ByteArrayOutputStream(256);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapByteArrayStream);
			imageIntent.putExtra("widget_image_data", bitmapByteArrayStream.toByteArray());

			sendBroadcast(imageIntent,
					"com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
		}
	}
	
	private void startTimer() {
		mStartTime = System.currentTimeMillis();
		mAnswerView.setImageResource(R.drawable.hold);
		
		// stopTimer cancels any earlier timer and resets the image to answer, which is why each
		// tick sets the hold image again.
		stopTimer();
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new UpdateTimeTask(), 0, REFRESH_RATE);
	}
	
	private void stopTimer() {
		mTimerView.setVisibility(View.INVISIBLE);
		mAnswerView.setImageResource(R.drawable.answer);
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	private class UpdateTimeTask extends TimerTask {
		
		@Override
		public void run() {
			// Runs on the Timer thread, so views are changed through runOnUiThread. For example,
			// 125000 ms elapsed gives 125 s, shown as "02:05".
			long elapsed = (System.currentTimeMillis() - mStartTime) / 1000;
			final long min = elapsed / 60;
			final long sec = elapsed % 60;
			
			final String msg = String.format("%02d:%02d", min, sec);
			
			runOnUiThread(new Runnable() {
				public void run() {
					mAnswerView.setImageResource(R.drawable.hold);
					mTimerView.setVisibility(View.VISIBLE);
					mTimerView.setText(msg);
				}
			});
		}
		
	}
}
