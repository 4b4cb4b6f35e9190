// Stand-in for the QuickBlox SDK's QBChatDialog: a dialog as read from LocalServer; sending and
// reading go through the chat login of the QBChatService given to initForChat.
package com.quickblox.chat.model;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.server.LocalServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sending and reading skip XMPP and write straight into LocalServer under the chat user's id. The
 * chat service field is transient, so a dialog returned by LocalServer, which is a serialized
 * copy, needs initForChat again.
 */
public class QBChatDialog implements Serializable {

    private String m_dialogId;
    private QBDialogType m_type;
    private ArrayList<Integer> m_occupantsIds = new ArrayList<>();
    private QBDialogCustomData m_customData;
    private String m_lastMessage;
    private long m_lastMessageDateSent;
    private transient QBChatService m_chatService;

    public String getDialogId() {
        return m_dialogId;
    }

    public void setDialogId(String dialogId) {
        m_dialogId = dialogId;
    }

    public QBDialogType getType() {
        return m_type;
    }

    public void setType(QBDialogType type) {
        m_type = type;
    }

    public List<Integer> getOccupants() {
        return m_occupantsIds;
    }

    public void setOccupantsIds(List<Integer> occupantsIds) {
        m_occupantsIds = new ArrayList<>(occupantsIds);
    }

    public QBDialogCustomData getCustomData() {
        return m_customData;
    }

    public void setCustomData(QBDialogCustomData customData) {
        m_customData = customData;
    }

    public String getLastMessage() {
        return m_lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        m_lastMessage = lastMessage;
    }

    public long getLastMessageDateSent() {
        return m_lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        m_lastMessageDateSent = lastMessageDateSent;
    }

    public void initForChat(QBChatService chatService) {
        m_chatService = chatService;
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        LocalServer.sendMessage(m_dialogId, message, chatUserId());
    }

    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        LocalServer.readMessage(message.getId(), chatUserId());
    }

    private Integer chatUserId() throws SmackException.NotConnectedException {
        if (m_chatService == null || !m_chatService.isLoggedIn())
            throw new SmackException.NotConnectedException();
        return m_chatService.getUser().getId();
    }
}
