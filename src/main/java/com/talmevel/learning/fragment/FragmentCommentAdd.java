/*
 * Reads the post and parent ids from the arguments and the user's name, email and image from
 * TinyDB. On Publish it checks the text and enqueues a Retrofit call for a comment or a reply. On
 * success it builds a local CommentsAndReplies from the typed text, the user data and the current
 * time, hands it to the host activity and closes. On any failure, showError reports it to the host
 * with a null comment. The host activity must implement OnCompleteListener, since both paths cast
 * getActivity() to it.
 */
package com.talmevel.learning.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talmevel.learning.R;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.posts.post.AuthorAvaterUrl;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.api.models.posts.post.Content;
import com.talmevel.learning.app.AppConstant;
import com.talmevel.learning.utility.TinyDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that posts a comment on a post, or a reply when a parent comment id other than -1 is
 * given. The host activity gets the outcome and the new comment through OnCompleteListener.
 */
public class FragmentCommentAdd extends DialogFragment {

    /**
     * Called once per finished request: with true and the new comment, or with false and null.
     */
    public interface OnCompleteListener {
        void onComplete(Boolean isCommentSuccessful, CommentsAndReplies commentsAndReplies);
    }

    private static final String ARG_POST_ID = "post_id";
    private static final String ARG_PARENT_ID = "parent_id";

    TextInputLayout commentAddEtCommentLayout;
    TextInputEditText commentAddEtComment;
    TextView commentAddBtPublish;
    ProgressBar commentAddPb;
    /**
     * postId and parentId come from the arguments in onCreateView and stay fixed for the dialog's
     * life.
     */
    int postId, parentId;
    String userFullName, userEmail, userImage, authorComment;

    public static FragmentCommentAdd newInstance(int postId, int parentId) {
        FragmentCommentAdd fragment = new FragmentCommentAdd();
        Bundle args = new Bundle();
        args.putInt(ARG_POST_ID, postId);
        args.putInt(ARG_PARENT_ID, parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_add, container, false);

        postId = getArguments().getInt(ARG_POST_ID);
        parentId = getArguments().getInt(ARG_PARENT_ID);

        TinyDB tinyDB = new TinyDB(getActivity());
        userFullName = tinyDB.getString("userFullName");
        userEmail = tinyDB.getString("userEmail");
        userImage = tinyDB.getString("userImage");

        commentAddEtCommentLayout = view.findViewById(R.id.commentAddEtCommentLayout);
        commentAddEtComment = view.findViewById(R.id.commentAddEtComment);
        commentAddBtPublish = view.findViewById(R.id.commentAddBtPublish);
        commentAddPb = view.findViewById(R.id.commentAddPb);

        commentAddBtPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so each Publish sends the text as it is now. The progress
                // bar shows only after the length check passes: "ok" (2 characters) is sent, while
                // "k" (1 character) gets the field error.
                authorComment = commentAddEtComment.getText().toString();
                // Same rule as ActivityCommentAdd: at least two characters
                if (authorComment.length() >= 2) {
                    commentAddPb.setVisibility(View.VISIBLE);
                    sendComment();
                } else {
                    commentAddEtCommentLayout.setError("Enter valid comment!");
                }
            }
        });
        return view;
    }

    private void sendComment() {
        Call<String> call;
        if (parentId == -1) {
            call = ApiUtils.getApiInterface().postAComment(userFullName, userEmail, authorComment, postId);
        } else {
            call = ApiUtils.getApiInterface().postAReply(userFullName, userEmail, authorComment, postId, parentId);
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a 2xx response counts as posted; anything else is read as an error body.
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), parentId == -1 ? "Your comment has been posted"
                            : "Your reply has been sent...", Toast.LENGTH_SHORT).show();

                    // The comment is built locally rather than read from the response. Its ids are
                    // the fixed AppConstant values, and its date is now in the device's default
                    // time zone, so 15:07:09 gives a string ending in T15:07:09.
                    CommentsAndReplies commentsAndReplies = new CommentsAndReplies(
                            AppConstant.COMMENT_ID,
                            AppConstant.COMMENT_PARENT_ID,
                            userFullName,
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime()),
                            new Content(authorComment),
                            new AuthorAvaterUrl(userImage)
                    );
                    ((OnCompleteListener) getActivity()).onComplete(true, commentsAndReplies);
                    // The progress bar isn't hidden here because the dialog closes.
                    dismiss();
                } else {
                    // WordPress explains a rejected comment in the "message" field of its error body
                    try {
                        // A body that isn't JSON, or has no "message" field, throws JSONException
                        // and falls back to the generic error text.
                        JSONObject jsonObj = new JSONObject(response.errorBody().string());
                        showError(jsonObj.getString("message"));
                    } catch (JSONException | IOException e) {
                        Log.d("logSendComment", "Error body - " + e.getLocalizedMessage());
                        showError(getString(R.string.toast_error));
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure or an unreadable response reaches here, and the user sees the
                // same generic error as for an unparsed error body.
                t.printStackTrace();
                showError(getString(R.string.toast_error));
            }
        });
    }

    /**
     * The dialog stays open so the comment can be sent again.
     */
    private void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        // Hiding the progress bar is the only reset, and the typed text stays in the field for
        // another try.
        commentAddPb.setVisibility(View.GONE);
        ((OnCompleteListener) getActivity()).onComplete(false, null);
    }
}
