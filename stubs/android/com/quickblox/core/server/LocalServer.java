// Stand-in for the QuickBlox service: an in-process store of users, push subscriptions, dialogs
// and messages, shared by every member signed in within this process. Answers are copies.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.ToLongFunction;

/**
 * State lives in static fields and is lost when the process ends. One REST sign-in at a time
 * serves every caller, and a single counter numbers users, subscriptions, dialogs and messages.
 */
public final class LocalServer {

    private static final List<QBUser> s_users = new ArrayList<>();
    private static QBUser s_signedIn;
    private static final Map<Integer, QBSubscription> s_subscriptions = new LinkedHashMap<>();
    private static final Map<Integer, Integer> s_subscriptionOwners = new HashMap<>();
    private static final Map<String, QBChatDialog> s_dialogs = new LinkedHashMap<>();
    private static final Map<String, Long> s_dialogUpdatedAt = new HashMap<>();
    private static final Map<String, List<QBChatMessage>> s_messages = new HashMap<>();
    private static final Map<String, Set<Integer>> s_readBy = new HashMap<>();
    private static final Map<QBChatDialogMessageListener, Integer> s_listeners = new LinkedHashMap<>();
    private static int s_lastId = 0;

    private LocalServer() {
    }

    public static QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = findUser(user.getLogin());
        if (stored == null || !Objects.equals(stored.getPassword(), user.getPassword()))
            throw new QBResponseException(401, "Unauthorized");
        user.setId(stored.getId());
        s_signedIn = stored;
        return copy(stored);
    }

    public static QBUser signUp(QBUser user) throws QBResponseException {
        if (findUser(user.getLogin()) != null)
            throw new QBResponseException(422, "login has already been taken");
        QBUser stored = copy(user);
        stored.setId(++s_lastId);
        s_users.add(stored);
        return copy(stored);
    }

    public static QBUser chatLogin(QBUser user) throws QBResponseException {
        for (QBUser stored : s_users) {
            if (stored.getId().equals(user.getId()) && Objects.equals(stored.getPassword(), user.getPassword()))
                return copy(stored);
        }
        throw new QBResponseException(401, "Unauthorized");
    }

    public static ArrayList<QBSubscription> createSubscription(QBSubscription subscription) throws QBResponseException {
        int owner = signedInId();
        QBSubscription stored = copy(subscription);
        stored.setId(++s_lastId);
        // If this user already has a subscription for the same device, the new one takes the old
        // id and overwrites that entry, though the counter still advances.
        for (QBSubscription old : subscriptionsOf(owner)) {
            if (Objects.equals(old.getDevice().getId(), stored.getDevice().getId()))
                stored.setId(old.getId());
        }
        s_subscriptions.put(stored.getId(), stored);
        s_subscriptionOwners.put(stored.getId(), owner);
        ArrayList<QBSubscription> result = new ArrayList<>();
        result.add(copy(stored));
        return result;
    }

    public static ArrayList<QBSubscription> getSubscriptions() throws QBResponseException {
        ArrayList<QBSubscription> result = new ArrayList<>();
        for (QBSubscription subscription : subscriptionsOf(signedInId()))
            result.add(copy(subscription));
        if (result.isEmpty())
            throw new QBResponseException(404, "Not found");
        return result;
    }

    public static void deleteSubscription(int id) throws QBResponseException {
        if (!Integer.valueOf(signedInId()).equals(s_subscriptionOwners.get(id)))
            throw new QBResponseException(404, "Not found");
        s_subscriptions.remove(id);
        s_subscriptionOwners.remove(id);
    }

    // The creator joins the occupants; a private dialog between the same two users is made only once.
    public static QBChatDialog createChatDialog(QBChatDialog dialog) throws QBResponseException {
        Set<Integer> occupants = new HashSet<>(dialog.getOccupants());
        occupants.add(signedInId());
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (QBChatDialog stored : s_dialogs.values()) {
                if (stored.getType() == QBDialogType.PRIVATE && new HashSet<>(stored.getOccupants()).equals(occupants))
                    return copy(stored);
            }
        }
        QBChatDialog stored = copy(dialog);
        // Ids are the counter written as 24 hex digits; for example, counter 10 gives 23 zeros
        // followed by "a".
        stored.setDialogId(String.format("%024x", ++s_lastId));
        stored.setOccupantsIds(new ArrayList<>(occupants));
        s_dialogs.put(stored.getDialogId(), stored);
        s_dialogUpdatedAt.put(stored.getDialogId(), System.currentTimeMillis());
        s_messages.put(stored.getDialogId(), new ArrayList<QBChatMessage>());
        return copy(stored);
    }

    public static ArrayList<QBChatDialog> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder, Bundle args) throws QBResponseException {
        int userId = signedInId();
        List<QBChatDialog> dialogs = new ArrayList<>();
        for (QBChatDialog stored : s_dialogs.values()) {
            if (stored.getOccupants().contains(userId) && (type == null || type == stored.getType()))
                dialogs.add(stored);
        }
        return page(dialogs, builder, "updated_at", dialog -> s_dialogUpdatedAt.get(dialog.getDialogId()), args);
    }

    public static ArrayList<QBChatMessage> getDialogMessages(String dialogId, QBRequestGetBuilder builder, Bundle args) throws QBResponseException {
        signedInId();
        List<QBChatMessage> messages = s_messages.get(dialogId);
        if (messages == null)
            throw new QBResponseException(404, "Not found");
        return page(messages, builder, "date_sent", QBChatMessage::getDateSent, args);
    }

    // Stores the message as sent by the chat user and hands it to the other occupants' listeners.
    public static void sendMessage(String dialogId, QBChatMessage message, Integer senderId) {
        QBChatDialog dialog = s_dialogs.get(dialogId);
        message.setId(String.format("%024x", ++s_lastId));
        message.setDialogId(dialogId);
        message.setSenderId(senderId);
        // A dateSent of zero is replaced by the current time in seconds, not milliseconds.
        if (message.getDateSent() == 0)
            message.setDateSent(System.currentTimeMillis() / 1000);
        final QBChatMessage stored = copy(message);
        s_messages.get(dialogId).add(stored);
        dialog.setLastMessage(stored.getBody());
        dialog.setLastMessageDateSent(stored.getDateSent());
        s_dialogUpdatedAt.put(dialogId, System.currentTimeMillis());

        Handler handler = new Handler(Looper.getMainLooper());
        for (final Map.Entry<QBChatDialogMessageListener, Integer> entry : s_listeners.entrySet()) {
            // Delivery skips the sender and anyone outside the dialog. It reaches only listeners
            // added in this process and runs later on the main thread.
            if (!entry.getValue().equals(senderId) && dialog.getOccupants().contains(entry.getValue())) {
                handler.post(() -> entry.getKey().processMessage(stored.getDialogId(), copy(stored), stored.getSenderId()));
            }
        }
    }

    public static void readMessage(String messageId, Integer readerId) {
        if (!s_readBy.containsKey(messageId))
            s_readBy.put(messageId, new HashSet<Integer>());
        s_readBy.get(messageId).add(readerId);
    }

    public static void addDialogMessageListener(QBChatDialogMessageListener listener, Integer userId) {
        s_listeners.put(listener, userId);
    }

    public static void removeDialogMessageListener(QBChatDialogMessageListener listener) {
        s_listeners.remove(listener);
    }

    private static QBUser findUser(String login) {
        for (QBUser stored : s_users) {
            if (Objects.equals(stored.getLogin(), login))
                return stored;
        }
        return null;
    }

    private static int signedInId() throws QBResponseException {
        if (s_signedIn == null)
            throw new QBResponseException(401, "Unauthorized");
        return s_signedIn.getId();
    }

    private static List<QBSubscription> subscriptionsOf(int userId) {
        List<QBSubscription> result = new ArrayList<>();
        for (Map.Entry<Integer, QBSubscription> entry : s_subscriptions.entrySet()) {
            if (s_subscriptionOwners.get(entry.getKey()) == userId)
                result.add(entry.getValue());
        }
        return result;
    }

    // Sorts by the given field when the request asks for it (newest first among equal values), then pages.
    private static <T extends Serializable> ArrayList<T> page(List<T> items, QBRequestGetBuilder builder, String field,
                                                              ToLongFunction<T> key, Bundle args) {
        List<T> sorted = new ArrayList<>(items);
        if (field.equals(builder.getSortField())) {
            Comparator<T> comparator = Comparator.comparingLong(key);
            if (builder.isSortDesc()) {
                Collections.reverse(sorted);
                comparator = comparator.reversed();
            }
            sorted.sort(comparator);
        }
        // total_entries counts all matches before paging. For example, 120 items with skip 150
        // give from = to = 120, an empty page, and total_entries 120.
        args.putInt("total_entries", sorted.size());
        int from = Math.min(builder.getSkip(), sorted.size());
        int to = Math.min(from + builder.getLimit(), sorted.size());
        ArrayList<T> result = new ArrayList<>();
        for (T item : sorted.subList(from, to))
            result.add(copy(item));
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) {
        // Every answer is a serialized round trip, so callers never share objects with the store,
        // and transient fields come back null.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
