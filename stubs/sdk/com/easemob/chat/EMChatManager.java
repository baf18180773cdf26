/* Stand-in for the EaseMob chat SDK's com.easemob.chat.EMChatManager (no registry serves that SDK). */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client. It talks to the in-process chat service (EMChatServer); login and logout answer on a
 * thread of their own, as a network call would.
 */
public final class EMChatManager {
    /** Error code given to EMCallBack.onError when the account is unknown or the password is wrong. */
    static final int ERROR_INVALID_USER_OR_PASSWORD = 1;

    private static final EMChatManager INSTANCE = new EMChatManager();
    private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";

    private final EMChatOptions options = new EMChatOptions();
    private final List<EMConnectionListener> listeners = new CopyOnWriteArrayList<EMConnectionListener>();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public EMChatOptions getChatOptions() {
        return options;
    }

    public void login(final String user, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (EMChatServer.login(user, password)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(ERROR_INVALID_USER_OR_PASSWORD, "invalid user or password");
                }
            }
        }, "EMChat-login").start();
    }

    public void logout(final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMChatServer.logout();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }, "EMChat-logout").start();
    }

    public boolean isConnected() {
        return EMChatServer.isConnected();
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        listeners.remove(listener);
    }

    /** The message with that id, or null if the chat service holds none. */
    public EMMessage getMessage(String msgId) {
        return EMChatServer.message(msgId);
    }

    /** The broadcast action announcing a new message (extra "msgid"). */
    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    List<EMConnectionListener> connectionListeners() {
        return new ArrayList<EMConnectionListener>(listeners);
    }

    void clearConnectionListeners() {
        listeners.clear();
    }
}
