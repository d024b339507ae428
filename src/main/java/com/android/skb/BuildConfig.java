package com.android.skb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
