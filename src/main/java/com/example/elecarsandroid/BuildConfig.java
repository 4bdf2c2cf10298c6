package com.example.elecarsandroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
