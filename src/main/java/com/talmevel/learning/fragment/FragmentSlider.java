/*
 * Shows one article as a slider page. The factory packs the image link, title, category, date and
 * article id into the fragment's argument bundle. onCreateView copies them into fields, and
 * onViewCreated binds them to the layout's text views and image. Glide loads the image with a
 * placeholder and a cross-fade, and tapping the image opens the article detail screen for the
 * stored id through ActivityUtils. onCreateView must run before onViewCreated, because the latter
 * reads the fields the former fills.
 */
package com.talmevel.learning.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityArticleDetail;
import com.talmevel.learning.utility.ActivityUtils;

public class FragmentSlider extends Fragment {

    TextView txDate, txTitle, txCategory;
    ImageView imgImage;
    String stringImage, stringTitle, stringDate, stringCategory;
    int newsID;

    public static final FragmentSlider newInstance(String image, String title, String category, String date, int newsID) {
        FragmentSlider fragment = new FragmentSlider();
        // The 1 is only an initial capacity hint; the bundle grows to hold all five entries.
        Bundle args = new Bundle(1);
        args.putString("category", category);
        args.putString("date", date);
        args.putString("image", image);
        args.putString("title", title);
        args.putInt("newsID", newsID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_slider_article, container, false);
        newsID = getArguments().getInt("newsID");
        stringDate = getArguments().getString("date");
        stringImage = getArguments().getString("image");
        stringTitle = getArguments().getString("title");
        stringCategory = getArguments().getString("category");

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txDate = view.findViewById(R.id.slider_date);
        txTitle = view.findViewById(R.id.slider_title);
        imgImage = view.findViewById(R.id.slider_image);
        txCategory = view.findViewById(R.id.slider_category);

        // The title is parsed as HTML, so its markup shows as styled text instead of literal tags.
        txTitle.setText(Html.fromHtml(stringTitle));
        txDate.setText(stringDate);
        txCategory.setText(stringCategory);

        Glide.with(view)
                .load(stringImage)
                .transition(new DrawableTransitionOptions().crossFade())
                .placeholder(R.drawable.bg_placeholder_rec)
                .into(imgImage);

        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the newsID read from the arguments, so each slide opens its own article.
                ActivityUtils.getInstance().invokePostDetails(getActivity(), ActivityArticleDetail.class, newsID, false);
            }
        });
    }

}
