// Stand-in for the QuickBlox SDK's incoming messages manager: a listener gets the messages sent to
// the user logged in to chat when it was added.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.core.server.LocalServer;

public class QBIncomingMessagesManager {

    private final QBChatService m_chatService;

    QBIncomingMessagesManager(QBChatService chatService) {
        m_chatService = chatService;
    }

    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        if (listener != null && m_chatService.isLoggedIn())
            LocalServer.addDialogMessageListener(listener, m_chatService.getUser().getId());
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        LocalServer.removeDialogMessageListener(listener);
    }
}
