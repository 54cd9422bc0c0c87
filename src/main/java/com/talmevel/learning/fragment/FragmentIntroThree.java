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

public class FragmentIntroThree extends Fragment {

    /**
     * Shared through the class so playAnimation needs no instance; assigned in onViewCreated.
     */
    static LottieAnimationView introThree;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_three, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Found through the activity, so the id is searched across the whole activity layout, not
        // this fragment alone.
        introThree = getActivity().findViewById(R.id.intro_three);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the static field doesn't keep the finished activity.
        introThree = null;
    }

    /**
     * Must not run before onViewCreated or after onDestroyView, when the field is null.
     */
    public static void playAnimation() {
        introThree.playAnimation();
    }
}
