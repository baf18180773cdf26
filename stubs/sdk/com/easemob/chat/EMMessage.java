/* Stand-in for the EaseMob chat SDK's com.easemob.chat.EMMessage (no registry serves that SDK). */
package com.easemob.chat;

/** One chat message as the chat client holds it. */
public class EMMessage {
    public enum Type {
        /**
         * EaseMob also has VIDEO, LOCATION, FILE and CMD.
         */
        TXT, IMAGE, VOICE
    }

    private final String msgId;
    private final String to;
    private final Type type;
    private final MessageBody body;
    private final long msgTime;

    EMMessage(String msgId, String to, Type type, MessageBody body, long msgTime) {
        this.msgId = msgId;
        this.to = to;
        this.type = type;
        this.body = body;
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
