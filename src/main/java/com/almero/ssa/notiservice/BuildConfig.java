package com.almero.ssa.notiservice;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
