package com.tordetec.smartwatch.fake_call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String hostAppPackageName = intent
				.getStringExtra("hostAppPackageName");
		startRingActivity(context, hostAppPackageName);
	}

	private void startRingActivity(Context context, String hostAppPackageName) {
		Intent intent = new Intent();
		intent.setClass(context, RingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("hostAppPackageName", hostAppPackageName);
		context.startActivity(intent);
	}
}
