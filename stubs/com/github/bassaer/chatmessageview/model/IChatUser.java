// Stand-in for the ChatMessageView library's chat user interface: what ChatView shows of a sender.
package com.github.bassaer.chatmessageview.model;

import android.graphics.Bitmap;

public interface IChatUser {
    String getName();

    Bitmap getIcon();
}
