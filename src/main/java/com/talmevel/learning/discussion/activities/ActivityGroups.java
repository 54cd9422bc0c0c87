/*
 * Shows the groups stored under groupRef (inherited from ActivityBase) as a scrolling list.
 * getGroupList attaches a child listener that appends each added group to myGroupList and redraws
 * AdapterGroup, which holds that same list. Pressing the home button adds the logged-in user to
 * every loaded group, locally and in the database, before the press is passed on to the base
 * class. onDestroy detaches the listener and the adapter, so the list stops growing once the
 * screen is gone. onCreate must build the adapter before the listener starts, because the first
 * callbacks already use it.
 */
package com.talmevel.learning.discussion.activities;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.talmevel.learning.R;
import com.talmevel.learning.discussion.adapters.AdapterGroup;
import com.talmevel.learning.discussion.model.AttachmentTypes;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Group;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.model.User;

import java.util.ArrayList;

public class ActivityGroups extends ActivityBase {

    RecyclerView groupRv;
    Context mContext;
    /**
     * The same list object is handed to AdapterGroup, so it must be changed in place and not
     * reassigned, or the adapter would keep showing the old list.
     */
    ArrayList<Group> myGroupList = new ArrayList<>();
    AdapterGroup adapterGroup;
    ArrayList<Message> myMessageList = new ArrayList<>();
    /**
     * Kept so onDestroy can detach exactly the listener that getGroupList registered.
     */
    ChildEventListener groupListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_activity_groups);

        mContext = this;
        groupRv = findViewById(R.id.groupRv);
        // The adapter reads myGroupList by reference, so entries added later appear after
        // notifyDataSetChanged without a new adapter.
        adapterGroup = new AdapterGroup(this,myGroupList);
        groupRv.setHasFixedSize(true);
        groupRv.setLayoutManager(new LinearLayoutManager(this));
        groupRv.setNestedScrollingEnabled(false);
        groupRv.setAdapter(adapterGroup);

        // Runs after setAdapter because onChildAdded calls adapterGroup.notifyDataSetChanged, and
        // the Firebase listener can deliver the existing groups right away.
        getGroupList();

    }

    private void getGroupList() {
        groupListener = groupRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Log.d("logGroupData", "onChildAdded");
                Group group = snapshot.getValue(Group.class);
                myGroupList.add(group);
                // Each added group redraws the whole list, so a node with 20 groups causes 20 full
                // refreshes on first load.
                adapterGroup.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void getAllMessages() {
        chatRef.child(myGroupList.get(0).getId()).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                Message  message = snapshot.getValue(Message.class);
                Log.d("logGroup","Name: "+message.getId());
                myMessageList.add(message);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<Message> messageList = new ArrayList<>();

                Message message = new Message();
                message.setBody(getString(R.string.invitation_group));
                message.setAttachmentType(AttachmentTypes.NONE_GROUP_INVITATION);
                message.setAttachment(null);
                messageList.add(message);

                Chat chat = new Chat(messageList.get(0), true);

                messageList.clear();


                startActivity(ActivityChat.newIntent(ActivityGroups.this,messageList, chat));

                Message  msg = myMessageList.get(0);
                if(msg != null && msg.getId()!= null){
                    String chatId = msg.getChatId();
                }
            }
        },2000);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button first adds the logged-in user's id to every loaded group that lacks it.
        // The whole userIds list is written back, replacing the stored one.
        if (item.getItemId() == android.R.id.home) {
            // userMe is inherited from ActivityBase and must be non-null here, because its id is
            // read on every loop pass.
            User user = userMe;

            for(Group group : myGroupList){
                // getUserIds must not return null. The local Group is mutated; a group that already
                // holds the id is skipped, so a second press adds nothing.
                ArrayList<String> oldMembers = group.getUserIds();
                if (oldMembers.contains(user.getId())) continue;
                oldMembers.add(user.getId());
                // Writes to groupRef/<groupId>/userIds. The call does not wait for the write, so
                // several groups are updated in parallel and only success is logged.
                groupRef.child(group.getId()).child("userIds").setValue(oldMembers)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Log.d("logGroupData","Success");
                            }
                        });
            }
        }
        // The item goes to the base class whether or not it was home, and the writes started above
        // keep running after that call returns.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The groups listener and the rows' message listeners end with the screen.
        groupRef.removeEventListener(groupListener);
        groupRv.setAdapter(null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
