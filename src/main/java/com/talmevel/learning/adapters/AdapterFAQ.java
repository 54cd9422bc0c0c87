/*
 * Shows a list of question-and-answer rows in a RecyclerView. Each row has a heading that expands
 * or collapses a description rendered from HTML. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its views once. onBindViewHolder fills in the title and description and
 * attaches a heading click listener that calls openCloseDropdown. The open or closed state is held
 * only in the views themselves: description visibility, heading colour and icon rotation.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.model.ModelFAQ;

import java.util.ArrayList;

public class AdapterFAQ extends RecyclerView.Adapter<AdapterFAQ.MyViewHolder> {

    Context context;
    ArrayList<ModelFAQ> modelFAQ;

    public AdapterFAQ(Context context, ArrayList<ModelFAQ> modelFAQ) {
        this.context = context;
        this.modelFAQ = modelFAQ;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.itemFaqHeadingTitle.setText(modelFAQ.get(position).getTitle());
        // A reused row starts collapsed, as a new one does.
        holder.itemFaqHeading.setBackgroundColor(Color.WHITE);
        holder.itemFaqDescription.setVisibility(View.GONE);
        // A rotation of 0 is the closed position. Opening turns the icon by -180 and closing turns
        // it by +180, so a full open-close cycle brings it back to 0.
        holder.itemFaqHeadingIcon.setRotation(0);

        holder.itemFaqDescriptionDesc.setClickable(true);
        // LinkMovementMethod lets taps on links inside the rendered HTML description be handled by
        // the TextView.
        holder.itemFaqDescriptionDesc.setMovementMethod(LinkMovementMethod.getInstance());
        // The two-argument Html.fromHtml exists from API 24 (N). Older devices use the
        // one-argument form, which is deprecated on newer versions; that is why the method carries
        // the deprecation suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.itemFaqDescriptionDesc.setText(Html.fromHtml(modelFAQ.get(position).getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.itemFaqDescriptionDesc.setText(Html.fromHtml(modelFAQ.get(position).getDescription()));
        }

        // Each bind replaces the previous listener. It captures the holder, not the position, so
        // it toggles whatever item the row currently shows.
        holder.itemFaqHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openCloseDropdown(holder);
            }
        });
    }

    /**
     * Decides the action from the description's current visibility. If it is visible, the row
     * closes: white heading, hidden description, icon turned +180 over 600 ms. Otherwise it opens:
     * divider-coloured heading, shown description, icon turned -180 over 200 ms. It relies on
     * binding having left all three views in a matching state.
     */
    private void openCloseDropdown(MyViewHolder holder) {

        if (holder.itemFaqDescription.getVisibility() == View.VISIBLE) {
            holder.itemFaqHeading.setBackgroundColor(Color.WHITE);
            holder.itemFaqDescription.setVisibility(View.GONE);
            holder.itemFaqHeadingIcon.animate().rotationBy(180).setDuration(600).start();
        } else {
            holder.itemFaqHeading.setBackgroundColor(context.getResources().getColor(R.color.colorDivider));
            holder.itemFaqDescription.setVisibility(View.VISIBLE);
            holder.itemFaqHeadingIcon.animate().rotationBy(-180).setDuration(200).start();
        }

    }

    @Override
    public int getItemCount() {
        return modelFAQ.size();
    }

    /**
     * Caches the heading, description, icon and two text views of one row, so binding and toggling
     * need no repeated findViewById calls.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemFaqHeading, itemFaqDescription;
        ImageView itemFaqHeadingIcon;
        TextView itemFaqDescriptionDesc, itemFaqHeadingTitle;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemFaqHeading = itemView.findViewById(R.id.itemFaqHeading);
            itemFaqHeadingIcon = itemView.findViewById(R.id.itemFaqHeadingIcon);
            itemFaqDescription = itemView.findViewById(R.id.itemFaqDescription);

            itemFaqHeadingTitle = itemView.findViewById(R.id.itemFaqHeadingTitle);
            itemFaqDescriptionDesc = itemView.findViewById(R.id.itemFaqDescriptionDesc);
        }
    }
}
