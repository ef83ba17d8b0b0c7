// Stand-in for the ChatMessageView library's chat user interface.
package com.github.bassaer.chatmessageview.model;

import android.graphics.Bitmap;

public interface IChatUser {
    String getId();

    String getName();

    Bitmap getIcon();

    void setIcon(Bitmap icon);
}
