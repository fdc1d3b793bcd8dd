/*
 * Stand-in for Sony's SmartExtension utility library, which no registry serves:
 * only what this extension calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

/**
 * What an extension tells the host app when it registers.
 */
public abstract class RegistrationInformation {

	public abstract ContentValues getExtensionRegistrationConfiguration();

	public abstract boolean isWidgetSizeSupported(int width, int height);
}
