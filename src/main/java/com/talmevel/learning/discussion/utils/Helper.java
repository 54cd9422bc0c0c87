package com.talmevel.learning.discussion.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.discussion.model.AttachmentTypes;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;

import java.io.File;
import java.util.ArrayList;

/**
 * Local store of the discussion area: the logged-in chat user, the list of other users, and per
 * chat the cached messages and the ids of messages deleted on this device. Values are kept as
 * Gson text in SharedPreferences.
 */
public class Helper {

    private static final String PREF_NAME = "DiscussionHelper";
    private static final String USER = "USER";
    private static final String MY_USERS = "MY_USERS";
    private static final String REFRESH_UNREAD_INDICATOR = "REFRESH_UNREAD_INDICATOR";
    private static final String MESSAGES = "MESSAGES_";
    private static final String MESSAGES_DELETED = "MESSAGES_DELETED_";

    private final SharedPreferences sharedPreferences;
    private final Gson gson;

    public Helper(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Returns null when nobody is signed in.
     */
    public User getLoggedInUser() {
        String json = sharedPreferences.getString(USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    /**
     * Null signs the chat user out.
     */
    public void setLoggedInUser(User user) {
        if (user == null)
            sharedPreferences.edit().remove(USER).apply();
        else
            sharedPreferences.edit().putString(USER, gson.toJson(user, User.class)).apply();
    }

    public ArrayList<User> getMyUsers() {
        String json = sharedPreferences.getString(MY_USERS, null);
        ArrayList<User> users = json == null ? null
                : gson.<ArrayList<User>>fromJson(json, new TypeToken<ArrayList<User>>() {}.getType());
        return users != null ? users : new ArrayList<User>();
    }

    public void setMyUsers(ArrayList<User> myUsers) {
        sharedPreferences.edit().putString(MY_USERS, gson.toJson(myUsers, new TypeToken<ArrayList<User>>() {}.getType())).apply();
    }

    /**
     * The chat child whose unread indicator the chat list should refresh on its next resume, set
     * by the conversation screen when a chat has been read.
     */
    public String getChatChildToRefreshUnreadIndicatorFor() {
        return sharedPreferences.getString(REFRESH_UNREAD_INDICATOR, null);
    }

    public void setRefreshUnreadIndicatorFor(String chatChild) {
        sharedPreferences.edit().putString(REFRESH_UNREAD_INDICATOR, chatChild).apply();
    }

    public void clearRefreshUnreadIndicatorFor() {
        sharedPreferences.edit().remove(REFRESH_UNREAD_INDICATOR).apply();
    }

    public ArrayList<Message> getMessages(String chatChild) {
        String json = sharedPreferences.getString(MESSAGES + chatChild, null);
        ArrayList<Message> messages = json == null ? null
                : gson.<ArrayList<Message>>fromJson(json, new TypeToken<ArrayList<Message>>() {}.getType());
        return messages != null ? messages : new ArrayList<Message>();
    }

    public void setMessages(String chatChild, ArrayList<Message> messages) {
        sharedPreferences.edit().putString(MESSAGES + chatChild, gson.toJson(messages, new TypeToken<ArrayList<Message>>() {}.getType())).apply();
    }

    public ArrayList<String> getMessagesDeleted(String chatChild) {
        String json = sharedPreferences.getString(MESSAGES_DELETED + chatChild, null);
        ArrayList<String> ids = json == null ? null
                : gson.<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
        return ids != null ? ids : new ArrayList<String>();
    }

    public void setMessagesDeleted(String chatChild, ArrayList<String> messageIds) {
        sharedPreferences.edit().putString(MESSAGES_DELETED + chatChild, gson.toJson(messageIds, new TypeToken<ArrayList<String>>() {}.getType())).apply();
    }

    /**
     * A one-to-one chat child is both user ids joined (see Chat(User, String)); this returns the
     * id that is not myId.
     */
    public static String getUserIdFromChatChild(String myId, String chatChild) {
        if (chatChild.startsWith(myId))
            return chatChild.substring(myId.length());
        return chatChild.substring(0, chatChild.length() - myId.length());
    }

    /**
     * The local file of a message's attachment: the chat media folder, a folder per attachment
     * type, and a "sent" folder for attachments I sent.
     */
    public static File getFile(Context context, Message message, String myId) {
        File folder = new File(HelperCode.getAppFolderForChat(context)
                + File.separator + AttachmentTypes.getTypeName(message.getAttachmentType())
                + (myId.equals(message.getSenderId()) ? File.separator + "sent" : ""));
        return new File(folder, message.getAttachment().getName());
    }
}
