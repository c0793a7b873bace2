package com.zendeza.app.customer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
