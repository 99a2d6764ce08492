package com.jh.freesms.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
