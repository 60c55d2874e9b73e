package com.telvitix.androidcleaner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
