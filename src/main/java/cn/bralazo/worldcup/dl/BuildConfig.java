package cn.bralazo.worldcup.dl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
