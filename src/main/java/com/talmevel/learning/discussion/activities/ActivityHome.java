/*
 * Home screen with two FragmentMyChats tabs: index 0 holds one-to-one chats and index 1 holds
 * groups. A child listener on inboxRef/<userId> turns each added or changed inbox message into a
 * Chat and passes it to the matching tab. Local broadcasts reload the logged-in user and the
 * contact list. Loading the contact list is also what attaches the inbox listener, once only. The
 * fragments switch selection (contextual) mode through this activity, and that mode is simply the
 * visibility of the action bar container. Delete removes the selected chats from the inbox and
 * from the local caches. A tapped chat opens ActivityChat.
 */
package com.talmevel.learning.discussion.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.talmevel.learning.R;
import com.talmevel.learning.discussion.adapters.AdapterMenuUsersRecycler;
import com.talmevel.learning.discussion.adapters.AdapterViewPager;
import com.talmevel.learning.discussion.fragments.FragmentGroupCreateDialog;
import com.talmevel.learning.discussion.fragments.FragmentMyChats;
import com.talmevel.learning.discussion.fragments.FragmentUserSelectDialog;
import com.talmevel.learning.discussion.interfaces.ChatItemClickListener;
import com.talmevel.learning.discussion.interfaces.ContextualModeInteractor;
import com.talmevel.learning.discussion.interfaces.UserGroupSelectionDismissListener;
import com.talmevel.learning.discussion.model.AttachmentTypes;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.utils.ConfirmationDialogFragment;
import com.talmevel.learning.discussion.utils.Helper;
import com.talmevel.learning.discussion.views.SwipeControlViewPager;

import java.util.ArrayList;

@SuppressWarnings("ConstantConditions")
public class ActivityHome extends ActivityBase implements ChatItemClickListener, View.OnClickListener, ContextualModeInteractor, UserGroupSelectionDismissListener {

    /**
     * Tag used to find and remove a confirmation dialog that is already showing before a new one
     * is added.
     */
    static String CONFIRM_TAG = "confirmtag";
    static String GROUP_CREATE_TAG = "groupcreatedialog";

    /**
     * Request code for every ActivityChat start made from this screen.
     */
    static final int REQUEST_CODE_CHAT_FORWARD = 99;
    RelativeLayout cabContainer;
    TextView selectedCount;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton floatingActionButton;

    AdapterViewPager adapter;
    SwipeControlViewPager viewPager;
    ArrayList<User> myUsers = new ArrayList<>();
    AdapterMenuUsersRecycler menuUsersRecyclerAdapter;
    FragmentUserSelectDialog userSelectDialogFragment;
    /**
     * Stays null until registerChatUpdates runs. It doubles as the flag that keeps the inbox
     * listener from being attached twice, and onDestroy checks it before detaching.
     */
    DatabaseReference myInboxRef;


    /**
     * Passed to ActivityChat for ordinary chat taps, and cleared when the user/group select dialog
     * is dismissed.
     */
    ArrayList<Message> messageForwardList = new ArrayList<>();

    /**
     * Each child of the user's inbox is keyed per chat, the same keys deleteChatsFromFirebase
     * clears. Added and changed children both go to FragmentMyChats.addMessage, so that method has
     * to handle new chats and updates to known chats.
     */
    ChildEventListener chatChildEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Log.d("logActivityHome" , "onChildAdded");
            if (mContext != null) {
                Message message = dataSnapshot.getValue(Message.class);
                Log.d("logGroupDataA", "Item A: "+message);
                // Entries without an id or chatId are dropped. getSenderId must be non-null,
                // because equals is called on it without a check.
                if (message != null && message.getId() != null && message.getChatId() != null) {
                    Log.d("logGroupDataA", "Item B: "+message.getBody());
                    Chat chat = new Chat(message, message.getSenderId().equals(userMe.getId()));
                    Log.d("logGroupDataA", "Item C: "+chat);
                    if (adapter != null) {
                        // Tab index follows the order in setupViewPager: a group chat goes to tab
                        // 1 and a one-to-one chat goes to tab 0.
                        FragmentMyChats fragment = (FragmentMyChats) adapter.getItem(chat.isGroup() ? 1 : 0);
                        Log.d("logGroupDataA", "Item D: "+chat.getChatName());
                        fragment.addMessage(chat);
                    }
                }
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            Log.d("logActivityHome" , "onChildChanged");
            if (mContext != null) {
                Message message = dataSnapshot.getValue(Message.class);
                Log.d("logGroupDataB", "Item A: "+message);
                if (message != null && message.getId() != null && message.getChatId() != null) {
                    Chat chat = new Chat(message, message.getSenderId().equals(userMe.getId()));
                    Log.d("logGroupDataB", "Item B: "+chat);
                    if (adapter != null) {
                        FragmentMyChats fragment = (FragmentMyChats) adapter.getItem(chat.isGroup() ? 1 : 0);
                        Log.d("logGroupDataB", "Item C: "+chat.getChatName());
                        fragment.addMessage(chat);
                    }
                }
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Log.d("logActivityHome" , "onChildRemoved");

        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            Log.d("logActivityHome" , "onChildMoved");

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A cancelled listener is only logged, and no new listener is attached.
            Log.d("logActivityHome" , "onCancelled - "+databaseError.getMessage());
        }
    };

    BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.talmevel.learning.USER_ME")) {
                // The user is reloaded from the helper's stored copy, not from the intent, so the
                // sender must have saved it to the helper before broadcasting.
                userMe = helper.getLoggedInUser();
            }
        }
    };
    BroadcastReceiver myUsersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<User> result = intent.getParcelableArrayListExtra("data");
            // Saved in the helper first, so the next onCreate starts from this list through
            // helper.getMyUsers.
            helper.setMyUsers(result);
            myUsersResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_activity_home);
        viewPager = findViewById(R.id.viewPager);
        cabContainer = findViewById(R.id.cabContainer);
        selectedCount = findViewById(R.id.selectedCount);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        floatingActionButton = findViewById(R.id.addConversation);

        findViewById(R.id.action_delete).setOnClickListener(this);
        floatingActionButton.setOnClickListener(this);
        floatingActionButton.show();
        floatingActionButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                startActivity(new Intent(ActivityHome.this, ActivityUsers.class));
                return false;
            }
        });

        setupViewPager();
        // Applies the cached contacts, and through registerChatUpdates this also attaches the
        // inbox listener, so userMe must already be set.
        myUsersResult(helper.getMyUsers());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receivers are live only between onResume and onPause, so broadcasts sent while the
        // screen is paused never reach them.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
        instance.registerReceiver(myUsersReceiver, new IntentFilter("com.talmevel.learning.MY_USERS"));
        instance.registerReceiver(userReceiver, new IntentFilter("com.talmevel.learning.USER_ME"));

        // A stored chat child whose key starts with "group" refreshes tab 1, and any other key
        // refreshes tab 0.
        String chatChild = helper.getChatChildToRefreshUnreadIndicatorFor();
        if (!TextUtils.isEmpty(chatChild)) {
            if (!chatChild.startsWith("group")) {
                FragmentMyChats fragment = null;
                if (adapter != null && adapter.getCount() > 1) {
                    fragment = (FragmentMyChats) adapter.getItem(0);
                }
                if (fragment != null) {
                    fragment.refreshUnreadIndicatorFor(chatChild, true);
                }
            } else {
                FragmentMyChats fragment = null;
                if (adapter != null && adapter.getCount() >= 2) {
                    fragment = (FragmentMyChats) adapter.getItem(1);
                }
                if (fragment != null) {
                    fragment.refreshUnreadIndicatorFor(chatChild, true);
                }
            }
        }
        // Cleared even when no fragment was found, so each stored request is handled at most once.
        helper.clearRefreshUnreadIndicatorFor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
        instance.unregisterReceiver(myUsersReceiver);
        instance.unregisterReceiver(userReceiver);
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before super.onDestroy so that no more messages reach fragments
        // of a finished activity.
        if (myInboxRef != null && chatChildEventListener != null) {
            myInboxRef.removeEventListener(chatChildEventListener);
        }
        super.onDestroy();
    }

    private void registerChatUpdates() {
        // Later calls from myUsersResult, one for each MY_USERS broadcast, find myInboxRef set and
        // attach nothing.
        if (myInboxRef == null) {
            myInboxRef = inboxRef.child(userMe.getId());
            myInboxRef.addChildEventListener(chatChildEventListener);
        }
    }

    private void setupViewPager() {
        adapter = new AdapterViewPager(getSupportFragmentManager());
        // The order of addFrag fixes the indexes that the listener, onResume and deletion rely on:
        // chats at 0 and groups at 1.
        adapter.addFrag(FragmentMyChats.newInstance(false), getString(R.string.tab_title_chat));
        adapter.addFrag(FragmentMyChats.newInstance(true), getString(R.string.tab_title_group));

        // Keeps both pages loaded, so the tab not on screen still has its fragment to receive
        // messages.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any swipe or page change ends selection mode.
                if (isContextualMode()) {
                    disableContextualMode();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (isContextualMode()) {
                    disableContextualMode();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(adapter);
        // The screen opens on the groups tab.
        viewPager.setCurrentItem(1);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_delete) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment confirmFragment = fragmentManager.findFragmentByTag(CONFIRM_TAG);
            if (confirmFragment != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(confirmFragment).commit();
            }
            ConfirmationDialogFragment.newConfirmInstance(
                    getString(R.string.delete_chat_title),
                    getString(R.string.delete_chat_message),
                    null, null,
                    view1 -> {
                        // will clear deleted chats from MessageList and MessageDeletedList respectively
                        deleteChatsFromFirebase(((FragmentMyChats) adapter.getItem(0)).deleteAndGetSelectedChats());
                        deleteChatsFromFirebase(((FragmentMyChats) adapter.getItem(1)).deleteAndGetSelectedChats());
                        // Runs after both tabs have deleted and returned their selections, so
                        // those selections are cleared before the mode is reset.
                        disableContextualMode();
                    },
                    view1 -> disableContextualMode()).show(fragmentManager, CONFIRM_TAG);
        } else if (id == R.id.addConversation) {
            // A tap opens the group dialog only on the groups tab, and does nothing on tab 0. A
            // long press always opens ActivityUsers.
            if (viewPager.getCurrentItem() == 1) {
                FragmentManager manager = getSupportFragmentManager();
                FragmentGroupCreateDialog.newInstance(userMe, myUsers)
                        .show(manager, GROUP_CREATE_TAG);
            }
        }
    }

    private void deleteChatsFromFirebase(ArrayList<String> idList) {
        for (String id : idList) {
            // Group ids are already inbox keys. A one-to-one chat child is converted by
            // Helper.getUserIdFromChatChild with the user's own id. Writing null removes that
            // inbox node from Firebase.
            String path = id.startsWith("group") ? id : Helper.getUserIdFromChatChild(userMe.getId(), id);
            myInboxRef.child(path).setValue(null);

            // Each cached message id is moved to the deleted list before the cache is emptied. The
            // helper must return non-null lists for every id.
            ArrayList<Message> messages = helper.getMessages(id);
            ArrayList<String> deletedMessages = helper.getMessagesDeleted(id);
            for (Message message : messages) {
                deletedMessages.add(message.getId());
            }
            helper.setMessages(id, new ArrayList<>());
            helper.setMessagesDeleted(id, deletedMessages);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onUserGroupSelectDialogDismiss(ArrayList<User> dismissSelectedUsers) {
        messageForwardList.clear();
    }

    @Override
    public void selectionDismissed() {

    }

    /**
     * The list is filled in place so that myUsers stays the same object. result must be non-null,
     * because addAll would fail on null.
     */
    private void myUsersResult(ArrayList<User> result) {
        myUsers.clear();
        myUsers.addAll(result);
        if (menuUsersRecyclerAdapter != null) {
            menuUsersRecyclerAdapter.notifyDataSetChanged();
        }

        registerChatUpdates();
    }

    public void disableContextualMode() {
        // Selection mode is the container's visibility itself: isContextualMode reads it, so
        // hiding it is what ends the mode.
        cabContainer.setVisibility(View.GONE);
        ((FragmentMyChats) adapter.getItem(0)).disableContextualMode();
        ((FragmentMyChats) adapter.getItem(1)).disableContextualMode();
        viewPager.setSwipeAble(true);
        floatingActionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableContextualMode() {
        cabContainer.setVisibility(View.VISIBLE);
        // Swiping is locked while chats are selected, so a selection stays on one tab until it
        // ends.
        viewPager.setSwipeAble(false);
        floatingActionButton.setVisibility(View.GONE);
    }

    @Override
    public boolean isContextualMode() {
        return cabContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void updateSelectedCount(int count) {
        // A count of 3 shows "3 " plus the selected_count string, and a count of 0 leaves
        // selection mode.
        if (count > 0) {
            selectedCount.setText(count + " " + getString(R.string.selected_count));
        } else {
            disableContextualMode();
        }
    }

    @Override
    public void onChatItemClick(Chat chat, int position) { //start chat activity or forward process

        // A group chat marked latest opens with a single group-invitation message with no
        // attachment. Any other chat opens with messageForwardList.
        if(chat.isGroup() && chat.isLatest()){

            ArrayList<Message> messageList = new ArrayList<>();

            Message message = new Message();
            message.setBody(getString(R.string.invitation_group));
            message.setAttachmentType(AttachmentTypes.NONE_GROUP_INVITATION);
            message.setAttachment(null);
            messageList.add(message);

            startActivityForResult(ActivityChat.newIntent(mContext, messageList, chat), REQUEST_CODE_CHAT_FORWARD);
        }else{
            startActivityForResult(ActivityChat.newIntent(mContext, messageForwardList, chat), REQUEST_CODE_CHAT_FORWARD);
        }

        if (userSelectDialogFragment != null) {
            userSelectDialogFragment.dismiss();
        }
    }
}
