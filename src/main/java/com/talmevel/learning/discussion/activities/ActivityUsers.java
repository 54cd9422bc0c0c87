/*
 * Lists the signed-in user's contacts, drawing first on the copy cached in helper and then on a
 * local broadcast carrying a fresh list, and also drives a message-forwarding round trip. On
 * create, if ServiceFetchMyUsers has not started, it fetches a Firebase ID token and starts that
 * service with the user id and token. The service's list arrives on
 * "com.talmevel.learning.MY_USERS" while the screen is resumed, and is cached in helper and copied
 * into the adapter's list. A chat returning RESULT_OK with a forward list opens a user-select
 * dialog. onChatItemClick then opens the chosen chat with that list and dismisses the dialog.
 */
package com.talmevel.learning.discussion.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.talmevel.learning.R;
import com.talmevel.learning.discussion.adapters.AdapterMenuUsersRecycler;
import com.talmevel.learning.discussion.fragments.FragmentGroupCreateDialog;
import com.talmevel.learning.discussion.fragments.FragmentUserSelectDialog;
import com.talmevel.learning.discussion.interfaces.ChatItemClickListener;
import com.talmevel.learning.discussion.model.AttachmentTypes;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.services.ServiceFetchMyUsers;

import java.util.ArrayList;

public class ActivityUsers extends ActivityBase implements ChatItemClickListener {

    /**
     * Sent with both startActivityForResult calls and checked in onActivityResult, so only chats
     * opened here feed the forward list.
     */
    static final int REQUEST_CODE_CHAT_FORWARD = 99;
    /**
     * Used to find an earlier user-select dialog so it can be removed before a new one is shown.
     */
    static String USER_SELECT_TAG = "userselectdialog";
    RecyclerView menuRecyclerView;
    AdapterMenuUsersRecycler menuUsersRecyclerAdapter;
    /**
     * This same object is given to the adapter at creation and to both dialogs, so myUsersResult
     * refills it in place and then calls notifyDataSetChanged.
     */
    ArrayList<User> myUsers = new ArrayList<>();
    ArrayList<User> myUsersData = new ArrayList<>();
    FragmentUserSelectDialog userSelectDialogFragment;
    /**
     * Holds messages returned by ActivityChat and is passed to the next chat opened from a
     * non-latest item click.
     */
    ArrayList<Message> messageForwardList = new ArrayList<>();

    BroadcastReceiver myUsersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is cached in helper first, so a later onCreate can show it before the
            // service answers.
            ArrayList<User> mUsers = intent.getParcelableArrayListExtra("data");
            helper.setMyUsers(mUsers);
            myUsersResult(mUsers);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_activity_users);
        menuRecyclerView = findViewById(R.id.menu_recycler_view);

        menuRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        menuUsersRecyclerAdapter = new AdapterMenuUsersRecycler(mContext, myUsers);
        menuRecyclerView.setAdapter(menuUsersRecyclerAdapter);

        findViewById(R.id.btCreateGroup).setOnClickListener(
                v -> FragmentGroupCreateDialog.newInstance(userMe, myUsers).show(getSupportFragmentManager(), "groupcreatedialog"));

        findViewById(R.id.btViewGroups).setOnClickListener(
                v -> startActivity(new Intent(ActivityUsers.this, ActivityGroups.class)));

        findViewById(R.id.btHomePage).setOnClickListener(
                v -> startActivity(new Intent(ActivityUsers.this, ActivityHome.class)));

        // A non-empty cached list is shown at once; an empty one leaves the list blank until the
        // broadcast arrives.
        myUsersData = helper.getMyUsers();
        if (!myUsersData.isEmpty()) {
            myUsersResult(myUsersData);
        }

        if (!ServiceFetchMyUsers.STARTED) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                // Passing false does not force a token refresh. If the task fails, the service is
                // not started and nothing is shown to the user.
                firebaseUser.getIdToken(false).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String mToken = task.getResult().getToken();

                        ServiceFetchMyUsers.startMyUsersService(ActivityUsers.this, userMe.getId(), mToken);
                    }
                });
            }
        }
    }

    /**
     * It clears and refills rather than reassigning, so every holder of the myUsers reference sees
     * the new entries.
     */
    private void myUsersResult(ArrayList<User> mUsers) {
        myUsers.clear();
        myUsers.addAll(mUsers);
        menuUsersRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onChatItemClick(Chat mChat, int position) {
        // Latest group chats get a freshly built list; every other chat gets the pending
        // messageForwardList.
        if (mChat.isGroup() && mChat.isLatest()) {
            ArrayList<Message> mMessages = new ArrayList<>();
            Message m = new Message();
            m.setBody(getString(R.string.invitation_group));
            m.setAttachmentType(AttachmentTypes.NONE_GROUP_INVITATION);
            m.setAttachment(null);
            mMessages.add(m);
            mMessages.clear();
            startActivityForResult(ActivityChat.newIntent(mContext, mMessages, mChat), REQUEST_CODE_CHAT_FORWARD);
        } else {
            startActivityForResult(ActivityChat.newIntent(mContext, messageForwardList, mChat), REQUEST_CODE_CHAT_FORWARD);
        }

        // This is null until onActivityResult has shown a user-select dialog.
        if (userSelectDialogFragment != null) {
            userSelectDialogFragment.dismiss();
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder iService) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from a chat opened here replaces the pending forward list with
        // the "FORWARD_LIST" extra.
        if (requestCode == REQUEST_CODE_CHAT_FORWARD && resultCode == RESULT_OK) {
            messageForwardList.clear();
            ArrayList<Message> mFList = data.getParcelableArrayListExtra("FORWARD_LIST");
            messageForwardList.addAll(mFList);

            userSelectDialogFragment = FragmentUserSelectDialog.newUserSelectInstance(myUsers);
            FragmentManager fm = getSupportFragmentManager();
            // Removing a dialog already shown under the same tag keeps two selection dialogs from
            // stacking.
            Fragment prev = fm.findFragmentByTag(USER_SELECT_TAG);
            if (prev != null) {
                fm.beginTransaction().remove(prev).commit();
            }
            userSelectDialogFragment.show(fm, USER_SELECT_TAG);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause. Lists broadcast while paused are
        // not delivered here, and the helper copy is read only in onCreate.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(myUsersReceiver, new IntentFilter("com.talmevel.learning.MY_USERS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myUsersReceiver);
    }
}
