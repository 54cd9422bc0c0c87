/*
 * Carries one chat message between Firebase, Gson and Android parcels. The no-argument constructor
 * and the getter/setter pairs let the database and Gson map it. The Parcel constructor and
 * writeToParcel move all sixteen fields between components. Those two methods must handle the
 * fields in exactly the same order and with the same widths, because a Parcel holds no field
 * names. Helper stores lists of these messages per chat as Gson text, and it builds an
 * attachment's local path from the attachment type, the sender id and the attachment's name.
 */
package com.talmevel.learning.discussion.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message, stored under Chats/{chatId}/{id}; the latest one is also kept in each member's
 * inbox (Inbox/{userId}/{other user id or group id}). Sender and recipient names and images are
 * carried so an inbox entry alone can show the chat. For a group the recipient is the group.
 */
public class Message implements Parcelable {

    /**
     * chatId is the Chats child the message lives under. For a one-to-one chat,
     * Helper.getUserIdFromChatChild can recover the other user's id from it.
     */
    private String id, chatId, body, dateTimeStamp;
    private String senderId, senderName, senderImage, senderStatus;
    private String recipientId, recipientName, recipientImage, recipientStatus;
    /**
     * Helper.getFile turns attachmentType into a folder name through AttachmentTypes.getTypeName
     * and also reads the attachment's name, so getFile needs both of these fields set.
     */
    private int attachmentType;
    private Attachment attachment;
    private boolean readMsg, selected;

    public Message() {
        // needed by Firebase and Gson
    }

    /**
     * Reads the fields in the order writeToParcel writes them. A new field must go at the same
     * place in both methods, or every later value is read from the wrong position.
     */
    protected Message(Parcel in) {
        id = in.readString();
        chatId = in.readString();
        body = in.readString();
        dateTimeStamp = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        senderImage = in.readString();
        senderStatus = in.readString();
        recipientId = in.readString();
        recipientName = in.readString();
        recipientImage = in.readString();
        recipientStatus = in.readString();
        attachmentType = in.readInt();
        // The class loader lets the Parcel build the Attachment. A null attachment written by
        // writeParcelable comes back as null.
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
        // reads as true.
        readMsg = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(chatId);
        dest.writeString(body);
        dest.writeString(dateTimeStamp);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderImage);
        dest.writeString(senderStatus);
        dest.writeString(recipientId);
        dest.writeString(recipientName);
        dest.writeString(recipientImage);
        dest.writeString(recipientStatus);
        dest.writeInt(attachmentType);
        // flags is passed through so the attachment is written under the same conditions as this
        // message.
        dest.writeParcelable(attachment, flags);
        dest.writeByte((byte) (readMsg ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Send time in milliseconds as decimal text.
     */
    public String getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(String dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public String getSenderStatus() {
        return senderStatus;
    }

    public void setSenderStatus(String senderStatus) {
        this.senderStatus = senderStatus;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientImage() {
        return recipientImage;
    }

    public void setRecipientImage(String recipientImage) {
        this.recipientImage = recipientImage;
    }

    public String getRecipientStatus() {
        return recipientStatus;
    }

    public void setRecipientStatus(String recipientStatus) {
        this.recipientStatus = recipientStatus;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public boolean isReadMsg() {
        return readMsg;
    }

    public void setReadMsg(boolean readMsg) {
        this.readMsg = readMsg;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
