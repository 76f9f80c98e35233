package com.green.tomato;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
