/* Stand-in for ShareSDK's cn.sharesdk.framework.Platform (no registry serves ShareSDK). */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * A sign-in/share platform. Nothing is contacted: showUser reports the account a test set with
 * ShareSDK.setAccount, an error for ShareSDK.setFailure, and otherwise a cancel. Results arrive on a thread
 * of their own, as from the network.
 */
public abstract class Platform {
    /** Action code of showUser (reading the signed-in user's details). */
    public static final int ACTION_USER_INFOR = 1;

    private final Context context;
    private volatile PlatformActionListener listener;
    private volatile boolean ssoDisabled;

    protected Platform(Context context) {
        this.context = context;
    }

    /** The platform's name, e.g. "Wechat". */
    public abstract String getName();

    /** True once a sign-in through this platform has completed (and until ShareSDK.reset). */
    public boolean isValid() {
        return getDb().hasUser();
    }

    public PlatformDb getDb() {
        return ShareSDK.db(getName());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        // This stub only stores the flag and never reads it, whereas in ShareSDK true stops
        // sign-in through the platform's own client app.
        ssoDisabled = disabled;
    }

    /** Signs in if needed and reads the user's details; the result goes to the action listener. */
    public void showUser(String account) {
        final Platform self = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                String name = getName();
                if (ShareSDK.fails(name)) {
                    getDb().clear();
                    if (l != null) {
                        l.onError(self, ACTION_USER_INFOR, new Throwable(name + ": sign-in failed"));
                    }
                    return;
                }
                String[] user = ShareSDK.account(name);
                if (user == null) {
                    if (l != null) {
                        l.onCancel(self, ACTION_USER_INFOR);
                    }
                    return;
                }
                getDb().fill(user[0], user[1], user[2]);
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", user[0]);
                res.put("nickname", user[1]);
                res.put("gender", user[2]);
                if (l != null) {
                    l.onComplete(self, ACTION_USER_INFOR, res);
                }
            }
        }, "ShareSDK-" + getName()).start();
    }
}
