/*
 * Shows a title, a message and two buttons from a layout, reading the texts from the argument
 * bundle that newConfirmInstance fills. Each button first runs its listener, if there is one, and
 * then closes the dialog.
 */
package com.talmevel.learning.discussion.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmevel.learning.R;

/**
 * A yes/no dialog. Null button texts fall back to "Yes" and "No". The click listeners are held in
 * fields, so a dialog recreated by the system closes without calling them.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    private View.OnClickListener yesClickListener, noClickListener;

    /**
     * The only place that sets the arguments and the listeners. A dialog built with the plain
     * constructor has no arguments, and onViewCreated would then fail on the null bundle.
     */
    public static ConfirmationDialogFragment newConfirmInstance(String title, String message, String positiveText,
                                                                String negativeText, View.OnClickListener yesClickListener,
                                                                View.OnClickListener noClickListener) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveText);
        args.putString("negative", negativeText);
        fragment.setArguments(args);
        fragment.yesClickListener = yesClickListener;
        fragment.noClickListener = noClickListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the returned view itself.
        return inflater.inflate(R.layout.discussion_dialog_confirmation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.confirmTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.confirmMessage)).setText(args.getString("message"));

        Button yes = view.findViewById(R.id.confirmYes);
        Button no = view.findViewById(R.id.confirmNo);
        String positive = args.getString("positive");
        String negative = args.getString("negative");
        // An empty string is not null, so it gives a blank button rather than the default text.
        yes.setText(positive != null ? positive : "Yes");
        no.setText(negative != null ? negative : "No");

        // The listener runs before dismiss, so whatever it does happens while the dialog is still
        // showing. With no listener, the button only closes the dialog.
        yes.setOnClickListener(v -> {
            if (yesClickListener != null) yesClickListener.onClick(v);
            dismiss();
        });
        no.setOnClickListener(v -> {
            if (noClickListener != null) noClickListener.onClick(v);
            dismiss();
        });
    }
}
