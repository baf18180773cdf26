/*
 * Stand-in for the EaseMob chat service (the server end of com.easemob.chat, no registry serves it).
 * Not part of the vendor SDK: the test-side API the backend stand-in and tests call.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in only: the chat service's server side. */
public final class EMChatServer {
    /** Disconnect code the client reports when the same account signs in on another device. */
    static final int ERROR_LOGGED_IN_ELSEWHERE = -1014;

    private static final Object LOCK = new Object();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, List<EMMessage>> inboxes = new HashMap<String, List<EMMessage>>();
    private static final Map<String, EMMessage> byId = new HashMap<String, EMMessage>();
    private static long nextId = 1;
    private static String loggedIn;
    private static boolean connected;

    private EMChatServer() {
    }

    /** Creates (or re-keys) a chat account that EMChatManager.login accepts with this password. */
    public static void createAccount(String account, String password) {
        synchronized (LOCK) {
            passwords.put(account, password);
        }
    }

    /**
     * Stores a TXT message for the account and, when the app is logged in (and connected) as that account,
     * broadcasts the new-message action with extra "msgid" to the app context on the main looper.
     * Returns the new message id.
     */
    public static String send(String toAccount, String text) {
        EMMessage message;
        boolean deliver;
        synchronized (LOCK) {
            String id = "msg" + (nextId++) + "-" + System.currentTimeMillis();
            message = new EMMessage(id, toAccount, EMMessage.Type.TXT, new TextMessageBody(text),
                    System.currentTimeMillis());
            List<EMMessage> inbox = inboxes.get(toAccount);
            if (inbox == null) {
                inbox = new ArrayList<EMMessage>();
                inboxes.put(toAccount, inbox);
            }
            inbox.add(message);
            byId.put(id, message);
            deliver = connected && toAccount != null && toAccount.equals(loggedIn);
        }
        final Context context = EMChat.getInstance().getAppContext();
        if (deliver && context != null) {
            final Intent intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
            intent.putExtra("msgid", message.getMsgId());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intent);
                }
            });
        }
        return message.getMsgId();
    }

    /** Texts sent to that account, oldest first. */
    public static List<String> received(String account) {
        List<String> texts = new ArrayList<String>();
        synchronized (LOCK) {
            List<EMMessage> inbox = inboxes.get(account);
            if (inbox != null) {
                for (EMMessage m : inbox) {
                    texts.add(((TextMessageBody) m.getBody()).getMessage());
                }
            }
        }
        return texts;
    }

    /** The account the app is logged in as (null if none). */
    public static String loggedIn() {
        synchronized (LOCK) {
            return loggedIn;
        }
    }

    /**
     * If the app is logged in as that account: marks the client disconnected and calls each registered
     * EMConnectionListener.onDisconnected(-1014) on the main looper. The login itself stays until the app logs out.
     */
    public static void loginElsewhere(String account) {
        synchronized (LOCK) {
            if (account == null || !account.equals(loggedIn)) {
                return;
            }
            connected = false;
        }
        final List<EMConnectionListener> listeners = EMChatManager.getInstance().connectionListeners();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener l : listeners) {
                    l.onDisconnected(ERROR_LOGGED_IN_ELSEWHERE);
                }
            }
        });
    }

    /** Forgets accounts, messages and the login (and the client's connection listeners). */
    public static void reset() {
        synchronized (LOCK) {
            passwords.clear();
            inboxes.clear();
            byId.clear();
            loggedIn = null;
            connected = false;
        }
        EMChatManager.getInstance().clearConnectionListeners();
    }

    // ---- used by the client side (EMChatManager) ----

    /** Signs the client in when the password matches the account's; false otherwise. */
    static boolean login(String account, String password) {
        synchronized (LOCK) {
            String expected = account == null ? null : passwords.get(account);
            if (expected == null || !expected.equals(password)) {
                return false;
            }
            loggedIn = account;
            connected = true;
            return true;
        }
    }

    static void logout() {
        synchronized (LOCK) {
            loggedIn = null;
            connected = false;
        }
    }

    static boolean isConnected() {
        synchronized (LOCK) {
            return connected;
        }
    }

    static EMMessage message(String msgId) {
        synchronized (LOCK) {
            return msgId == null ? null : byId.get(msgId);
        }
    }
}
