// Stand-in for the QuickBlox SDK's QBEvent (a push event; the app builds one but never sends it).
package com.quickblox.messages.model;

public class QBEvent {

    private Integer m_userId;
    private QBEnvironment m_environment;
    private QBNotificationType m_notificationType;
    private String m_message;

    public void setUserId(Integer userId) {
        m_userId = userId;
    }

    public void setEnvironment(QBEnvironment environment) {
        m_environment = environment;
    }

    public void setNotificationType(QBNotificationType notificationType) {
        m_notificationType = notificationType;
    }

    public void setMessage(String message) {
        m_message = message;
    }
}
