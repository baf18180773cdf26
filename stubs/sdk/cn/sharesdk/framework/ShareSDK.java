/* Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (no registry serves ShareSDK). */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Entry point of ShareSDK. It signs nobody in by itself: the static test hooks setAccount / setFailure
 * decide what a platform reports; with neither set, a sign-in reports a cancel.
 */
public final class ShareSDK {
    private static final Object LOCK = new Object();
    private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
    private static final Set<String> failures = new HashSet<String>();
    private static final Map<String, PlatformDb> dbs = new HashMap<String, PlatformDb>();
    private static volatile Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** The platform with that name (Wechat.NAME, QQ.NAME, SinaWeibo.NAME), or null for an unknown name. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        }
        if (QQ.NAME.equals(name)) {
            return new QQ(appContext);
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(appContext);
        }
        return null;
    }

    /** Test hook: the account the named platform reports when the app signs in through it (gender unknown: ""). */
    public static void setAccount(String platformName, String userId, String userName) {
        setAccount(platformName, userId, userName, "");
    }

    /** Test hook: as setAccount(String, String, String), with the gender the platform reports. */
    public static void setAccount(String platformName, String userId, String userName, String gender) {
        synchronized (LOCK) {
            failures.remove(platformName);
            accounts.put(platformName, new String[] {userId, userName, gender});
        }
    }

    /** Test hook: signing in through the named platform reports onError. */
    public static void setFailure(String platformName) {
        synchronized (LOCK) {
            accounts.remove(platformName);
            failures.add(platformName);
        }
    }

    /** Test hook: forgets accounts, failures, completed sign-ins and what OnekeyShare was handed. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            failures.clear();
            for (PlatformDb db : dbs.values()) {
                db.clear();
            }
        }
        OnekeyShare.reset();
    }

    static String[] account(String platformName) {
        synchronized (LOCK) {
            String[] a = accounts.get(platformName);
            return a == null ? null : a.clone();
        }
    }

    static boolean fails(String platformName) {
        synchronized (LOCK) {
            return failures.contains(platformName);
        }
    }

    /** The stored sign-in of the named platform, shared by all its Platform objects. */
    static PlatformDb db(String platformName) {
        synchronized (LOCK) {
            PlatformDb db = dbs.get(platformName);
            if (db == null) {
                db = new PlatformDb();
                dbs.put(platformName, db);
            }
            return db;
        }
    }
}
