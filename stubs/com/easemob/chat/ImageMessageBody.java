// Stand-in for the Easemob chat SDK's picture body (com.easemob.chat.ImageMessageBody).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

    public ImageMessageBody(File imageFile) {
        super(imageFile);
    }
}
