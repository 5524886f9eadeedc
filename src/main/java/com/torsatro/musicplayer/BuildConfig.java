package com.torsatro.musicplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
