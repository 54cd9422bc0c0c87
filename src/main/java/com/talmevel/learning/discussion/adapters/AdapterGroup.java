/*
 * Binds Group entries to rows showing name, status and image, and opens the group chat on tap.
 * When HelperCode reports no active subscription plan, a tap shows a toast and opens the profile
 * scrolled down instead. Each bind attaches a Firebase child listener under Chats/<group id> and
 * stores it on the holder, and onViewRecycled detaches it. databaseReference is assigned in
 * onCreateViewHolder, which RecyclerView calls before any bind of that holder.
 */
package com.talmevel.learning.discussion.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityProfile;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.discussion.activities.ActivityChat;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Group;
import com.talmevel.learning.discussion.model.Message;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterGroup extends RecyclerView.Adapter<AdapterGroup.MyViewHolder> {

    Context context;
    ArrayList<Group> modelGroup;
    /**
     * Points at the "Chats" node and is reassigned on each onCreateViewHolder. Each group's
     * messages sit under its id.
     */
    DatabaseReference databaseReference;

    public AdapterGroup(Context c, ArrayList<Group> groupList) {
        context = c;
        modelGroup = groupList;

    }

    @Override
    public AdapterGroup.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        databaseReference = FirebaseDatabase.getInstance().getReference("Chats");
        return new AdapterGroup.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.discussion_item_chat_group, parent, false));
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTitle, itemDesc;
        CircleImageView itemImage;
        /**
         * The reference and listener are stored together, so removeEventListener detaches from the
         * same node that the listener was attached to.
         */
        DatabaseReference messageRef;
        ChildEventListener messageListener;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.itemImage);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemDesc = itemView.findViewById(R.id.itemDesc);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder( AdapterGroup.MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.itemTitle.setText(modelGroup.get(position).getName());
        holder.itemDesc.setText(modelGroup.get(position).getStatus());
        String image = modelGroup.get(position).getImage();

        // A load starts only for a non-empty image string longer than 10 characters. Otherwise the
        // row's earlier load is cleared, leaving the placeholder.
        Glide.with(context).clear(holder.itemImage);
        if (image != null && !image.equals("")) {
            // For example, a 7-character string passes the empty check but fails this length
            // check, so no load starts.
            if (image.length() > 10){
                Glide.with(context).load(image).placeholder(R.drawable.bg_placeholder_sq).into(holder.itemImage);
            }
        }
        ArrayList<Message> messagelist = new ArrayList<>();
        // Every bind attaches a child listener under Chats/<group id>, in place of the row's earlier
        // one. Each message is appended to the list created for that bind.
        onViewRecycled(holder);
        holder.messageRef = databaseReference.child(modelGroup.get(position).getId());
        holder.messageListener = holder.messageRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded( DataSnapshot snapshot, String previousChildKey) {
                // Maps the snapshot's fields onto a Message.
                Message message = snapshot.getValue(Message.class);
                messagelist.add(message);
            }

            @Override
            public void onChildChanged( DataSnapshot snapshot, String previousChildKey) {
            }
            @Override
            public void onChildRemoved( DataSnapshot snapshot) {
            }
            @Override
            public void onChildMoved( DataSnapshot snapshot, String previousChildKey) {
            }
            @Override
            public void onCancelled( DatabaseError error) {
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The subscription is checked at tap time, not bind time, so a plan that becomes
                // active applies without rebinding the row.
                if (HelperCode.isSubscriptionPlanActive(context)) {
                    ArrayList<Message> messagelist = new ArrayList<>();
                    // ActivityChat gets a Chat built from the tapped group, an empty message list
                    // and chatType 3.
                    Chat chat = new Chat(modelGroup.get(position));
                    Intent intent = new Intent(context, ActivityChat.class);
                    intent.putExtra("extradatachat", chat);
                    intent.putParcelableArrayListExtra("extradatalist", messagelist);
                    intent.putExtra("chatType", 3);

                    context.startActivity(intent);
                } else {

                    Toast.makeText(context, "You need a premium subscription to access the group discussions!", Toast.LENGTH_SHORT).show();
                    // The scrollDown extra is set to true on the profile intent.
                    context.startActivity(new Intent(context, ActivityProfile.class).putExtra("scrollDown", true));
                }


            }
        });

    }

    /**
     * Removes the row's message listener; also called when the list's adapter is dropped.
     */
    @Override
    public void onViewRecycled(AdapterGroup.MyViewHolder holder) {
        // The null check covers holders that were never bound, and messageRef is always set
        // alongside messageListener.
        if (holder.messageListener != null) holder.messageRef.removeEventListener(holder.messageListener);
    }

    @Override
    public int getItemCount() {
        // The count reads modelGroup directly, so whoever changes that list must notify the
        // adapter afterwards.
        return modelGroup.size();
    }




}
