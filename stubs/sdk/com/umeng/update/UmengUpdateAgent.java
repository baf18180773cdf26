/* Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (no registry serves that SDK). */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The update checker. There is no update service behind it: every check answers "no update" (status 1,
 * no UpdateResponse) to the listener set at the time the answer arrives, on the main looper. Nothing is shown
 * or downloaded.
 */
public final class UmengUpdateAgent {
    /** Status the app reads as "no update". */
    private static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener listener;
    private static volatile boolean autoPopup = true;
    private static volatile boolean onlyWifi = true;
    private static volatile boolean deltaUpdate = true;

    private UmengUpdateAgent() {
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Puts the options back to their defaults. */
    public static void setDefault() {
        autoPopup = true;
        onlyWifi = true;
        deltaUpdate = true;
    }

    /** Checks for an update. */
    public static void update(Context context) {
        check();
    }

    /** Checks for an update, whatever was answered before. */
    public static void forceUpdate(Context context) {
        check();
    }

    private static void check() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
