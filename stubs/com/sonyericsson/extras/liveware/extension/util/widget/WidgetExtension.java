/*
 * Stand-in for Sony's SmartExtension utility library, which no registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A widget on one host app's watch.
 */
public abstract class WidgetExtension {

	protected final Context mContext;

	protected final String mHostAppPackageName;

	public WidgetExtension(Context context, String hostAppPackageName) {
		mContext = context;
		mHostAppPackageName = hostAppPackageName;
	}

	public void onStartRefresh() {
	}

	public void onStopRefresh() {
	}

	public void onScheduledRefresh() {
	}

	public void onTouch(int type, int x, int y) {
	}

	/**
	 * Sends the widget's image to the host app.
	 */
	protected void showBitmap(Bitmap bitmap) {
		Intent intent = new Intent("com.sonyericsson.extras.aef.widget.IMAGE_UPDATE");
		intent.putExtra("aea_package_name", mContext.getPackageName());
		intent.setPackage(mHostAppPackageName);

		ByteArrayOutputStream stream = new ByteArrayOutputStream(256);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		intent.putExtra("widget_image_data", stream.toByteArray());

		mContext.sendBroadcast(intent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
	}
}
