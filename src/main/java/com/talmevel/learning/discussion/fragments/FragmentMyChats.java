package com.talmevel.learning.discussion.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.discussion.adapters.AdapterChat;
import com.talmevel.learning.discussion.interfaces.ChatItemClickListener;
import com.talmevel.learning.discussion.interfaces.ContextualModeInteractor;
import com.talmevel.learning.discussion.model.Chat;

import java.util.ArrayList;

/**
 * One tab of the discussion home: the one-to-one chats or the groups, latest first. The host
 * feeds it chats from the inbox through addMessage, which may happen before the view exists, so
 * the list lives in the fragment and the adapter is made on the same list.
 */
public class FragmentMyChats extends Fragment {

    private static final String IS_GROUP = "isGroup";

    RecyclerView chatRv;
    AdapterChat adapterChat;
    ArrayList<Chat> myChats = new ArrayList<>();
    ChatItemClickListener itemClickListener;
    ContextualModeInteractor contextualModeInteractor;

    public static FragmentMyChats newInstance(boolean isGroup) {
        FragmentMyChats fragment = new FragmentMyChats();
        Bundle args = new Bundle();
        args.putBoolean(IS_GROUP, isGroup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        itemClickListener = (ChatItemClickListener) context;
        contextualModeInteractor = (ContextualModeInteractor) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discussion_fragment_my_chats, container, false);
        chatRv = view.findViewById(R.id.chatRv);
        chatRv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapterChat = new AdapterChat(getContext(), myChats, itemClickListener, contextualModeInteractor);
        chatRv.setAdapter(adapterChat);
        return view;
    }

    /**
     * Adds a new chat or replaces the shown one with the same chat child, and moves it to the top.
     */
    public void addMessage(Chat chat) {
        for (int i = 0; i < myChats.size(); i++) {
            if (myChats.get(i).getChatId().equals(chat.getChatId())) {
                chat.setSelected(myChats.get(i).isSelected());
                myChats.remove(i);
                break;
            }
        }
        myChats.add(0, chat);
        notifyChanged();
    }

    public void refreshUnreadIndicatorFor(String chatChild, boolean readAll) {
        for (Chat chat : myChats) {
            if (chat.getChatId().equals(chatChild)) {
                chat.setRead(readAll);
                notifyChanged();
                break;
            }
        }
    }

    /**
     * Removes the selected chats from the list and returns their chat children.
     */
    public ArrayList<String> deleteAndGetSelectedChats() {
        ArrayList<String> selected = new ArrayList<>();
        ArrayList<Chat> remaining = new ArrayList<>();
        for (Chat chat : myChats) {
            if (chat.isSelected()) selected.add(chat.getChatId());
            else remaining.add(chat);
        }
        myChats.clear();
        myChats.addAll(remaining);
        notifyChanged();
        return selected;
    }

    public void disableContextualMode() {
        for (Chat chat : myChats) {
            chat.setSelected(false);
        }
        notifyChanged();
    }

    private void notifyChanged() {
        if (adapterChat != null) {
            adapterChat.notifyDataSetChanged();
        }
    }
}
