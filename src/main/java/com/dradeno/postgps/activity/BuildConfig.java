package com.dradeno.postgps.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
