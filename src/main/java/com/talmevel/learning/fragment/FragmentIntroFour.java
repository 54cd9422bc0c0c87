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

public class FragmentIntroFour extends Fragment {

    /**
     * Static so the animation can be started through the class; set by the latest onViewCreated.
     */
    static LottieAnimationView introFour;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_four, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Searches the activity's full view hierarchy, not just the view returned by onCreateView.
        introFour = getActivity().findViewById(R.id.intro_four);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the static field doesn't keep the finished activity.
        introFour = null;
    }

    /**
     * Valid only once onViewCreated has assigned the field; before that and after onDestroyView
     * it is null.
     */
    public static void playAnimation() {
        introFour.playAnimation();
    }
}
