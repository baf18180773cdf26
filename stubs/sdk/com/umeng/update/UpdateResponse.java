/* Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (no registry serves that SDK). */
package com.umeng.update;

/** Details of an available update. The stand-in never has one, so listeners get null. */
public class UpdateResponse {
    UpdateResponse() {
    }
}
