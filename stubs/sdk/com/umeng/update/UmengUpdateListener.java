/* Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (no registry serves that SDK). */
package com.umeng.update;

/** Told the result of an update check: status 0 update available, 1 no update, 3 time-out (as the app reads them). */
public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
