/*
 * Binds each Message of a chat to a row. Its alignment, bubble colour and sender label depend on
 * whether my id sent it, whether it is selected, and whether the chat is a group. The context is
 * cast to OnMessageItemClick once in the constructor, and that listener gets every click and long
 * click with the message and its current position. For a group the context is also cast to
 * GroupModificationListener on each bind, so a group screen must implement both.
 */
package com.talmevel.learning.discussion.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.discussion.interfaces.GroupModificationListener;
import com.talmevel.learning.discussion.interfaces.OnMessageItemClick;
import com.talmevel.learning.discussion.model.Message;

import java.util.ArrayList;

/**
 * Messages of one chat. My messages sit on the right, the others' on the left; in a group each
 * message of another member is headed by the sender's name. Clicks go to the screen, which must
 * implement OnMessageItemClick (and GroupModificationListener for a group).
 */
public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.MyViewHolder> {

    Context context;
    ArrayList<Message> modelMessage;
    String myId;
    boolean isGroup;
    OnMessageItemClick itemClick;

    public AdapterMessage(Context context, ArrayList<Message> modelMessage, String myId, boolean isGroup) {
        this.context = context;
        this.modelMessage = modelMessage;
        this.myId = myId;
        this.isGroup = isGroup;
        // The cast happens once here, so a context that is not an OnMessageItemClick fails with
        // ClassCastException when the adapter is built, not on the first click.
        this.itemClick = (OnMessageItemClick) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.discussion_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Message message = modelMessage.get(position);
        // Calling equals on myId means a message with no sender id counts as not mine; myId itself
        // must not be null.
        boolean isMine = myId.equals(message.getSenderId());

        holder.messageRow.setGravity(isMine ? Gravity.END : Gravity.START);
        // Selection takes priority over ownership: a selected message gets the selected colour
        // whether it is mine or not.
        holder.messageBubble.setBackgroundResource(message.isSelected() ? R.color.discussion_selected
                : isMine ? R.color.discussion_message_mine : R.color.discussion_message_other);
        holder.messageBody.setText(message.getBody());

        // Only another member's message in a group gets a sender label; in every other case the
        // label is set to GONE, which also clears it on a recycled row.
        if (isGroup && !isMine) {
            // The member list knows the current name; the message keeps the name it was sent with.
            String name = ((GroupModificationListener) context).fetchNameById(message.getSenderId());
            holder.messageSender.setText(name != null ? name : message.getSenderName());
            holder.messageSender.setVisibility(View.VISIBLE);
        } else {
            holder.messageSender.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> itemClick.OnMessageClick(message, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(view -> {
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            itemClick.OnMessageLongClick(message, holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return modelMessage.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout messageRow, messageBubble;
        TextView messageSender, messageBody;

        public MyViewHolder(View itemView) {
            super(itemView);
            messageRow = itemView.findViewById(R.id.messageRow);
            messageBubble = itemView.findViewById(R.id.messageBubble);
            messageSender = itemView.findViewById(R.id.messageSender);
            messageBody = itemView.findViewById(R.id.messageBody);
        }
    }
}
