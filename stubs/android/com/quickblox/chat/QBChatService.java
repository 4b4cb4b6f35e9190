// Stand-in for the QuickBlox SDK's QBChatService: the chat login of this process, checked by LocalServer.
package com.quickblox.chat;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.List;

/**
 * Login only checks the user's id and password against LocalServer and reaches no server.
 * Listeners then hear connected and authenticated, in that order, and logout only clears the user
 * before connectionClosed.
 */
public class QBChatService {

    private static QBChatService s_instance;

    private QBUser m_user;
    private final List<ConnectionListener> m_connectionListeners = new ArrayList<>();
    private final QBIncomingMessagesManager m_incomingMessagesManager = new QBIncomingMessagesManager(this);

    public static synchronized QBChatService getInstance() {
        if (s_instance == null)
            s_instance = new QBChatService();
        return s_instance;
    }

    public boolean isLoggedIn() {
        return m_user != null;
    }

    public QBUser getUser() {
        return m_user;
    }

    public void login(QBUser user, QBEntityCallback<Void> callback) {
        new Performer<Void>(args -> {
            m_user = LocalServer.chatLogin(user);
            // there is no XMPP connection object in this stand-in
            for (ConnectionListener listener : new ArrayList<>(m_connectionListeners)) {
                listener.connected(null);
                listener.authenticated(null, false);
            }
            return null;
        }).performAsync(callback);
    }

    public void logout() throws SmackException.NotConnectedException {
        if (m_user == null)
            throw new SmackException.NotConnectedException();
        m_user = null;
        for (ConnectionListener listener : new ArrayList<>(m_connectionListeners))
            listener.connectionClosed();
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !m_connectionListeners.contains(listener))
            m_connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        m_connectionListeners.remove(listener);
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return m_incomingMessagesManager;
    }
}
