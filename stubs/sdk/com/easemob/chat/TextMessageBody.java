/* Stand-in for the EaseMob chat SDK's com.easemob.chat.TextMessageBody (no registry serves that SDK). */
package com.easemob.chat;

/** The body of a text (TXT) chat message. */
public class TextMessageBody extends MessageBody {
    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
