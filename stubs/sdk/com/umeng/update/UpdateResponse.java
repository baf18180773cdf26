/* Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (no registry serves that SDK). */
package com.umeng.update;

/** Details of an update the service publishes: version code and name, description and download URL. */
public class UpdateResponse {
    final int versionCode;
    final String version;
    final String updateLog;
    final String path;

    public UpdateResponse(int versionCode, String version, String updateLog, String path) {
        this.versionCode = versionCode;
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
