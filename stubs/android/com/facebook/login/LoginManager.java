// Stand-in for the Facebook SDK's LoginManager. Signing in uses the account in the system property
// "facebook.account" (its Graph fields as JSON); with none set the sign-in is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * No login screen appears here: logIn posts a result to the CallbackManager under the login
 * request code on the main thread, and every permission asked for counts as granted.
 */
public class LoginManager {

    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PERMISSIONS = "permissions";

    private static LoginManager s_instance;

    private AccessToken m_currentToken;

    public static LoginManager getInstance() {
        if (s_instance == null)
            s_instance = new LoginManager();
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                try {
                    // A property value that isn't valid JSON ends here in onError rather than
                    // onSuccess.
                    m_currentToken = new AccessToken(new JSONObject(data.getStringExtra(EXTRA_ACCOUNT)),
                            data.getStringArrayListExtra(EXTRA_PERMISSIONS));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return true;
                }
                callback.onSuccess(new LoginResult(m_currentToken));
                return true;
            }
        });
    }

    // The sign-in result comes back through the CallbackManager, as from the login screen.
    public void logIn(final CallbackManager callbackManager, Collection<String> permissions) {
        String account = System.getProperty("facebook.account", "");
        final Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT, account);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        final int resultCode = account.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbackManager.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, resultCode, data);
            }
        });
    }

    public void logOut() {
        m_currentToken = null;
    }
}
