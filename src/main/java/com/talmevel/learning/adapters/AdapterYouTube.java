/*
 * Shows videos as rows with a title and a thumbnail. Tapping a row opens ActivityYouTubePlayer
 * with the item's video id in the "videoID" extra. Each thumbnail URL is built from the item's
 * video id and loaded by Glide into the row's ImageView, with a placeholder drawable shown until
 * the image arrives.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityYouTubePlayer;
import com.talmevel.learning.model.ModelBase;

import java.util.ArrayList;

public class AdapterYouTube extends RecyclerView.Adapter<AdapterYouTube.ViewHolder> {

    Context context;
    ArrayList<ModelBase> videoList;

    public AdapterYouTube(Context context, ArrayList<ModelBase> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_youtube, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterYouTube.ViewHolder viewHolder, final int position) {
        viewHolder.txTitle.setText(videoList.get(position).getTitle());

        Glide.with(context)
                .load("https://i.ytimg.com/vi/" + videoList.get(position).getVideoId() + "/mqdefault.jpg")
                .placeholder(R.drawable.bg_placeholder_rec)
                .into(viewHolder.imgThumbnail);

        // The whole row is the tap target. The position is captured at bind time, so a tap opens
        // the video at the index the row was last bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityYouTubePlayer.class).putExtra("videoID",videoList.get(position).getVideoId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Caches the title and thumbnail views of one row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txTitle;
        ImageView imgThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);

            txTitle = itemView.findViewById(R.id.txTitle);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
        }
    }
}
