package hk.org.quararia.android.HealthInternet;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
