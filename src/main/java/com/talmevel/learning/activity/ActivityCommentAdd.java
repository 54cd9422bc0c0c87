/*
 * Posts a new comment or a reply for one post and reports the outcome to the caller. onCreate
 * reads the post ID and comment ID from the Intent and wires the publish button; onPostResume
 * fills the author name, email and avatar from TinyDB, which the send methods then use. A tap
 * validates the text, locks the button, animates the progress bar, and picks sendComment when the
 * comment ID is -1 or sendReply otherwise. Every network callback ends in showReturnMessage, which
 * shows a toast, unlocks the button and sets the success flag as the activity result.
 */
package com.talmevel.learning.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talmevel.learning.R;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.posts.post.AuthorAvaterUrl;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.api.models.posts.post.Content;
import com.talmevel.learning.app.AppConstant;
import com.talmevel.learning.utility.TinyDB;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCommentAdd extends AppCompatActivity {

    TextInputLayout commentAddEtCommentLayout;
    ProgressBar commentAddPb;
    TextInputEditText commentAddEtComment;
    TextView commentAddBtPublish, profileEmail, profileFullName;
    TinyDB tinyDB;
    Activity mActivity;
    CircleImageView profileUserImage;
    /**
     * commentId is -1 for a new comment; any other value is the parent comment that a reply is
     * sent under.
     */
    int clickedPostId, commentId;
    String userID, userEmail, userFullName, userImage, authorComment;
    /**
     * Set true on the first successful post and never reset, so any later result from this screen
     * also reports true.
     */
    boolean commentSuccessful = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_add);

        tinyDB = new TinyDB(this);
        mActivity = this;
        clickedPostId = getIntent().getIntExtra("clicked_post_id", 0);
        // A missing "comment_id" extra defaults to 0, which is not -1, so the publish tap takes
        // the reply path with parent 0.
        commentId = getIntent().getIntExtra("comment_id", 0);

        profileEmail = findViewById(R.id.profileUserEmail);
        profileUserImage = findViewById(R.id.profileUserImage);
        profileFullName = findViewById(R.id.profileUserFullName);
        commentAddPb = findViewById(R.id.commentAddPb);
        commentAddEtComment = findViewById(R.id.commentAddEtComment);
        commentAddBtPublish = findViewById(R.id.commentAddBtPublish);
        commentAddEtCommentLayout = findViewById(R.id.commentAddEtCommentLayout);

        commentAddBtPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authorComment = commentAddEtComment.getText().toString();

                // The length test already covers the empty case, and the text is not trimmed: "a"
                // fails and sets the error on the layout, while "ok" or two spaces pass.
                if (!authorComment.isEmpty() && authorComment.length() >= 2) {

                    // Start Animation; the button waits for the answer, so one tap posts once
                    commentAddBtPublish.setEnabled(false);
                    commentAddPb.setVisibility(View.VISIBLE);
                    // The bar moves to 65 over 3.2 seconds while the request runs; a successful
                    // response then moves it to 100 in 200 ms.
                    ObjectAnimator.ofInt(commentAddPb, "progress", 65)
                            .setDuration(3200)
                            .start();

                    if (commentId == -1) {
                        sendComment(userFullName, userEmail, authorComment);
                    } else {
                        sendReply(userFullName, userEmail, authorComment);
                    }
                } else {
                    commentAddEtCommentLayout.setError("Enter valid reply!");
                }
            }
        });


    }

    private void sendReply(String userFullName, String userEmail, String authorComment) {
        // The reply call carries both the post ID and the parent comment ID; the String body of
        // the response is never read.
        Call<String> call = ApiUtils.getApiInterface().
                postAReply(userFullName, userEmail, authorComment, clickedPostId, commentId);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views are updated directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On an HTTP error status the reply path shows the error toast.
                if (response.isSuccessful()) {

                    ObjectAnimator.ofInt(commentAddPb, "progress", 100)
                            .setDuration(200)
                            .start();

                    commentSuccessful = true;
                    showReturnMessage("Your reply has been sent...");
                } else {
                    // Unlike sendComment, a non-2xx reply response does not read the error body;
                    // it always shows the generic error text.
                    showReturnMessage(mActivity.getString(R.string.toast_error));
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // onFailure covers transport errors such as no connection; the flag is left as it
                // was, so it is false unless an earlier post succeeded.
                t.printStackTrace();
                showReturnMessage(mActivity.getString(R.string.toast_error));
            }
        });
    }
    private void sendComment(String userFullName, String userEmail, String authorComment) {

        Log.d("logCommentData", "Name: " + userFullName + " - Email: "+userEmail + " - Comment: " + authorComment);

        Call<String> call = ApiUtils.getApiInterface().
                postAComment(userFullName, userEmail, authorComment, clickedPostId);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("logSendComment","Case A - " + response);
                // isSuccessful is true for HTTP status codes 200 to 299.
                if (response.isSuccessful()) {
                    Log.d("logSendComment", "Case B - Successful");
                    commentSuccessful = true;

                    ObjectAnimator.ofInt(commentAddPb, "progress", 100)
                            .setDuration(200)
                            .start();

                    commentSuccessful = true;
                    showReturnMessage("Your comment has been posted");
                }
                else {
                    try {
                        // The error body is expected to be a JSON object with a "message" field.
                        // Otherwise the error toast is shown.
                        JSONObject jsonObj = new JSONObject(response.errorBody().string());
                        // An error body such as {"message":"X"} shows X as the toast; a missing
                        // "message" key throws JSONException and falls to the catch.
                        Log.d("logSendComment", "Case C - "+jsonObj.getString("message"));
                        showReturnMessage(jsonObj.getString("message"));
                    } catch (JSONException | IOException e) {
                        Log.d("logSendComment", "Case D - "+e.getLocalizedMessage());
                        e.printStackTrace();
                        showReturnMessage(mActivity.getString(R.string.toast_error));
                    }

                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                t.printStackTrace();
                Log.d("logSendComment", "Case E - "+t.getLocalizedMessage());
                showReturnMessage(mActivity.getString(R.string.toast_error));
            }
        });
    }

    /**
     * Every path that reaches this sets RESULT_OK, including the network-failure path. The flag is
     * stored under "comment_success_status", read back with wasCommentSuccessful.
     */
    public void showReturnMessage(String returnMessage){
        // The button is re-enabled on every outcome, so the user can post again after a success as
        // well as after a failure.
        Toast.makeText(mActivity, returnMessage, Toast.LENGTH_SHORT).show();
        commentAddBtPublish.setEnabled(true);

        CommentsAndReplies commentsAndReplies = new CommentsAndReplies(
                AppConstant.COMMENT_ID,
                AppConstant.COMMENT_PARENT_ID,
                userFullName,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Calendar.getInstance().getTime()),
                new Content(authorComment),
                new AuthorAvaterUrl(userImage)
        );

        // The activity is not finished here; the caller receives this result once the user leaves,
        // and each call overwrites the result set before.
        Intent data = new Intent();
        data.putExtra("comment_success_status", commentSuccessful);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The profile is reloaded on every resume, so values stored by another screen show when
        // the user returns, and this runs before any publish tap can use them.
        getProfileInfo();
    }
    private void getProfileInfo() {
        userID = tinyDB.getString("userID");
        userEmail = tinyDB.getString("userEmail");
        userImage = tinyDB.getString("userImage");
        userFullName = tinyDB.getString("userFullName");
        profileFullName.setText(userFullName);
        profileEmail.setText(userEmail);

        // The placeholder icon shows while the stored image string loads.
        Glide.with(this)
                .load(userImage)
                .placeholder(R.drawable.ic_user)
                .into(profileUserImage);
    }
}
