package com.melverio.game.allstar.enfs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
