/*
 * Drives the fake call extension end to end under Robolectric through SmartWatchHost, which sends
 * the host's intents and collects inserts, alarms and widget images. The tests cover the settings
 * screen, registration, arming and cancelling the call by widget touch, and the ring screen's
 * answer and hang-up. Each test works on the application's default SharedPreferences, where the
 * stored trigger time is the state shared by widget, alarm and ring screen.
 */
package com.tordetec.smartwatch.fake_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own host; prefs and the key
	 * below come from its application.
	 */
	private final SmartWatchHost host = new SmartWatchHost();

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

	private final String triggerTimeKey = host.app.getString(R.string.alarm_trigger_time_key);

	@Test
	public void settingsScreenShowsAndSavesTheChoices() {
		String callerKey = host.app.getString(R.string.caller_key);
		// A caller of only spaces is treated as unset: the screen removes the key and shows the
		// default caller as summary.
		prefs.edit().putString(callerKey, "   ").commit();
		FakeCallPreferenceActivity activity = Robolectric.buildActivity(FakeCallPreferenceActivity.class).setup().get();

		Preference caller = activity.findPreference(callerKey);
		assertEquals(host.app.getString(R.string.caller_default_value), caller.getSummary());
		assertFalse(prefs.contains(callerKey));
		// Calls the listener directly, as the framework would on a change; the summary shows the
		// trimmed name.
		caller.getOnPreferenceChangeListener().onPreferenceChange(caller, "  Mom ");
		assertEquals("Mom", caller.getSummary());

		Preference delay = activity.findPreference(host.app.getString(R.string.delay_key));
		// The delay is stored as milliseconds in a string; 60000 is summarised as 1 minute.
		assertEquals("10 seconds", delay.getSummary());
		delay.getOnPreferenceChangeListener().onPreferenceChange(delay, "60000");
		assertEquals("1 minute", delay.getSummary());

		Preference ringtone = activity.findPreference(host.app.getString(R.string.ringtone_path_key));
		ringtone.getOnPreferenceClickListener().onPreferenceClick(ringtone);
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri uri = Uri.parse("content://media/internal/audio/media/7");
		// Gives the picked URI a 3000 ms duration so the media player shadow can open it; the
		// summary then becomes the ringtone name, also saved under its own key.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
		assertEquals(uri.toString(), prefs.getString(host.app.getString(R.string.ringtone_path_key), null));
		assertNotNull(ringtone.getSummary());
		assertEquals(ringtone.getSummary(), prefs.getString(host.app.getString(R.string.ringtone_name_key), null));
	}

	@Test
	public void registersWithTheHostAndItsWidgetOnlyOfTheWatchSize() {
		host.register(FakeCallWidget.WIDTH, FakeCallWidget.HEIGHT);
		List<InsertStatement> inserts = shadowOf(host.app.getContentResolver()).getInsertStatements();
		// A supported size gives two inserts: the extension row first, then the widget
		// registration naming the host's package.
		assertEquals(2, inserts.size());
		assertEquals("content://com.sonyericsson.extras.liveware.aef.registration/extensions",
				inserts.get(0).getUri().toString());
		ContentValues extension = inserts.get(0).getContentValues();
		assertEquals(host.app.getString(R.string.extension_name), extension.getAsString("name"));
		assertEquals(Util.EXTENSION_KEY, extension.getAsString("extension_key"));
		assertEquals(FakeCallPreferenceActivity.class.getName(), extension.getAsString("configuration_activity"));
		assertEquals("content://com.sonyericsson.extras.liveware.aef.registration/registrations",
				inserts.get(1).getUri().toString());
		assertEquals(SmartWatchHost.PACKAGE_NAME, inserts.get(1).getContentValues().getAsString("host_app_package_name"));

		// An unsupported size adds only the extension row again, equal to the first, so the count
		// reaches 3 rather than 4.
		host.register(220, 176);
		inserts = shadowOf(host.app.getContentResolver()).getInsertStatements();
		assertEquals(3, inserts.size());
		assertEquals(extension, inserts.get(2).getContentValues());
	}

	@Test
	public void widgetTouchArmsAndCancelsTheFakeCall() {
		prefs.edit().putString(host.app.getString(R.string.delay_key), "30000").commit();
		host.send(new Intent(SmartWatchHost.WIDGET + "START_REFRESH_IMAGE_REQUEST"));
		// Starting refresh draws the widget once.
		assertEquals(1, host.takeImages().size());

		long before = System.currentTimeMillis();
		host.touch(0);
		ScheduledAlarm alarm = shadowOf(host.am).peekNextScheduledAlarm();
		long triggerTime = prefs.getLong(triggerTimeKey, -1);
		assertEquals(triggerTime, alarm.getTriggerAtMs());
		// With a 30000 ms delay the trigger must fall between before plus 30000 and now plus
		// 30000, as the clock reading inside the touch is not known exactly.
		assertTrue(triggerTime >= before + 30000 && triggerTime <= System.currentTimeMillis() + 30000);
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(OnAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(1, host.takeImages().size());

		// Event type 1 changes nothing here: same trigger time, alarm still set, no redraw.
		host.touch(1);
		assertEquals(triggerTime, prefs.getLong(triggerTimeKey, -1));
		assertNotNull(shadowOf(host.am).peekNextScheduledAlarm());
		assertEquals(0, host.takeImages().size());

		// A second type 0 touch cancels: alarm and stored time are gone and the widget is drawn
		// again.
		host.touch(0);
		assertNull(shadowOf(host.am).peekNextScheduledAlarm());
		assertFalse(prefs.contains(triggerTimeKey));
		assertEquals(1, host.takeImages().size());
	}

	@Test
	public void fakeCallRingsAnswersAndHangsUp() throws Exception {
		// A blank caller again falls back to the default name on the ring screen.
		prefs.edit().putString(host.app.getString(R.string.caller_key), " ").commit();
		// Registers media info for the default ringtone and raises the ring volume, which the
		// ringing assertions rely on.
		host.giveRingtone();
		host.touch(0);
		// Discards the image from arming so the later count covers only the answer.
		host.takeImages();

		ActivityController<RingActivity> controller = host.fireAlarm();
		RingActivity ring = controller.get();
		TextView caller = ring.findViewById(R.id.caller);
		assertEquals(host.app.getString(R.string.caller_default_value), caller.getText().toString());
		// Reads the activity's private mRingtone field by reflection to check playback.
		Ringtone ringtone = ReflectionHelpers.getField(ring, "mRingtone");
		assertTrue(ringtone.isPlaying());

		ImageView answer = ring.findViewById(R.id.answer);
		answer.performClick();
		assertFalse(ringtone.isPlaying());
		// Answering stops the ringtone, clears the stored trigger time and redraws the widget
		// once.
		assertFalse(prefs.contains(triggerTimeKey));
		assertEquals(1, host.takeImages().size());
		TextView timer = ring.findViewById(R.id.timer);
		// Polls up to 100 times, 20 ms apart, about 2 seconds in all, running the main looper each
		// time until the timer is shown.
		for (int i = 0; i < 100 && timer.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("00:00", timer.getText().toString());
		// The answer button's image switches to the hold drawable once the call is answered.
		assertEquals(R.drawable.hold, shadowOf(answer.getDrawable()).getCreatedFromResId());

		ring.findViewById(R.id.hang_up).performClick();
		assertTrue(ring.isFinishing());
		// Pausing and stopping the finishing activity hides the timer again.
		controller.pause().stop();
		assertEquals(View.INVISIBLE, timer.getVisibility());
	}
}
