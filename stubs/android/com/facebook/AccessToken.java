// Stand-in for the Facebook SDK's AccessToken: the signed-in account's Graph fields and granted permissions.
package com.facebook;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    final JSONObject m_account;
    final Set<String> m_permissions;

    public AccessToken(JSONObject account, Collection<String> permissions) {
        m_account = account;
        m_permissions = new HashSet<>(permissions);
    }
}
