package com.tordetec.smartwatch.fake_call;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
