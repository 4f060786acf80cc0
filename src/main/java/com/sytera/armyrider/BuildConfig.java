package com.sytera.armyrider;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
