/*
 * Dialog that lists the given users in a RecyclerView through AdapterMenuUsersRecycler, using the
 * activity as the adapter context so taps reach it. When the dialog is dismissed, an activity that
 * implements UserGroupSelectionDismissListener receives the users whose selected flag is set, in
 * list order. Any other activity receives nothing.
 */
package com.talmevel.learning.discussion.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.discussion.adapters.AdapterMenuUsersRecycler;
import com.talmevel.learning.discussion.interfaces.UserGroupSelectionDismissListener;
import com.talmevel.learning.discussion.model.User;

import java.util.ArrayList;

/**
 * Picks the user to forward messages to. A tap reaches the host screen through its
 * ChatItemClickListener (see AdapterMenuUsersRecycler); closing the dialog tells a host that is a
 * UserGroupSelectionDismissListener.
 */
public class FragmentUserSelectDialog extends DialogFragment {

    private static final String USERS = "users";

    ArrayList<User> myUsers;

    public static FragmentUserSelectDialog newUserSelectInstance(ArrayList<User> myUsers) {
        FragmentUserSelectDialog fragment = new FragmentUserSelectDialog();
        Bundle args = new Bundle();
        // The users travel as parcelables in the arguments, so the list survives the fragment
        // being recreated.
        args.putParcelableArrayList(USERS, myUsers);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discussion_fragment_user_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myUsers = getArguments().getParcelableArrayList(USERS);
        RecyclerView userSelectRv = view.findViewById(R.id.userSelectRv);
        userSelectRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The activity, not the dialog, is passed as context because the adapter casts its context
        // to ChatItemClickListener on each tap.
        userSelectRv.setAdapter(new AdapterMenuUsersRecycler(getActivity(), myUsers));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The instanceof check makes the callback optional; a listener still gets called with an
        // empty list when no user is selected.
        if (getActivity() instanceof UserGroupSelectionDismissListener) {
            ArrayList<User> selectedUsers = new ArrayList<>();
            // Keeps list order while filtering. For example, users A, B and C with only C selected
            // give [C].
            for (User user : myUsers) {
                if (user.isSelected()) selectedUsers.add(user);
            }
            ((UserGroupSelectionDismissListener) getActivity()).onUserGroupSelectDialogDismiss(selectedUsers);
        }
    }
}
