/*
 * Shows bookmarked posts (ModelBase) as cards with title, image, category and date, with the image
 * loaded through Glide. Card taps go from each ViewHolder to a ListItemClickListener, together
 * with the row's layout position. Each holder copies the adapter's listener when it is created.
 * setItemClickListener must therefore be called before the RecyclerView creates holders. Holders
 * made earlier keep the listener they were built with, which may be null.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevel.learning.R;
import com.talmevel.learning.model.ModelBase;
import com.talmevel.learning.support.ListItemClickListener;

import java.util.ArrayList;

public class AdapterBookmark extends RecyclerView.Adapter<AdapterBookmark.ViewHolder> {

    /**
     * May be null; getItemCount then reports 0 rows instead of throwing.
     */
    private ArrayList<ModelBase> favPostList;
    private Context context;
    private ListItemClickListener itemClickListener;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvPostTitle, tvPostDate, tvPostCategory;
        private ImageView imgPost;
        private LinearLayout lytFavourite;
        /**
         * The holder's own copy, fixed at construction; a later setItemClickListener on the
         * adapter does not reach it.
         */
        private ListItemClickListener itemClickListener;

        public ViewHolder(View itemView, int viewType, ListItemClickListener itemClickListener) {
            super(itemView);

            this.itemClickListener = itemClickListener;
            imgPost = itemView.findViewById(R.id.post_img);
            tvPostTitle = itemView.findViewById(R.id.title_text);
            tvPostCategory = itemView.findViewById(R.id.post_category);
            tvPostDate = itemView.findViewById(R.id.date_text);
            lytFavourite = itemView.findViewById(R.id.card_view_top);
            // Only the card_view_top container is clickable, and the holder itself handles the
            // click.
            lytFavourite.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition is read at click time, so the index matches the row as
                // currently laid out rather than when it was bound.
                itemClickListener.onItemClick(getLayoutPosition(),v);
            }
        }
    }

    /**
     * Must be called before holders are created, since onCreateViewHolder hands this value to each
     * new holder.
     */
    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public AdapterBookmark(Context context, ArrayList<ModelBase> adapterBaseArrayList) {
        this.context = context;
        this.favPostList = adapterBaseArrayList;
    }

    @Override
    public AdapterBookmark.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bookmark, viewGroup, false);
        AdapterBookmark.ViewHolder viewHolder = new AdapterBookmark.ViewHolder(view, viewType,itemClickListener);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return favPostList != null ? favPostList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final AdapterBookmark.ViewHolder mainHolder, int i) {

        ModelBase modelBase = favPostList.get(i);
        String postTitle = modelBase.getPostTitle();
        // Html.fromHtml renders tags and entities in the title, e.g. "&amp;" shows as "&".
        mainHolder.tvPostTitle.setText(Html.fromHtml(postTitle));

        String postImage = modelBase.getPostImageUrl();
        // Glide is only asked to load when the post has an image URL; while it loads, the
        // rectangular placeholder shows.
        if (postImage != null) {
            Glide.with(context).load(postImage).placeholder(R.drawable.bg_placeholder_rec).into(mainHolder.imgPost);
        }

        String catName = modelBase.getPostCategory();
        // The category name is also treated as HTML, like the title.
        mainHolder.tvPostCategory.setText(Html.fromHtml(catName));


        // The date string comes already formatted from the model; no formatting happens here.
        String formattedDate = modelBase.getFormattedDate();
        mainHolder.tvPostDate.setText(formattedDate);

    }
}
