/* Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (no registry serves that SDK). */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * The update checker. The update service's side is setPublished (test hook): a check answers, on the main looper,
 * the listener set at that time with status 0 and the published update when its version code is above the
 * installed app's, else 1. With auto-popup on, an available update is also offered in a plain dialog whose
 * button hands the download URL to the system.
 */
public final class UmengUpdateAgent {
    private static volatile UpdateResponse published;
    private static volatile UmengUpdateListener listener;
    private static volatile boolean autoPopup = true;
    private static volatile boolean onlyWifi = true;
    private static volatile boolean deltaUpdate = true;

    private UmengUpdateAgent() {
    }

    /** Test hook: the update the service publishes (null: none). */
    public static void setPublished(UpdateResponse update) {
        published = update;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    /**
     * Kept only, like deltaUpdate: this stub checks on any network, so it never answers status 2
     * (no Wi-Fi) as Umeng does with Wi-Fi-only on.
     */
    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Puts the options, the listener included, back to their defaults. */
    public static void setDefault() {
        listener = null;
        autoPopup = true;
        onlyWifi = true;
        deltaUpdate = true;
    }

    /** Checks for an update. */
    public static void update(Context context) {
        check(context);
    }

    /** Checks for an update, whatever was answered before. */
    public static void forceUpdate(Context context) {
        check(context);
    }

    private static void check(final Context context) {
        final UpdateResponse update = published;
        final boolean popup = autoPopup;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean newer = update != null && update.versionCode > installedVersionCode(context);
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(newer ? 0 : 1, newer ? update : null);
                }
                if (newer && popup) {
                    prompt(context, update);
                }
            }
        });
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service's own prompt: version name and description, a button to download and one to dismiss. */
    private static void prompt(final Context context, final UpdateResponse update) {
        new AlertDialog.Builder(context).setTitle(update.version).setMessage(update.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.path)));
                    }
                }).setNegativeButton("以后再说", null).show();
    }
}
