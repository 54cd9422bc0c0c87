package com.talmevel.learning.discussion.activities;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.utils.Helper;

/**
 * Base of the discussion screens: the logged-in chat user and the Realtime Database nodes they
 * read and write. Groups/<groupId> holds the groups, Chats/<chatChild>/<messageId> the messages and
 * Inbox/<userId>/<other user id or group id> the latest message of each chat.
 */
public abstract class ActivityBase extends AppCompatActivity implements ServiceConnection {

    protected Helper helper;
    protected User userMe;
    protected Context mContext;
    protected DatabaseReference groupRef, chatRef, inboxRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        helper = new Helper(this);
        userMe = helper.getLoggedInUser();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        groupRef = firebaseDatabase.getReference("Groups");
        chatRef = firebaseDatabase.getReference("Chats");
        inboxRef = firebaseDatabase.getReference("Inbox");
    }
}
