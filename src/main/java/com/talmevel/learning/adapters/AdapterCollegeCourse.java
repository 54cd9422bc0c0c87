/*
 * Each row is inflated from item_college_course and holds one TextView. onBindViewHolder writes
 * the string at that position into it, and getItemCount sets how many rows exist.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;

import java.util.List;

/**
 * Lists the course names of one college, one name per row.
 */
public class AdapterCollegeCourse extends RecyclerView.Adapter<AdapterCollegeCourse.MyViewHolder> {

    Context context;
    /**
     * Kept as given, not copied, so changes made by the owner appear after a notify call.
     */
    List<String> listCourse;

    public AdapterCollegeCourse(Context context, List<String> listCourse) {
        this.context = context;
        this.listCourse = listCourse;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_college_course, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.itemTitle.setText(listCourse.get(position));
    }

    @Override
    public int getItemCount() {
        // A college saved without courses shows an empty list.
        return listCourse == null ? 0 : listCourse.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTitle;

        /**
         * The title view is looked up once per holder, so binding only has to set text.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.itemTitle);
        }
    }
}
