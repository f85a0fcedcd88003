package sk.minotra.zombiesandguns;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
