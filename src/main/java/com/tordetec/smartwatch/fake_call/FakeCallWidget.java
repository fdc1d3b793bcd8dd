/*
 * Smartwatch widget that turns a delayed fake-call alarm on or off with each touch of type 0. The
 * trigger time stored under alarm_trigger_time_key is the only on/off state. scheduleAlarm writes
 * it and sets an AlarmManager broadcast to OnAlarmReceiver, cancelAlarm removes both, and
 * RingActivity removes the key once the call is handled. updateWidget reads that key on every
 * refresh and touch to choose the on or off icon.
 */
package com.tordetec.smartwatch.fake_call;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.widget.WidgetExtension;

class FakeCallWidget extends WidgetExtension {

	/**
	 * Height of the widget.
	 */
	public static final int HEIGHT = 110;

	/**
	 * Width of the widget.
	 */
	public static final int WIDTH = 128;
	
	/**
	 * getTriggerTime returns this when no trigger time is stored, meaning no alarm is pending.
	 */
	private static final long NO_TRIGGER_TIME = -1;
	
	/**
	 * Delay in milliseconds, read again from preferences before each use; a non-numeric stored
	 * string makes Long.parseLong throw.
	 */
	private long mDelay = 0;

	/**
	 * Create the fake call widget.
	 *
	 * @param context The context.
	 * @param hostAppPackageName Package name of host application.
	 */
	FakeCallWidget(final String hostAppPackageName, final Context context) {
		super(context, hostAppPackageName);
	}

	@Override
	public void onStartRefresh() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String delayStr = settings.getString(
			mContext.getString(R.string.delay_key),
			mContext.getString(R.string.delay_default_value));
		mDelay = Long.parseLong(delayStr);
		
		updateWidget();
	}

	@Override
	public void onStopRefresh() {
	}

	@Override
	public void onScheduledRefresh() {
		updateWidget();
	}
	
	@Override
	public void onTouch(int type, int x, int y) {
		long triggerTime = getTriggerTime();
		// Touch type 0 toggles the alarm
		if (type == 0) {
			if (triggerTime == NO_TRIGGER_TIME) {
				scheduleAlarm();
			} else {
				cancelAlarm(triggerTime);
			}
			updateWidget();
		}
	}

	/**
	 * Update the widget content.
	 */
	private void updateWidget() {
		int iconId = getTriggerTime() == NO_TRIGGER_TIME ? R.drawable.cat_alarm_off : R.drawable.cat_alarm_on;

		Resources res = mContext.getResources();

		Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);
		showBitmap(bitmap);
	}

	private void scheduleAlarm() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String delayStr = settings.getString(
			mContext.getString(R.string.delay_key),
			mContext.getString(R.string.delay_default_value));
		mDelay = Long.parseLong(delayStr);
		
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// For example, a stored delay of "10000" sets the trigger ten seconds from now. The time
		// is saved before the alarm is set, so updateWidget then shows the on icon.
		long triggerTime = System.currentTimeMillis() + mDelay;
		Editor editor = settings.edit();
		editor.putLong(mContext.getString(R.string.alarm_trigger_time_key), triggerTime);
		editor.commit();
		
		Intent intent = new Intent(mContext, OnAlarmReceiver.class);
		intent.putExtra(Util.FIELD_HOST_APP_PACKAGE_NAME, mHostAppPackageName);
		// Request code 0 and the same target class let cancelAlarm build a matching PendingIntent,
		// because PendingIntent matching ignores extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

		am.set(AlarmManager.RTC, triggerTime, pendingIntent);
	}

	private void cancelAlarm(long triggerTime) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

		String key = mContext.getString(R.string.alarm_trigger_time_key);
		if (triggerTime != NO_TRIGGER_TIME) {
			Editor editor = settings.edit();
			editor.remove(key);
			editor.commit();

			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(mContext, OnAlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			am.set(AlarmManager.RTC, triggerTime, pendingIntent);
			am.cancel(pendingIntent);
		}
	}

	/**
	 * Reads the stored trigger time, or returns NO_TRIGGER_TIME when the key is absent.
	 */
	private long getTriggerTime() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String key = mContext.getString(R.string.alarm_trigger_time_key);
		return settings.getLong(key, NO_TRIGGER_TIME);
	}
}
