/*
 * Runs the smartwatch extension service under Util.EXTENSION_KEY, takes its registration details
 * from FakeCallRegistrationInformation and builds a FakeCallWidget for each host package that asks
 * for one.
 */
package com.tordetec.smartwatch.fake_call;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.widget.WidgetExtension;

public class FakeCallExtensionService extends ExtensionService {
    public FakeCallExtensionService() {
        super(Util.EXTENSION_KEY);
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new FakeCallRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    /**
     * The host package name is kept by the widget and travels with the alarm, so RingActivity can
     * update that host's widget image.
     */
    @Override
    public WidgetExtension createWidgetExtension(String hostAppPackageName) {
        return new FakeCallWidget(hostAppPackageName, this);
    }
}
