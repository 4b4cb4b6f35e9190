// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the signed-in account's fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No network call is made: executeAsync answers on the main thread from the token's account JSON,
 * keeping only requested fields that the granted permissions allow. Its response never carries an
 * error.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken m_token;
    private final GraphJSONObjectCallback m_callback;
    private Bundle m_parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        m_token = token;
        m_callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        m_parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject object = new JSONObject();
        for (String field : m_parameters.getString("fields", "id").split(",")) {
            field = field.trim();
            if (m_token.m_account.has(field) && isGranted(field)) {
                try {
                    object.put(field, m_token.m_account.get(field));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_callback.onCompleted(object, new GraphResponse());
            }
        });
    }

    private boolean isGranted(String field) {
        switch (field) {
            case "email": return m_token.m_permissions.contains("email");
            case "gender": return m_token.m_permissions.contains("user_gender");
            case "age_range": return m_token.m_permissions.contains("user_age_range");
            default: return true;
        }
    }
}
