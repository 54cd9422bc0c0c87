/*
 * Shows a list of Post objects as RecyclerView rows built from item_article. Each row gets an
 * HTML-decoded title, the first featured image loaded with Glide, the first term's name as its
 * category, and a relative date from TimeAgo. onCreateViewHolder hands the adapter's current click
 * listener to each new ViewHolder, and the holder forwards taps on its card with the row position.
 * Calling setItemClickListener after rows exist does not reach holders that were already created.
 */
package com.talmevel.learning.adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talmevel.learning.R;
import com.talmevel.learning.api.models.posts.post.Post;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.TimeAgo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {

    private Context context;
    private ListItemClickListener itemClickListener;
    private ArrayList<Post> postList;

    public PostsAdapter(Context context, ArrayList<Post> allPostList) {
        this.context = context;
        this.postList = allPostList;
    }

    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article, parent, false);
        // The listener is captured here once per holder, so a holder keeps whatever listener was
        // set when it was created, even a null one.
        return new ViewHolder(view, viewType, itemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than causing an error.
        return postList != null ? postList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder mainHolder, int position) {
        Post post = postList.get(position);

        String mTitle = post.getTitle().getRendered();

        mainHolder.tvPostTitle.setText(Html.fromHtml(mTitle));

        // The URL is used only when the first featured media has media details and a non-null
        // full-size source URL. In every other case imgUrl stays null.
        String imgUrl = null;
        if (post.getEmbedded().getWpFeaturedMedias().size() > 0) {
            if (post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null) {
                if (post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
                    imgUrl = post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
                }
            }
        }

        if (imgUrl != null) {
            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.bg_placeholder_rec)
                    .into(mainHolder.imgPost);

        } else {
            // Loading a color resource when there is no URL still replaces the image, so a reused
            // row does not keep the previous post's picture.
            Glide.with(context).
                    load(R.color.imgPlaceholder)
                    .placeholder(R.drawable.bg_placeholder_rec)
                    .into(mainHolder.imgPost);
        }

        //Get category name
        String categoryName = null;
        // The name comes from the first entry of the first term group. When there are no groups,
        // or that name is null, the default_str resource is shown instead.
        if (post.getEmbedded().getWpTerms().size() >= 1) {
            categoryName = post.getEmbedded().getWpTerms().get(0).get(0).getName();
        }
        if (categoryName == null) {
            categoryName = context.getResources().getString(R.string.default_str);
        }


        mainHolder.tvPostCategory.setText(Html.fromHtml(categoryName));

        //Date
        String postDate = post.getOldDate();
        try {
            // The pattern has no zone field, so a value such as "2021-03-04T10:15:30" is read in
            // the device's default time zone before it is turned into relative text.
            final String OLD_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.US);
            Date date = sdf.parse(postDate);
            Log.d("logPostAdapter", "Date: " + date.getTime() + " - Title: " + mTitle);
            String timeAgo = TimeAgo.getTimeAgo(date, context);
            mainHolder.tvPostDate.setText(timeAgo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgPost;
        TextView tvPostTitle;
        TextView tvPostCategory;
        TextView tvPostDate;
        LinearLayout mCardView;

        ListItemClickListener itemClickListener;

        public ViewHolder(View itemView, int viewType, ListItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;

            imgPost = itemView.findViewById(R.id.post_img);
            tvPostTitle = itemView.findViewById(R.id.title_text);
            tvPostCategory = itemView.findViewById(R.id.post_category);
            tvPostDate = itemView.findViewById(R.id.date_text);
            mCardView = itemView.findViewById(R.id.card_view_top);

            // Only the card_view_top layout responds to clicks, not the whole item view.
            mCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition gives the row's position as it is currently laid out.
                itemClickListener.onItemClick(getLayoutPosition(), v);
            }
        }
    }

}
