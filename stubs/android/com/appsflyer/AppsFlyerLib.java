// Stand-in for AppsFlyer's AppsFlyerLib: tracked events are recorded in memory (trackedEvents).
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events are never sent anywhere. Each is only kept in trackedEvents with a copy of its values.
 */
public class AppsFlyerLib {

    public static final List<Map.Entry<String, Map<String, Object>>> trackedEvents = new ArrayList<>();

    private static AppsFlyerLib s_instance;

    public static AppsFlyerLib getInstance() {
        if (s_instance == null)
            s_instance = new AppsFlyerLib();
        return s_instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName, new HashMap<>(eventValues)));
    }
}
