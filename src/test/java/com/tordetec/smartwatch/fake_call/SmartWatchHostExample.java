/*
 * Runs one fake call as a printed walk-through rather than with assertions: registration, the
 * first widget image, arming by touch, the alarm, answering and hanging up, each step printing
 * what the host received.
 */
package com.tordetec.smartwatch.fake_call;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the app here, an example and not a test: Robolectric is Android, and this plays
 * Sony's SmartWatch host app through one fake call, printing what comes back at each step.
 * Run it with: mvn -q test -Dtest=SmartWatchHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class SmartWatchHostExample {

	private final SmartWatchHost host = new SmartWatchHost();

	@Test
	public void run() throws Exception {
		host.giveRingtone();

		host.register(FakeCallWidget.WIDTH, FakeCallWidget.HEIGHT);
		// Prints both inserts, since the supported size also registers the widget.
		for (InsertStatement insert : shadowOf(host.app.getContentResolver()).getInsertStatements()) {
			System.out.println("registered at " + insert.getUri() + ": " + insert.getContentValues());
		}

		host.send(new Intent(SmartWatchHost.WIDGET + "START_REFRESH_IMAGE_REQUEST"));
		printImages();

		host.touch(0);
		// The trigger time, printed as a date, is the time of the touch plus the delay setting.
		System.out.println("widget touched: fake call at " + new Date(shadowOf(host.am).peekNextScheduledAlarm().getTriggerAtMs()));
		printImages();

		ActivityController<RingActivity> controller = host.fireAlarm();
		RingActivity ring = controller.get();
		System.out.println("alarm went off: ringing, caller " + ((TextView) ring.findViewById(R.id.caller)).getText());

		ring.findViewById(R.id.answer).performClick();
		System.out.println("answered");
		printImages();
		// Waits just over a second and runs the looper so the timer has had time to advance before
		// it is printed.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
		System.out.println("call timer " + ((TextView) ring.findViewById(R.id.timer)).getText());

		ring.findViewById(R.id.hang_up).performClick();
		System.out.println("hung up: screen finishing " + ring.isFinishing());
		controller.pause().stop();
	}

	/**
	 * takeImages also clears the broadcast list, so each call prints only the images sent since
	 * the previous one.
	 */
	private void printImages() {
		for (byte[] image : host.takeImages()) {
			System.out.println("host received a widget image, " + image.length + " bytes of PNG");
		}
	}
}
