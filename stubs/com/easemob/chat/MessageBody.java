// Stand-in for the Easemob chat SDK's message body base (com.easemob.chat.MessageBody). Bodies
// are Serializable so that an EMMessage can be parcelled with its body.
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
