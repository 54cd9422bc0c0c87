/*
 * Lists colleges (ModelCollege) as cards with name, "state - location", a banner image and a round
 * icon, both images loaded with Glide. Tapping a card starts ActivityCollegeDetail with the whole
 * ModelCollege object in the "collegeData" extra. That putExtra call only compiles because
 * ModelCollege is Serializable or Parcelable. The adapter keeps the caller's list reference and
 * reads it on every bind.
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
import com.talmevel.learning.activity.ActivityCollegeDetail;
import com.talmevel.learning.model.ModelCollege;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AdapterCollege extends RecyclerView.Adapter<AdapterCollege.MyViewHolder> {
    Context context;
    ArrayList<ModelCollege> modelCollege;

    public AdapterCollege(Context context, ArrayList<ModelCollege> modelCollege) {
        this.context = context;
        this.modelCollege = modelCollege;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_college, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        //Info
        holder.itemTitle.setText(modelCollege.get(i).getTitle());
        // Joins state and location with a dash, e.g. state "Kerala" and location "Kochi" give
        // "Kerala - Kochi".
        holder.itemLocation.setText(modelCollege.get(i).getState() + " - " + modelCollege.get(i).getLocation());
        //Image
        Glide.with(context).load(modelCollege.get(i).getListImage().get(0)).override(160, 90).placeholder(R.drawable.bg_placeholder_rec).into(holder.itemImage);
        // The icon is decoded at 50x50 px with a square placeholder to fit the small circular
        // view.
        Glide.with(context).load(modelCollege.get(i).getIcon()).override(50, 50).placeholder(R.drawable.bg_placeholder_sq).into(holder.itemIcon);
        //Click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position i is captured at bind time, and the detail screen receives that
                // college object as the extra.
                context.startActivity(new Intent(context, ActivityCollegeDetail.class)
                        .putExtra("collegeData", modelCollege.get(i)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelCollege.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTitle;
        TextView itemLocation;
        ImageView itemImage;
        CircleImageView itemIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.itemIcon);
            itemTitle = itemView.findViewById(R.id.itemTitle);
            itemImage = itemView.findViewById(R.id.itemImage);
            itemLocation = itemView.findViewById(R.id.itemLocation);
        }
    }
}
