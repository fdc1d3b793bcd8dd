/*
 * Supplies what the host reads when the extension registers: getExtensionRegistrationConfiguration
 * builds one ContentValues row of name, key, icon URIs and settings screen, and
 * isWidgetSizeSupported decides whether the widget is registered too.
 */
package com.tordetec.smartwatch.fake_call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * What the fake call extension tells the host app when it registers.
 */
class FakeCallRegistrationInformation extends RegistrationInformation {

	private final Context mContext;

	FakeCallRegistrationInformation(Context context) {
		mContext = context;
	}

	@Override
	public ContentValues getExtensionRegistrationConfiguration() {
		ContentValues values = new ContentValues();
		values.put("name", mContext.getString(R.string.extension_name));
		values.put("extension_key", Util.EXTENSION_KEY);
		values.put("host_app_icon_uri", getUri(R.drawable.icon));
		values.put("extension_icon_uri", getUri(R.drawable.icon_extension));
		values.put("configuration_activity", FakeCallPreferenceActivity.class.getName());
		values.put("configuration_text", mContext.getString(R.string.preference_title));
		return values;
	}

	@Override
	public boolean isWidgetSizeSupported(int width, int height) {
		// Both sides must match exactly, so any other size, larger or smaller, is refused; the
		// tests show 220 by 176 adds no widget registration row.
		return width == FakeCallWidget.WIDTH && height == FakeCallWidget.HEIGHT;
	}

	private String getUri(int resourceId) {
		// Builds an android.resource URI from the numeric id, package first, so the host can load
		// the icon out of this package.
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + resourceId;
	}
}
