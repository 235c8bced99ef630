package com.aldador.hui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
