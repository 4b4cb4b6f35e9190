package co.jp.bratedex.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constant {

    // Address of the web service and of the photos it serves. The system property
    // "bratedex.server" points the app at another server (the stand-in, in tests and tries).
    public static final String SERVER_URL = System.getProperty("bratedex.server", "https://203.0.113.10/webservice/");

    public static final DisplayImageOptions display_option = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
}
