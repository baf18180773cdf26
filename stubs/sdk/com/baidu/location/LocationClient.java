/* Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (no registry serves that SDK). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The location client. There is no positioning here: the fix a started client reports is the one set with
 * setFix (test hook). With no fix set, nothing is reported.
 */
public class LocationClient {
    private static volatile BDLocation fix;

    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /** Test hook: the fix started clients hand their listeners on start()/requestLocation() (null: none). */
    public static void setFix(BDLocation location) {
        fix = location == null ? null : new BDLocation(location);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Reports once; this stub ignores the option's scan span, while Baidu repeats fixes at scan
     * spans of 1000 ms or more.
     */
    public void start() {
        started = true;
        report();
    }

    public void requestLocation() {
        if (started) {
            report();
        }
    }

    public void stop() {
        started = false;
    }

    /** Posts the current fix (if any) to the listeners on the main looper, unless the client stops first. */
    private void report() {
        final BDLocation current = fix;
        if (current == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : listeners) {
                    if (!started) {
                        return;
                    }
                    l.onReceiveLocation(new BDLocation(current));
                }
            }
        });
    }
}
