/* Stand-in for the EaseMob chat SDK's com.easemob.EMCallBack (no registry serves that SDK). */
package com.easemob;

/** Result of an asynchronous chat call (login, logout). */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
