package com.cylevel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
