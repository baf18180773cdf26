/* Stand-in for the EaseMob chat SDK's com.easemob.chat.MessageBody (no registry serves that SDK). */
package com.easemob.chat;

/** The content of an EMMessage. */
public abstract class MessageBody {
    MessageBody() {
    }
}
