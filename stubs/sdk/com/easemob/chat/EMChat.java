/* Stand-in for the EaseMob chat SDK's com.easemob.chat.EMChat (no registry serves that SDK). */
package com.easemob.chat;

import android.content.Context;

/** Entry point of the chat SDK: holds the app context the chat client works in. */
public final class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private volatile Context appContext;
    private volatile boolean autoLogin;
    private volatile boolean debugMode;
    private volatile boolean appInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Kept only; EaseMob would resume the last login at start.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAppInited() {
        appInited = true;
    }

    /** The context given to init (null before init). */
    Context getAppContext() {
        return appContext;
    }
}
