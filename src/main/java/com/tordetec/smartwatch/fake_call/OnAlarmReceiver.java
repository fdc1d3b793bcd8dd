/*
 * Receives the alarm broadcast and opens RingActivity, passing on the host package name carried by
 * the alarm intent.
 */
package com.tordetec.smartwatch.fake_call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String hostAppPackageName = intent
				.getStringExtra(Util.FIELD_HOST_APP_PACKAGE_NAME);
		startRingActivity(context, hostAppPackageName);
	}

	private void startRingActivity(Context context, String hostAppPackageName) {
		Intent intent = new Intent();
		intent.setClass(context, RingActivity.class);
		// Needed because a receiver's context is not an activity, so there is no existing task to
		// start the activity into.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Util.FIELD_HOST_APP_PACKAGE_NAME, hostAppPackageName);
		context.startActivity(intent);
	}
}
