package com.talmevel.learning.discussion.model;

/**
 * Values of Message.attachmentType. A plain text message has no attachment; 9 is the group
 * invitation message that opens a newly created group.
 */
public class AttachmentTypes {
    public static final int NONE_TEXT = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int DOCUMENT = 4;
    public static final int NONE_GROUP_INVITATION = 9;

    /**
     * Folder name of an attachment type under the chat media folder.
     */
    public static String getTypeName(int attachmentType) {
        switch (attachmentType) {
            case IMAGE:
                return "Image";
            case VIDEO:
                return "Video";
            case AUDIO:
                return "Audio";
            case DOCUMENT:
                return "Document";
            default:
                return "Other";
        }
    }
}
