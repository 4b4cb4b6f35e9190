// Stand-in for Firebase's FirebaseInstanceId: one token for this install, made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId s_instance;

    private final String m_token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        if (s_instance == null)
            s_instance = new FirebaseInstanceId();
        return s_instance;
    }

    public String getToken() {
        return m_token;
    }
}
