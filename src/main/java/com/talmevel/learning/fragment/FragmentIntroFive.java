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

public class FragmentIntroFive extends Fragment {

    /**
     * Static so playAnimation can be called without an instance; it holds the view found by the
     * latest onViewCreated.
     */
    static LottieAnimationView introFive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_five, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks the view up through the activity, searching the whole activity layout rather than
        // only this fragment's view.
        introFive = getActivity().findViewById(R.id.intro_five);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so the static field doesn't keep the finished activity.
        introFive = null;
    }

    /**
     * Call only after onViewCreated has run and before onDestroyView; otherwise the field is null.
     */
    public static void playAnimation() {
        introFive.playAnimation();
    }

}
