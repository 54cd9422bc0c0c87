package com.talmevel.learning.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.talmevel.learning.R;

public class FragmentIntroOne extends Fragment {

    /**
     * Static so the animation can be triggered through the class; holds the view from the latest
     * onViewCreated.
     */
    static LottieAnimationView introOne;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks in the activity's entire layout rather than this fragment's own view.
        introOne = getActivity().findViewById(R.id.intro_one);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the static field doesn't keep the finished activity.
        introOne = null;
    }

    /**
     * Precondition: onViewCreated has run and onDestroyView has not; otherwise the field is null.
     */
    public static void playAnimation() {
        introOne.playAnimation();
    }

}
