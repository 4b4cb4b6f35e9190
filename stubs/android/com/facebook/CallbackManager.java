// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the registered login callback.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a concrete class here, while the SDK's CallbackManager is an interface built through
 * Factory.create.
 */
public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 0xface;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> m_callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        m_callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = m_callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
