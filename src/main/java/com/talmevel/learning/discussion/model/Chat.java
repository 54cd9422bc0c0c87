package com.talmevel.learning.discussion.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the chat lists: a one-to-one chat or a group, with its latest message. chatId is the
 * child under Chats; userId is the other user's id (or the group id), which is also the key of the
 * chat in the user's inbox.
 */
public class Chat implements Parcelable {

    private String chatId, userId, chatName, chatImage, chatStatus, lastMessage;
    private boolean read, group, latest, selected;

    public Chat() {
    }

    /**
     * A one-to-one chat with user. The chat child joins both ids in sorted order, so both users
     * get the same child; Helper.getUserIdFromChatChild takes it apart again.
     */
    public Chat(User user, String myId) {
        this.userId = user.getId();
        this.chatId = myId.compareTo(userId) < 0 ? myId + userId : userId + myId;
        this.chatName = user.getName();
        this.chatImage = user.getImage();
        this.chatStatus = user.getStatus();
        this.read = true;
    }

    /**
     * A chat built from an inbox message. For a group the recipient is the group; otherwise the
     * chat is with the recipient when the message is mine and with the sender when it is not.
     */
    public Chat(Message message, boolean isMine) {
        this.chatId = message.getChatId();
        this.lastMessage = message.getBody();
        this.group = (chatId != null && chatId.startsWith("group"))
                || (message.getRecipientId() != null && message.getRecipientId().startsWith("group"));
        if (group || isMine) {
            this.userId = message.getRecipientId();
            this.chatName = message.getRecipientName();
            this.chatImage = message.getRecipientImage();
            this.chatStatus = message.getRecipientStatus();
        } else {
            this.userId = message.getSenderId();
            this.chatName = message.getSenderName();
            this.chatImage = message.getSenderImage();
            this.chatStatus = message.getSenderStatus();
        }
        this.read = isMine || message.isReadMsg();
    }

    /**
     * A group chat made straight from a group, before any message of it was read: it is the
     * latest (newly opened) group, which opens with the invitation message.
     */
    public Chat(Group group) {
        this.chatId = group.getId();
        this.userId = group.getId();
        this.chatName = group.getName();
        this.chatImage = group.getImage();
        this.chatStatus = group.getStatus();
        this.group = true;
        this.latest = true;
        this.read = true;
    }

    protected Chat(Parcel in) {
        chatId = in.readString();
        userId = in.readString();
        chatName = in.readString();
        chatImage = in.readString();
        chatStatus = in.readString();
        lastMessage = in.readString();
        read = in.readByte() != 0;
        group = in.readByte() != 0;
        latest = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(userId);
        dest.writeString(chatName);
        dest.writeString(chatImage);
        dest.writeString(chatStatus);
        dest.writeString(lastMessage);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (group ? 1 : 0));
        dest.writeByte((byte) (latest ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChatName() {
        return chatName;
    }

    public String getChatImage() {
        return chatImage;
    }

    public String getChatStatus() {
        return chatStatus;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isLatest() {
        return latest;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
