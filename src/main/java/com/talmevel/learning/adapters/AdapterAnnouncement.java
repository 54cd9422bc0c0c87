/*
 * Shows a list of ModelApp announcements as numbered rows in one of two layouts, picked by the
 * isPage flag. getItemViewType turns the flag into view type 1 (page) or 0 (compact), and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the number and title. It
 * then sets either the relative time (page mode) or the divider visibility (compact mode). Tapping
 * a row whose item id is nonzero opens ActivityArticleDetail through ActivityUtils. The adapter
 * keeps the list reference it was given, so the caller's later changes to that list are what it
 * binds.
 */
package com.talmevel.learning.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityArticleDetail;
import com.talmevel.learning.model.ModelApp;
import com.talmevel.learning.utility.ActivityUtils;
import com.talmevel.learning.utility.TimeAgo;

import java.util.ArrayList;

public class AdapterAnnouncement extends RecyclerView.Adapter<AdapterAnnouncement.MyViewHolder> {

    Activity activity;
    ArrayList<ModelApp> modelApp;
    /**
     * Set only in the constructor, so every row of one adapter uses the same layout and the same
     * time-or-divider rule.
     */
    boolean isPage;

    public AdapterAnnouncement(Activity activity, ArrayList<ModelApp> modelApp, boolean isPage) {
        this.isPage = isPage;
        this.activity = activity;
        this.modelApp = modelApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 only comes from getItemViewType when isPage is true; any other type falls back to
        // the compact layout.
        if (i == 1) {
            return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_announcement_page, viewGroup, false));
        } else {
            return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_announcement, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        //Title in Text Marquee
        holder.itemTitle.setSelected(true);
        // Numbers are 1-based from the adapter position, e.g. position 0 shows "#1" and position 2
        // shows "#3".
        String number = "#" + (position + 1);
        holder.itemNo.setText(number);
        //Title
        holder.itemTitle.setText(modelApp.get(position).getTitle());
        //Time on the full page, otherwise hide the divider of the third item
        if (isPage) {
            // TimeAgo turns the stored timestamp into relative text, with the activity passed as
            // context.
            holder.itemTime.setText(TimeAgo.getTimeAgo(modelApp.get(position).getTimestamp(), activity));
        } else {
            // In the compact list, the third row (position 2) has its divider hidden; the others
            // show it, also in a reused view.
            if (position == 2) {
                try {
                    holder.itemDivider.setVisibility(View.GONE);
                } catch (NullPointerException ignored) {
                }
            } else {
                holder.itemDivider.setVisibility(View.VISIBLE);
            }
        }
        //Click event of recycler view item click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of 0 is treated as having no article, so the tap does nothing; the
                // position used is the one captured when this row was bound.
                if (modelApp.get(position).getId() != 0)
                    ActivityUtils.getInstance().invokePostDetails(activity, ActivityArticleDetail.class, modelApp.get(position).getId(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelApp.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only two types exist, and the choice depends on the flag alone, not on the position.
        if (isPage) return 1;
        else return 0;
    }

    /**
     * Looks up the row's child views once per inflated layout so each rebind only sets values on
     * them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        View itemDivider;
        TextView itemTime;
        TextView itemNo;
        TextView itemTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                itemDivider = itemView.findViewById(R.id.itemDivider);
            } catch (NullPointerException ignored) {
            }
            itemTime = itemView.findViewById(R.id.itemTime);
            itemNo = itemView.findViewById(R.id.itemNo);
            itemTitle = itemView.findViewById(R.id.itemTitle);
        }
    }

}
