// Stand-in for the QuickBlox SDK's QBUsers (answered by LocalServer).
package com.quickblox.users;

import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

/**
 * LocalServer answers, not the QuickBlox REST API.
 */
public class QBUsers {

    public static Performer<QBUser> signIn(QBUser user) {
        return new Performer<>(args -> LocalServer.signIn(user));
    }

    public static Performer<QBUser> signUp(QBUser user) {
        return new Performer<>(args -> LocalServer.signUp(user));
    }
}
