/*
 * Shows one image as a slider page. The factory stores the image link in the argument bundle,
 * onCreateView reads it into a field after inflating the layout, and onViewCreated loads it with
 * Glide into the layout's image view.
 */
package com.talmevel.learning.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.talmevel.learning.R;

public class FragmentSliderImage extends Fragment {

    ImageView itemImage;
    String stringImageUrl;

    public static FragmentSliderImage newInstance(String image) {
        FragmentSliderImage fragment = new FragmentSliderImage();
        // A capacity of 1 matches the single image entry.
        Bundle args = new Bundle(1);
        args.putString("image", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_slider_image, container, false);
        stringImageUrl = getArguments().getString("image");

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemImage = view.findViewById(R.id.itemImage);
        // The override asks Glide for a 640 by 360 pixel image instead of the view's measured
        // size, so the load does not wait on layout, with a placeholder shown until the
        // cross-fade.
        Glide.with(view)
                .load(stringImageUrl)
                .override(640, 360)
                .transition(new DrawableTransitionOptions().crossFade())
                .placeholder(R.drawable.bg_placeholder_rec)
                .into(itemImage);
    }

}
