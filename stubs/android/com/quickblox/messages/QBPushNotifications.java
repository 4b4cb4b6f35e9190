// Stand-in for the QuickBlox SDK's QBPushNotifications (answered by LocalServer).
package com.quickblox.messages;

import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;

/**
 * LocalServer answers in process, where the QuickBlox SDK calls its REST API.
 */
public class QBPushNotifications {

    public static Performer<ArrayList<QBSubscription>> createSubscription(QBSubscription subscription) {
        return new Performer<>(args -> LocalServer.createSubscription(subscription));
    }

    public static Performer<ArrayList<QBSubscription>> getSubscriptions() {
        return new Performer<>(args -> LocalServer.getSubscriptions());
    }

    public static Performer<Void> deleteSubscription(int subscriptionId) {
        return new Performer<>(args -> {
            LocalServer.deleteSubscription(subscriptionId);
            return null;
        });
    }
}
