/*
 * Dialog that builds a new group. newInstance stores me and the candidate users as parcelable
 * arguments. onViewCreated reads them back, adds one checkbox per user tagged with that user's id,
 * and wires the create button to createGroup. createGroup checks the name, collects my id plus the
 * checked ids, fills a Group and writes it to Firebase in one setValue call, then closes the
 * dialog without waiting for the write.
 */
package com.talmevel.learning.discussion.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.FirebaseDatabase;
import com.talmevel.learning.R;
import com.talmevel.learning.discussion.model.Group;
import com.talmevel.learning.discussion.model.User;

import java.util.ArrayList;

/**
 * Names a new group and picks its members from the given users. The group, with me as a member,
 * is written under Groups/<groupId>, where the group lists read it.
 */
public class FragmentGroupCreateDialog extends DialogFragment {

    /**
     * These keys link newInstance and onViewCreated, which write and read the arguments under the
     * same names.
     */
    private static final String USER_ME = "userMe";
    private static final String MY_USERS = "myUsers";

    EditText groupName;
    LinearLayout groupMembers;
    User userMe;
    ArrayList<User> myUsers;

    public static FragmentGroupCreateDialog newInstance(User userMe, ArrayList<User> myUsers) {
        FragmentGroupCreateDialog fragment = new FragmentGroupCreateDialog();
        Bundle args = new Bundle();
        args.putParcelable(USER_ME, userMe);
        args.putParcelableArrayList(MY_USERS, myUsers);
        // Arguments survive the fragment being recreated, so the dialog rebuilds its checkbox list
        // from them rather than from fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discussion_fragment_group_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is expected to be non-null here, which holds only when the dialog was made
        // through newInstance.
        userMe = getArguments().getParcelable(USER_ME);
        myUsers = getArguments().getParcelableArrayList(MY_USERS);

        groupName = view.findViewById(R.id.groupName);
        groupMembers = view.findViewById(R.id.groupMembers);
        for (User user : myUsers) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(user.getName());
            // The tag carries the user id, so createGroup can read the member ids straight from
            // the checkboxes without matching names.
            checkBox.setTag(user.getId());
            groupMembers.addView(checkBox);
        }

        view.findViewById(R.id.groupCreate).setOnClickListener(v -> createGroup());
    }

    private void createGroup() {
        String name = groupName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            groupName.setError(getString(R.string.chat_group_name_hint));
            return;
        }

        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(userMe.getId());
        for (int i = 0; i < groupMembers.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) groupMembers.getChildAt(i);
            // This cast relies on every child of groupMembers being one of the checkboxes added in
            // onViewCreated.
            if (checkBox.isChecked()) userIds.add((String) checkBox.getTag());
        }

        Group group = new Group();
        // The id must keep the "group" prefix because Chat uses it to tell group chats from
        // one-to-one chats; the millisecond count after it makes the id differ between creations.
        group.setId("group" + System.currentTimeMillis());
        group.setName(name);
        group.setStatus("Created by " + userMe.getName());
        group.setImage("");
        group.setUserIds(userIds);

        // setValue is not awaited, so the toast and dismiss run at once, before Firebase confirms
        // the write.
        FirebaseDatabase.getInstance().getReference("Groups").child(group.getId()).setValue(group);
        Toast.makeText(getContext(), "Group created", Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
