// Stand-in for the QuickBlox SDK's QBNotificationChannel.
package com.quickblox.messages.model;

public enum QBNotificationChannel {
    GCM
}
