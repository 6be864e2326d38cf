// Stand-in for the Easemob chat SDK's video body (com.easemob.chat.VideoMessageBody).
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {

    public VideoMessageBody(File videoFile) {
        super(videoFile);
    }
}
