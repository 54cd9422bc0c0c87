/*
 * Binds each Chat of a shared list to a row that shows its name, its last message, an unread
 * marker and a selection background. Taps and long presses either open a chat or change the
 * selection. The selection state lives on the Chat objects themselves, so the list's owner sees
 * it. The ContextualModeInteractor decides which mode a tap is in, and it gets the new selected
 * count after each toggle.
 */
package com.talmevel.learning.discussion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.discussion.interfaces.ChatItemClickListener;
import com.talmevel.learning.discussion.interfaces.ContextualModeInteractor;
import com.talmevel.learning.discussion.model.Chat;

import java.util.ArrayList;

/**
 * Chats of one discussion home tab. A long press starts selecting (contextual mode); while
 * selecting, a tap toggles a chat, otherwise a tap opens it.
 */
public class AdapterChat extends RecyclerView.Adapter<AdapterChat.MyViewHolder> {

    /**
     * The list is held by reference and not copied, so changes the owner makes show after a notify
     * call.
     */
    Context context;
    ArrayList<Chat> modelChat;
    ChatItemClickListener itemClickListener;
    ContextualModeInteractor contextualModeInteractor;

    public AdapterChat(Context context, ArrayList<Chat> modelChat, ChatItemClickListener itemClickListener,
                       ContextualModeInteractor contextualModeInteractor) {
        this.context = context;
        this.modelChat = modelChat;
        this.itemClickListener = itemClickListener;
        this.contextualModeInteractor = contextualModeInteractor;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.discussion_item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Chat chat = modelChat.get(position);
        holder.itemTitle.setText(chat.getChatName());
        holder.itemDesc.setText(chat.getLastMessage());
        // Unread chats show the marker, and read ones hide it with GONE so it takes no space in
        // the row.
        holder.itemUnread.setVisibility(chat.isRead() ? View.GONE : View.VISIBLE);
        holder.itemView.setBackgroundResource(chat.isSelected() ? R.color.discussion_selected : android.R.color.transparent);

        holder.itemView.setOnClickListener(view -> {
            // The mode is checked when the tap happens, not at bind time, so a row bound before
            // selection started still toggles once the mode is on.
            if (contextualModeInteractor.isContextualMode()) {
                toggleSelection(chat);
            } else {
                // The position is read at click time because the position passed to
                // onBindViewHolder can be stale after the list changes.
                itemClickListener.onChatItemClick(chat, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            // A long press turns the mode on only if it is off, then always toggles the pressed
            // chat, so the first long press gives a count of 1.
            if (!contextualModeInteractor.isContextualMode()) {
                contextualModeInteractor.enableContextualMode();
            }
            toggleSelection(chat);
            return true;
        });
    }

    private void toggleSelection(Chat chat) {
        chat.setSelected(!chat.isSelected());
        // All rows are redrawn, not just one, because each row takes its background from its
        // chat's selected flag.
        notifyDataSetChanged();
        // The whole list is recounted after each toggle. For example, three chats with two
        // selected pass 2 to updateSelectedCount.
        int count = 0;
        for (Chat item : modelChat) {
            if (item.isSelected()) count++;
        }
        contextualModeInteractor.updateSelectedCount(count);
    }

    @Override
    public int getItemCount() {
        return modelChat.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTitle, itemDesc, itemUnread;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemDesc = itemView.findViewById(R.id.itemDesc);
            itemUnread = itemView.findViewById(R.id.itemUnread);
        }
    }
}
