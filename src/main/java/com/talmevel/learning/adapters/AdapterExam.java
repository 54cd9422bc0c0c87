/*
 * Lists exams (ModelExam) with a title and an optional exam date. Tapping a row whose exam id is
 * nonzero opens ActivityArticleDetail through ActivityUtils with that id and a false flag. All
 * rows use one layout, because the view type is the default. The adapter reads the caller's list
 * reference on every bind.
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
import com.talmevel.learning.model.ModelExam;
import com.talmevel.learning.utility.ActivityUtils;

import java.util.ArrayList;

public class AdapterExam extends RecyclerView.Adapter<AdapterExam.MyViewHolder> {

    Activity activity;
    ArrayList<ModelExam> modelExam;

    public AdapterExam(Activity activity, ArrayList<ModelExam> modelExam) {
        this.activity = activity;
        this.modelExam = modelExam;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_exam, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //Title
        holder.itemTitle.setText(modelExam.get(position).getTitle());
        // Read once so the null check and the empty check test the same value.
        String examDate = modelExam.get(position).getExamDate();
        // The date is only set when it is non-null and non-empty. Otherwise the date view is
        // cleared, so a reused row shows no earlier exam's date.
        if (examDate != null && !examDate.equals("")) {
            holder.itemDate.setText(modelExam.get(position).getExamDate());
        } else {
            holder.itemDate.setText("");
        }
        //Click Event
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of 0 is treated as having no article, so the tap is ignored; the position
                // used is the one captured when the row was bound.
                if (modelExam.get(position).getId() != 0)
                    ActivityUtils.getInstance().invokePostDetails(activity, ActivityArticleDetail.class, modelExam.get(position).getId(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelExam.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, which gives every row the same type, so onCreateViewHolder
        // always inflates item_exam.
        return super.getItemViewType(position);
    }

    /**
     * Holds the date and title views, looked up once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemDate;
        TextView itemTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemDate = itemView.findViewById(R.id.itemDate);
            itemTitle = itemView.findViewById(R.id.itemTitle);
        }
    }
}
