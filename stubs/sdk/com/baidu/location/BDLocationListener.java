/* Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (no registry serves that SDK). */
package com.baidu.location;

/** Receives the fixes a started LocationClient reports. */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
