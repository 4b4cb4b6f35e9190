// Stand-in for the QuickBlox SDK's QBRestChatService (answered by LocalServer).
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.LocalServer;
import com.quickblox.core.server.Performer;

import java.util.ArrayList;

/**
 * No network is used: each Performer runs a LocalServer call, and that call needs an earlier
 * sign-in.
 */
public class QBRestChatService {

    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        return new Performer<>(args -> LocalServer.createChatDialog(dialog));
    }

    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder) {
        return new Performer<>(args -> LocalServer.getChatDialogs(type, builder, args));
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBRequestGetBuilder builder) {
        return new Performer<>(args -> LocalServer.getDialogMessages(dialog.getDialogId(), builder, args));
    }
}
