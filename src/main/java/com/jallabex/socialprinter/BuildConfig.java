package com.jallabex.socialprinter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
