/*
 * Stand-in for the cloud IM SDK's client, which cannot be had here: the members this app calls,
 * keeping in memory the connected user and the sent messages in order. A run or test plays the
 * other side: it reads getSentMessages(), hands messages in through receive() and can have the
 * service refuse a user's tokens, as it does for a blocked account.
 */
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static Context context;
    private static OnReceiveMessageListener receiveMessageListener;
    private static String connectedUserId;
    private static final Set<String> refusedUserIds = new HashSet<>();
    private final List<Message> sentMessages = new ArrayList<>();

    public enum ErrorCode {
        NOT_CONNECTED, INVALID_PARAMETER
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * A token names its user before its last dot, as the server stand-in issues them.
     */
    public static void connect(String token, ConnectCallback callback) {
        int dot = token == null ? -1 : token.lastIndexOf('.');
        if (dot <= 0 || refusedUserIds.contains(token.substring(0, dot))) {
            connectedUserId = null;
            callback.onTokenIncorrect();
            return;
        }
        connectedUserId = token.substring(0, dot);
        callback.onSuccess(connectedUserId);
    }

    public static void refuseTokensOf(String userId) {
        refusedUserIds.add(userId);
    }

    public static String getCurrentUserId() {
        return connectedUserId;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = new Message(type, targetId, connectedUserId, content);
        if (callback != null) callback.onAttached(message);
        if (connectedUserId == null || TextUtils.isEmpty(targetId)) {
            if (callback != null) {
                callback.onError(message, connectedUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.INVALID_PARAMETER);
            }
            return;
        }
        sentMessages.add(message);
        if (callback != null) callback.onSuccess(message);
    }

    public List<Message> getSentMessages() {
        return sentMessages;
    }

    /**
     * The other side sends content to the connected user.
     */
    public void receive(String senderUserId, MessageContent content) {
        Message message = new Message(Conversation.ConversationType.PRIVATE, senderUserId, senderUserId, content);
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
    }
}
