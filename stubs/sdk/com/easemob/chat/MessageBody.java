// Stand-in for the chat SDK's message body base type: the content of an EMMessage.
package com.easemob.chat;

public abstract class MessageBody {
}
