/*
 * Stand-in for Sony's SmartExtension utility library, which no registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.widget.WidgetExtension;

import java.util.HashMap;

/**
 * Takes the host app's intents that the extension's receiver forwards.
 */
public abstract class ExtensionService extends Service {

	private static final String REGISTRATION_URI = "content://com.sonyericsson.extras.liveware.aef.registration";

	private final String mExtensionKey;

	private final HashMap<String, WidgetExtension> mWidgets = new HashMap<String, WidgetExtension>();

	public ExtensionService(String extensionKey) {
		mExtensionKey = extensionKey;
	}

	protected abstract RegistrationInformation getRegistrationInformation();

	protected abstract boolean keepRunningWhenConnected();

	public abstract WidgetExtension createWidgetExtension(String hostAppPackageName);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String hostAppPackageName = intent.getStringExtra("aha_package_name");
		switch (intent.getAction()) {
		case "com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST":
			register(hostAppPackageName, intent.getIntExtra("widget_width", 0), intent.getIntExtra("widget_height", 0));
			break;
		case "com.sonyericsson.extras.aef.widget.START_REFRESH_IMAGE_REQUEST":
			getWidget(hostAppPackageName).onStartRefresh();
			break;
		case "com.sonyericsson.extras.aef.widget.STOP_REFRESH_IMAGE_REQUEST":
			getWidget(hostAppPackageName).onStopRefresh();
			break;
		case "com.sonyericsson.extras.aef.widget.ONTOUCH":
			getWidget(hostAppPackageName).onTouch(intent.getIntExtra("event_type", 0),
					intent.getIntExtra("x_pos", 0), intent.getIntExtra("y_pos", 0));
			break;
		}
		if (!keepRunningWhenConnected()) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers the extension with the host app, and its widget when the host's widget size is supported.
	 */
	private void register(String hostAppPackageName, int widgetWidth, int widgetHeight) {
		RegistrationInformation information = getRegistrationInformation();
		ContentResolver resolver = getContentResolver();
		resolver.insert(Uri.parse(REGISTRATION_URI + "/extensions"),
				information.getExtensionRegistrationConfiguration());

		if (information.isWidgetSizeSupported(widgetWidth, widgetHeight)) {
			ContentValues values = new ContentValues();
			values.put("extension_key", mExtensionKey);
			values.put("host_app_package_name", hostAppPackageName);
			resolver.insert(Uri.parse(REGISTRATION_URI + "/registrations"), values);
		}
	}

	private WidgetExtension getWidget(String hostAppPackageName) {
		WidgetExtension widget = mWidgets.get(hostAppPackageName);
		if (widget == null) {
			widget = createWidgetExtension(hostAppPackageName);
			mWidgets.put(hostAppPackageName, widget);
		}
		return widget;
	}
}
