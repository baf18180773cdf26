/* Stand-in for the EaseMob chat SDK's com.easemob.EMConnectionListener (no registry serves that SDK). */
package com.easemob;

/** Told when the chat connection comes up or goes down (-1014: account signed in elsewhere). */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
