/*
 * Shows each user of a list as a row with name, status and, where present, a round profile image
 * loaded by Glide. A tap turns into a one-to-one Chat between that user and the logged-in user.
 * The context passed in must be a ChatItemClickListener, because the click handler casts it. The
 * logged-in id is read once at construction and reused for every row.
 */
package com.talmevel.learning.discussion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevel.learning.R;
import com.talmevel.learning.discussion.interfaces.ChatItemClickListener;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.utils.Helper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Lists users. A tap gives the host screen (a ChatItemClickListener) the one-to-one chat with
 * that user.
 */
public class AdapterMenuUsersRecycler extends RecyclerView.Adapter<AdapterMenuUsersRecycler.MyViewHolder> {

    Context context;
    ArrayList<User> modelUser;
    String myId;

    public AdapterMenuUsersRecycler(Context context, ArrayList<User> modelUser) {
        this.context = context;
        this.modelUser = modelUser;
        // Read once here because Chat(user, myId) needs it to build the shared chat child. For
        // example, ids "a" and "b" give "ab" whichever of them is mine.
        this.myId = new Helper(context).getLoggedInUser().getId();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.discussion_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        User user = modelUser.get(position);
        holder.itemTitle.setText(user.getName());
        holder.itemDesc.setText(user.getStatus());
        String image = user.getImage();
        // Same rule as the group list: only an image text longer than 10 characters is loaded.
        if (image != null && image.length() > 10) {
            // The placeholder shows while Glide loads the image into the round view.
            Glide.with(context).load(image).placeholder(R.drawable.bg_placeholder_sq).into(holder.itemImage);
        }

        // A new Chat is built on each tap; it starts marked read and has no last message.
        holder.itemView.setOnClickListener(view ->
                ((ChatItemClickListener) context).onChatItemClick(new Chat(user, myId), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return modelUser.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView itemImage;
        TextView itemTitle, itemDesc;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.itemImage);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemDesc = itemView.findViewById(R.id.itemDesc);
        }
    }
}
