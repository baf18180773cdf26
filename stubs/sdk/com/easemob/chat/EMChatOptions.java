/* Stand-in for the EaseMob chat SDK's com.easemob.chat.EMChatOptions (no registry serves that SDK). */
package com.easemob.chat;

/** Notification options of the chat client. The stand-in shows no notifications; it only keeps them. */
public final class EMChatOptions {
    private volatile boolean showNotificationInBackground = true;
    private volatile boolean noticedByVibrate = true;
    private volatile boolean noticeBySound = true;

    EMChatOptions() {
    }

    public void setShowNotificationInBackgroud(boolean show) {
        showNotificationInBackground = show;
    }

    public void setNoticedByVibrate(boolean vibrate) {
        noticedByVibrate = vibrate;
    }

    public void setNoticeBySound(boolean sound) {
        noticeBySound = sound;
    }
}
