/*
 * Runs one chat screen on the Realtime Database. Cached messages are shown at once; a listener on
 * Chats/<chatId> then merges each added or changed message into the list by id and caches the list
 * again. Sending writes the message under the chat and copies it to the inbox entry of every
 * member. For a group, a value listener keeps the Group and its member list current, and the first
 * group snapshot sends any forwarded messages; a one-to-one chat sends them at the end of
 * onCreate. Premium chats are checked before any view is built.
 */
package com.talmevel.learning.discussion.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityProfile;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.discussion.adapters.AdapterMessage;
import com.talmevel.learning.discussion.interfaces.GroupModificationListener;
import com.talmevel.learning.discussion.interfaces.OnMessageItemClick;
import com.talmevel.learning.discussion.model.AttachmentTypes;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Group;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;

import java.util.ArrayList;

/**
 * The conversation of one chat: its messages under Chats/<chatChild> as they arrive, and a box to
 * send a message. A sent message is written under the chat and, as the latest message, to the
 * inbox of each member. Messages given in "extradatalist" (a forward, or a group invitation) are
 * sent on opening. Selected messages can be handed back to the caller as FORWARD_LIST.
 * chatType: 1 free support chat, 2 premium support chat (needs a chat plan), 3 group.
 */
public class ActivityChat extends ActivityBase implements OnMessageItemClick, GroupModificationListener {

    /**
     * Intent extra keys; newIntent fills all three.
     */
    static final String EXTRA_DATA_CHAT = "extradatachat";
    static final String EXTRA_DATA_LIST = "extradatalist";
    static final String CHAT_TYPE = "chatType";

    TextView chatName, chatStatus, chatForward;
    RecyclerView messageRv;
    EditText messageInput;
    AdapterMessage adapterMessage;

    Chat chat;
    int chatType;
    Group group;
    DatabaseReference myChatRef;
    /**
     * Never reassigned. All updates happen in place and are followed by notifyDataSetChanged.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * Ids of messages deleted on this device, loaded from the helper in onCreate. Incoming
     * messages with these ids are dropped.
     */
    ArrayList<String> messagesDeleted = new ArrayList<>();
    /**
     * Messages to send as mine when the chat opens. The field is set to null once they are sent,
     * so they go out only once.
     */
    ArrayList<Message> forwardMessages;

    ChildEventListener messageChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Message message = dataSnapshot.getValue(Message.class);
            // Messages deleted on this device stay hidden.
            if (message == null || message.getId() == null || messagesDeleted.contains(message.getId())) return;
            // A known id is replaced in place and keeps its position; a new id is appended. For
            // example, an edit of the third message arrives through onChildChanged, indexOf
            // returns 2, and set overwrites that entry.
            int index = indexOf(message.getId());
            if (index == -1) {
                messages.add(message);
            } else {
                messages.set(index, message);
            }
            adapterMessage.notifyDataSetChanged();
            // Scrolls to the last message after every add or change, including changes to older
            // messages.
            messageRv.scrollToPosition(messages.size() - 1);
            // Caches the whole list for this chat, so the next opening can show it before the
            // database answers.
            helper.setMessages(chat.getChatId(), messages);
            // Only a message from someone else marks my inbox entry read; my own sends do not.
            if (!userMe.getId().equals(message.getSenderId())) {
                markRead();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            // A change goes through the same merge by id, so an edited message replaces its old
            // copy.
            onChildAdded(dataSnapshot, s);
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("logActivityChat", "onCancelled - " + databaseError.getMessage());
        }
    };

    ValueEventListener groupValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Replaces the cached group with each snapshot. If the group node does not exist,
            // getValue gives null here.
            group = dataSnapshot.getValue(Group.class);
            // The first snapshot sends any pending forwards. Later snapshots find forwardMessages
            // null and send nothing.
            sendForwardMessages();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * forwardMessages may be null when there is nothing to send; onCreate then reads null back
     * from the intent.
     */
    public static Intent newIntent(Context context, ArrayList<Message> forwardMessages, Chat chat) {
        Intent intent = new Intent(context, ActivityChat.class);
        intent.putExtra(EXTRA_DATA_CHAT, chat);
        // chatType is worked out from the chat: 3 for any group, 2 when the chat's user id equals
        // the id of HelperCode.getAdminChat(1), and 1 otherwise.
        intent.putParcelableArrayListExtra(EXTRA_DATA_LIST, forwardMessages);
        // A chat with the premium admin stays premium, however it is opened.
        intent.putExtra(CHAT_TYPE, chat.isGroup() ? 3
                : HelperCode.getAdminChat(1).getId().equals(chat.getUserId()) ? 2 : 1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chat = getIntent().getParcelableExtra(EXTRA_DATA_CHAT);
        // Falls back to 1 when the intent lacks the extra.
        chatType = getIntent().getIntExtra(CHAT_TYPE, 1);

        // The premium support chat is paid: a chat plan with days left, and the 24 hour session
        // that starts with the first message not yet over.
        if (chatType == 2) {
            // The first check needs a plan bought at least once with validity above zero;
            // otherwise it opens ActivityProfile with scrollDown set. The next check needs an open
            // session; otherwise the screen just closes.
            if (!HelperCode.isChatSubscribedAtLeastOnce(this) || HelperCode.getValidityPremiumChat(this) <= 0) {
                Toast.makeText(this, "You need a premium chat plan to chat with the support team!", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, ActivityProfile.class).putExtra("scrollDown", true));
                finish();
                // Returning before setContentView leaves myChatRef and the views null. onDestroy
                // checks myChatRef for null before removing listeners.
                return;
            }
            if (!HelperCode.isPremiumChattingAvailable(this)) {
                Toast.makeText(this, "Your premium chat session has expired!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        setContentView(R.layout.discussion_activity_chat);
        chatName = findViewById(R.id.chatName);
        chatStatus = findViewById(R.id.chatStatus);
        chatForward = findViewById(R.id.chatForward);
        messageRv = findViewById(R.id.messageRv);
        messageInput = findViewById(R.id.messageInput);

        chatName.setText(chat.getChatName());
        // The premium chat shows HelperCode's remaining-subscription text in place of the user
        // status.
        chatStatus.setText(chatType == 2 ? HelperCode.getRemainingSubscriptionChat(this) : chat.getChatStatus());

        // Deleted ids are loaded before the listener is attached, so the first callbacks can
        // already drop them.
        messagesDeleted = helper.getMessagesDeleted(chat.getChatId());
        // Cached messages fill the list first; the listener's callbacks then replace them by id or
        // append to them.
        messages.addAll(helper.getMessages(chat.getChatId()));
        adapterMessage = new AdapterMessage(this, messages, userMe.getId(), chat.isGroup());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the list pinned to the bottom, where the newest message is,
        // even when the messages do not fill the screen.
        layoutManager.setStackFromEnd(true);
        messageRv.setLayoutManager(layoutManager);
        messageRv.setAdapter(adapterMessage);

        findViewById(R.id.messageSend).setOnClickListener(v -> {
            // Trimmed first, so whitespace-only input sends nothing and the box is left as it is.
            String body = messageInput.getText().toString().trim();
            if (!TextUtils.isEmpty(body)) {
                sendMessage(body, AttachmentTypes.NONE_TEXT, null);
                messageInput.setText("");
            }
        });
        chatForward.setOnClickListener(v -> forwardSelected());

        // Forwarded messages (or the invitation of a newly opened group) go out as my messages;
        // in a group once its members are known.
        forwardMessages = getIntent().getParcelableArrayListExtra(EXTRA_DATA_LIST);
        // All message reads and writes of this screen go under Chats/<chatId>.
        myChatRef = chatRef.child(chat.getChatId());
        if (chat.isGroup()) {
            // In a group, forwards wait for this listener's first snapshot so that the member list
            // is known when the inbox entries are written.
            groupRef.child(chat.getChatId()).addValueEventListener(groupValueEventListener);
        }
        myChatRef.addChildEventListener(messageChildEventListener);
        // Opening the chat marks it read even if no new message arrives.
        markRead();

        if (!chat.isGroup()) {
            // A one-to-one chat needs no member list, so its forwards go out now.
            sendForwardMessages();
        }
    }

    private void sendForwardMessages() {
        // Each forwarded message is resent as my own, keeping its body, attachment type and
        // attachment.
        if (forwardMessages != null) {
            for (Message message : forwardMessages) {
                sendMessage(message.getBody(), message.getAttachmentType(), message);
            }
            forwardMessages = null;
        }
    }

    @Override
    protected void onDestroy() {
        // myChatRef is null when onCreate returned early at the premium checks.
        if (myChatRef != null) {
            myChatRef.removeEventListener(messageChildEventListener);
        }
        if (chat != null && chat.isGroup()) {
            groupRef.child(chat.getChatId()).removeEventListener(groupValueEventListener);
        }
        super.onDestroy();
    }

    private void sendMessage(String body, int attachmentType, Message source) {
        // When no session start is stored, this message starts the premium session; later sends
        // find a date and leave it as it is.
        if (chatType == 2 && TextUtils.isEmpty(HelperCode.premiumChatSubscriptionDate(this))) {
            // The first premium message starts the session.
            HelperCode.startPremiumChatNow(this);
        }

        Message message = new Message();
        // push().getKey() makes a new key on the client without writing anything. The key serves
        // as both the message id and its child name, and push keys sort by creation time.
        message.setId(myChatRef.push().getKey());
        message.setChatId(chat.getChatId());
        message.setBody(body);
        // Milliseconds since the epoch, stored as a string.
        message.setDateTimeStamp(String.valueOf(System.currentTimeMillis()));
        message.setAttachmentType(attachmentType);
        // A forward keeps its source's attachment; a typed message has none.
        message.setAttachment(source != null ? source.getAttachment() : null);
        message.setSenderId(userMe.getId());
        message.setSenderName(userMe.getName());
        message.setSenderImage(userMe.getImage());
        message.setSenderStatus(userMe.getStatus());
        message.setRecipientId(chat.getUserId());
        message.setRecipientName(chat.getChatName());
        message.setRecipientImage(chat.getChatImage());
        message.setRecipientStatus(chat.getChatStatus());

        // The message is written under the chat before the inbox copies, so the chat listener of
        // each open screen receives it.
        myChatRef.child(message.getId()).setValue(message);

        // The latest message goes to every member's inbox: both users of a one-to-one chat, or
        // each member of the group (I join a group by writing in it).
        if (chat.isGroup()) {
            // Copies the member list, so adding me does not change the group's own list before
            // groupModified writes it. If no snapshot has arrived yet, members holds only me, so
            // only my inbox gets the entry.
            ArrayList<String> members = group != null ? new ArrayList<>(group.getUserIds()) : new ArrayList<>();
            if (!members.contains(userMe.getId())) {
                members.add(userMe.getId());
                // The new member list is written back only when the group has loaded; with group
                // null, Groups is left untouched.
                if (group != null) groupModified(chat.getChatId(), members);
            }
            for (String memberId : members) {
                // In each member's inbox, a group chat is keyed by the group id.
                inboxRef.child(memberId).child(chat.getChatId()).setValue(message);
            }
        } else {
            // A one-to-one chat is keyed by the other user's id in my inbox and by my id in
            // theirs, so both sides see the same latest message.
            inboxRef.child(userMe.getId()).child(chat.getUserId()).setValue(message);
            inboxRef.child(chat.getUserId()).child(userMe.getId()).setValue(message);
        }
    }

    /**
     * Marks my inbox entry of this chat as read and tells the chat list to refresh it.
     */
    private void markRead() {
        // Uses the same key scheme as sendMessage: the group id for a group, the other user's id
        // otherwise.
        String inboxKey = chat.isGroup() ? chat.getChatId() : chat.getUserId();
        DatabaseReference myInboxEntry = inboxRef.child(userMe.getId()).child(inboxKey);
        myInboxEntry.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Message latest = dataSnapshot.getValue(Message.class);
                // Writes readMsg only when an entry exists and is unread, which avoids a write on
                // every opening.
                if (latest != null && latest.getId() != null && !latest.isReadMsg()) {
                    myInboxEntry.child("readMsg").setValue(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Runs straight away, without waiting for the database answer above.
        helper.setRefreshUnreadIndicatorFor(chat.getChatId());
    }

    private int indexOf(String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            // Linear search, returning -1 when the id is absent. messageId is not null here
            // because onChildAdded returns early on a null id.
            if (messageId.equals(messages.get(i).getId())) return i;
        }
        return -1;
    }

    private ArrayList<Message> getSelectedMessages() {
        ArrayList<Message> selected = new ArrayList<>();
        for (Message message : messages) {
            if (message.isSelected()) selected.add(message);
        }
        return selected;
    }

    private void toggleSelection(Message message) {
        message.setSelected(!message.isSelected());
        adapterMessage.notifyDataSetChanged();
        // The forward button shows while at least one message is selected.
        chatForward.setVisibility(getSelectedMessages().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void forwardSelected() {
        ArrayList<Message> forwardList = getSelectedMessages();
        for (Message message : forwardList) {
            // Clears the flags first, so the messages handed back are not marked as selected.
            message.setSelected(false);
        }
        // Returns the selected messages to the caller under FORWARD_LIST and closes this screen.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("FORWARD_LIST", forwardList));
        finish();
    }

    @Override
    public void OnMessageClick(Message message, int position) {
        // While any message is selected, a tap toggles selection. Otherwise a tap on an image
        // message that has an attachment opens its URL in the image viewer.
        if (!getSelectedMessages().isEmpty()) {
            toggleSelection(message);
        } else if (message.getAttachmentType() == AttachmentTypes.IMAGE && message.getAttachment() != null) {
            startActivity(ActivityImageViewer.newUrlInstance(this, message.getAttachment().getUrl()));
        }
    }

    @Override
    public void OnMessageLongClick(Message message, int position) {
        // A long press starts or extends the selection.
        toggleSelection(message);
    }

    /**
     * Writes a group's new member list.
     */
    @Override
    public void groupModified(String groupId, ArrayList<String> members) {
        // Writes Groups/<groupId>/userIds, then updates the cached group so the next send uses the
        // new list without waiting for the snapshot.
        groupRef.child(groupId).child("userIds").setValue(members);
        if (group != null) {
            group.setUserIds(members);
        }
    }

    /**
     * The name of a user I know (the fetched users, or me), or null.
     */
    @Override
    public String fetchNameById(String id) {
        // Checks me first, then the users the helper holds, and returns the first match.
        if (userMe.getId().equals(id)) return userMe.getName();
        for (User user : helper.getMyUsers()) {
            if (user.getId().equals(id)) return user.getName();
        }
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
