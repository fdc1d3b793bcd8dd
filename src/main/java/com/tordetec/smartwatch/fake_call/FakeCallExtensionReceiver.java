/*
 * Forwards every broadcast it receives to FakeCallExtensionService by retargeting the same intent,
 * so its action and extras reach the service unchanged.
 */
package com.tordetec.smartwatch.fake_call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles incoming intents to the extension.
 */
public class FakeCallExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, FakeCallExtensionService.class);
        context.startService(intent);
    }

}
