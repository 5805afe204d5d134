package kz.bravevan.agent;

public final class BuildConfig {
    public static final String APPLICATION_ID = "kz.bravevan.agent";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "prod";
    public static final String HOST_API = "https://api.sales-app.example";
    public static final String HOST_API_HTTP = "http://api.sales-app.example";
    public static final String LICENSE = null;
    public static final String UUID = null;
    public static final int VERSION_CODE = 4024;
    public static final String VERSION_NAME = "4024";
}
