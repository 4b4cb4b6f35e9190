// Stand-in for the QuickBlox SDK's QBDevice: the device a push subscription belongs to.
package com.quickblox.messages.model;

import java.io.Serializable;

public class QBDevice implements Serializable {

    private final String m_id;

    QBDevice(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
