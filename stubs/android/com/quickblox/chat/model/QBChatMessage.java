// Stand-in for the QuickBlox SDK's QBChatMessage.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The markable flag and custom properties are stored, but nothing reads them back, unlike the
 * SDK's getProperty.
 */
public class QBChatMessage implements Serializable {

    private String m_id;
    private String m_dialogId;
    private String m_body;
    private Integer m_senderId;
    private long m_dateSent;
    private boolean m_markable;
    private final HashMap<String, String> m_properties = new HashMap<>();

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public String getDialogId() {
        return m_dialogId;
    }

    public void setDialogId(String dialogId) {
        m_dialogId = dialogId;
    }

    public String getBody() {
        return m_body;
    }

    public void setBody(String body) {
        m_body = body;
    }

    public Integer getSenderId() {
        return m_senderId;
    }

    public void setSenderId(Integer senderId) {
        m_senderId = senderId;
    }

    public long getDateSent() {
        return m_dateSent;
    }

    public void setDateSent(long dateSent) {
        m_dateSent = dateSent;
    }

    public void setMarkable(boolean markable) {
        m_markable = markable;
    }

    public void setProperty(String name, String value) {
        m_properties.put(name, value);
    }
}
