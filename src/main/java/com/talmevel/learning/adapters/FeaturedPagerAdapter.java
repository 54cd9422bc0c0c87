/*
 * Builds ViewPager pages from a list of posts. instantiateItem inflates an item_slider_article
 * view per page and fills the title, date, category and image from the post's embedded data. It
 * then attaches the click forwarder and adds the view to the container. That view is itself the
 * page key, which isViewFromObject compares and destroyItem removes.
 */
package com.talmevel.learning.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.talmevel.learning.R;
import com.talmevel.learning.api.models.posts.post.Post;
import com.talmevel.learning.support.ListItemClickListener;

import java.util.List;

/**
 * Pages of the featured posts on Home: image, category, title and date of each post. A tap on a
 * page goes to the listener set through setItemClickListener.
 */
public class FeaturedPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<Post> postList;
    /**
     * Optional. It is read at click time, so it may be set after pages exist; null means taps do
     * nothing.
     */
    private ListItemClickListener itemClickListener;

    public FeaturedPagerAdapter(Activity activity, List<Post> postList) {
        this.activity = activity;
        this.postList = postList;
    }

    public void setItemClickListener(ListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return postList != null ? postList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_slider_article, container, false);
        ImageView imgPost = view.findViewById(R.id.slider_image);
        TextView tvTitle = view.findViewById(R.id.slider_title);
        TextView tvCategory = view.findViewById(R.id.slider_category);
        TextView tvDate = view.findViewById(R.id.slider_date);

        Post post = postList.get(position);
        // Titles come rendered as HTML, so entities and tags are turned into styled text.
        tvTitle.setText(Html.fromHtml(post.getTitle().getRendered()));
        tvDate.setText(post.getFormattedDate());

        // Same rule as PostsAdapter: the first term of the first term group, else the default
        String categoryName = null;
        // Only the size of the outer term list is checked, and the first group's first entry
        // supplies the name. A null name falls back to the default string below.
        if (post.getEmbedded().getWpTerms().size() >= 1) {
            categoryName = post.getEmbedded().getWpTerms().get(0).get(0).getName();
        }
        if (categoryName == null) {
            categoryName = activity.getResources().getString(R.string.default_str);
        }
        tvCategory.setText(Html.fromHtml(categoryName));

        String imgUrl = null;
        // A full-size URL is used only when a featured media exists and has media details.
        // Otherwise imgUrl stays null and Glide shows just the placeholder.
        if (post.getEmbedded().getWpFeaturedMedias().size() > 0
                && post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null) {
            imgUrl = post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
        }
        Glide.with(activity).load(imgUrl).placeholder(R.drawable.bg_placeholder_rec).into(imgPost);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // position is the value captured when this page was created.
                    itemClickListener.onItemClick(position, v);
                }
            }
        });

        // The PagerAdapter contract leaves adding the page view to the container to
        // instantiateItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
