package com.tordetec.smartwatch.fake_call;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays Sony's SmartWatch host app, and the phone around it, for the tests and the example.
 */
class SmartWatchHost {

	static final String PACKAGE_NAME = "com.sonyericsson.extras.smartwatch";

	static final String WIDGET = "com.sonyericsson.extras.aef.widget.";

	final Application app = RuntimeEnvironment.getApplication();

	final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Broadcasts the host's intent, then runs the service that the extension's receiver starts, as Android would.
	 */
	void send(Intent intent) {
		// The extension reads the host's package from this extra and keys its widget by it.
		app.sendBroadcast(intent.putExtra("aha_package_name", PACKAGE_NAME));
		// Lets the receiver run and start the service before it is looked up.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		// A new service object is built for each intent, so nothing held in it lasts to the next
		// call.
		Robolectric.buildService(FakeCallExtensionService.class, started).create().startCommand(0, 1);
	}

	void register(int widgetWidth, int widgetHeight) {
		send(new Intent("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST")
				.putExtra("widget_width", widgetWidth).putExtra("widget_height", widgetHeight));
	}

	void touch(int type) {
		// Always the same point on the widget; only the event type varies.
		send(new Intent(WIDGET + "ONTOUCH").putExtra("event_type", type).putExtra("x_pos", 64).putExtra("y_pos", 55));
	}

	/**
	 * The widget images that the host has received since the last call.
	 */
	List<byte[]> takeImages() {
		List<byte[]> images = new ArrayList<byte[]>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Only image updates addressed to the host package count.
			if ((WIDGET + "IMAGE_UPDATE").equals(intent.getAction()) && PACKAGE_NAME.equals(intent.getPackage())) {
				images.add(intent.getByteArrayExtra("widget_image_data"));
			}
		}
		// Clearing makes the next call see only newer images, and drops every other recorded
		// broadcast too.
		shadowOf(app).clearBroadcastIntents();
		return images;
	}

	/**
	 * Lets the scheduled alarm go off, and returns the activity that it started.
	 */
	ActivityController<RingActivity> fireAlarm() throws Exception {
		// Unlike peek, this removes the alarm from Robolectric's list.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(RingActivity.class, started).setup();
	}

	/**
	 * The phone's part: it has the default ringtone, and its ring volume is up.
	 */
	void giveRingtone() {
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}
}
