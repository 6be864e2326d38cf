// Stand-in for the Easemob chat SDK's attachment body base (com.easemob.chat.FileMessageBody):
// the local file of an attachment, and its remote address and access secret once it has one.
package com.easemob.chat;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

    protected String localUrl;
    protected String remoteUrl;
    protected String secret;

    protected FileMessageBody(File file) {
        this.localUrl = file == null ? null : file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }
}
