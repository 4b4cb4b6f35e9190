// Stand-in for the Facebook SDK's LoginButton: a click signs in through LoginManager.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A click starts sign-in only after registerCallback has supplied a CallbackManager; before that
 * it does nothing. An empty label becomes plain "Facebook".
 */
public class LoginButton extends Button {

    private List<String> m_permissions = new ArrayList<>();
    private CallbackManager m_callbackManager;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0)
            setText("Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_callbackManager != null)
                    LoginManager.getInstance().logIn(m_callbackManager, m_permissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        m_permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        m_callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
