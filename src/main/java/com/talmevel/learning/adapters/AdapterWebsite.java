/*
 * Lists website entries as titled cards. Tapping a card opens ActivityBrowser with that entry's
 * link in the "browserURL" extra. The adapter keeps the list reference it was given, so item count
 * and binding follow whatever that list holds at the time.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.model.ModelApp;

import java.util.ArrayList;

public class AdapterWebsite extends RecyclerView.Adapter<AdapterWebsite.MyViewHolder> {

    Context context;
    ArrayList<ModelApp> modelApp;

    public AdapterWebsite(Context context, ArrayList<ModelApp> modelApp) {
        this.context = context;
        this.modelApp = modelApp;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_website, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.itemTitle.setText(modelApp.get(position).getTitle());

        // The listener captures the position at bind time. If the list changes without a rebind, a
        // tap reads whatever item now sits at that index.
        holder.itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActivityBrowser.class).putExtra("browserURL",modelApp.get(position).getLink()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelApp.size();
    }

    /**
     * Holds the card, which is the click target, and its title view, both looked up once for each
     * inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemCard;
        TextView itemTitle;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemCard = itemView.findViewById(R.id.itemCard);
            itemTitle = itemView.findViewById(R.id.itemTitle);
        }
    }
}
