// Stand-in for the QuickBlox SDK's QBSubscription.
package com.quickblox.messages.model;

import java.io.Serializable;

public class QBSubscription implements Serializable {

    private Integer m_id;
    private final QBNotificationChannel m_channel;
    private QBEnvironment m_environment;
    private QBDevice m_device;
    private String m_registrationId;

    public QBSubscription(QBNotificationChannel channel) {
        m_channel = channel;
    }

    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    public void setEnvironment(QBEnvironment environment) {
        m_environment = environment;
    }

    public void setDeviceUdid(String udid) {
        m_device = new QBDevice(udid);
    }

    public QBDevice getDevice() {
        return m_device;
    }

    public void setRegistrationID(String registrationId) {
        m_registrationId = registrationId;
    }

    public String getRegistrationID() {
        return m_registrationId;
    }
}
