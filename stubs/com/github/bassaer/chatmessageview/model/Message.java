// Stand-in for the ChatMessageView library's message: who sent what, when, and on which side
// (right = the app's own user). Built with Message.Builder.
package com.github.bassaer.chatmessageview.model;

import java.util.Calendar;

public class Message {
    private final IChatUser user;
    private final String text;
    private final Calendar sendTime;
    private final boolean right;

    private Message(IChatUser user, String text, Calendar sendTime, boolean right) {
        this.user = user;
        this.text = text;
        this.sendTime = sendTime;
        this.right = right;
    }

    public IChatUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Calendar getSendTime() {
        return sendTime;
    }

    public boolean isRight() {
        return right;
    }

    public static class Builder {
        private IChatUser user;
        private String text = "";
        private Calendar sendTime;
        private boolean right;

        public Builder setUser(IChatUser user) {
            this.user = user;
            return this;
        }

        public Builder setText(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder setSendTime(Calendar sendTime) {
            this.sendTime = sendTime;
            return this;
        }

        public Builder setRight(boolean right) {
            this.right = right;
            return this;
        }

        /** An unset send time becomes the current time. */
        public Message build() {
            return new Message(user, text, sendTime != null ? sendTime : Calendar.getInstance(), right);
        }
    }
}
