/*
 * Shows one comment with its direct replies, and lets the user reply to it or drill into a reply.
 * onCreate reads the full comment list, the clicked comment, the post ID and a flag from the
 * Intent, then runs the setup methods in a fixed order: details and reply filtering, the adapter,
 * the optional write screen, then listeners. Replies are the entries whose parent equals the
 * clicked comment's ID, and tapping one opens another instance of this activity for that reply.
 * Posting goes through ActivityCommentAdd with request code 0, and a true success flag is passed
 * on as this screen's result.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.CommentsAdapter;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.fragment.FragmentCommentAdd;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;
import com.talmevel.learning.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommentReply extends ActivityBase implements FragmentCommentAdd.OnCompleteListener {

    /**
     * commentList is every comment of the post and is passed on unchanged to nested screens;
     * commentsOfLatestParent holds the replies on display, and its replica fixes the set received
     * at start so that added replies can be told apart.
     */
    List<CommentsAndReplies> commentList, commentsOfLatestParentReplica;
    List<CommentsAndReplies> commentsOfLatestParent;
    CommentsAndReplies clickedComment;
    int clickedPostId;
    Activity mActivity;
    Context mContext;
    RecyclerView rvComments;
    /**
     * When true, the write screen opens as soon as the activity is created, without a tap on the
     * add control.
     */
    boolean shouldDialogOpen = false;
    CommentsAdapter commentsAdapter = null;

    // Clicked Comment
    ImageView commentAuthorImage;
    TextView commentAuthorName, commentDate, commentDetail;
    MaterialButton commentReplyCount;

    // Add Comment
    LinearLayout addReplyToComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getApplicationContext();
        commentList = new ArrayList<>(); // All comments
        commentsOfLatestParent = new ArrayList<>(); // Comments of latest parent
        commentsOfLatestParentReplica = new ArrayList<>();
        // The "all_comment" and "clicked_comment" extras are required: the setup methods called
        // below dereference both without checks.
        if (getIntent() != null) {
            commentList = getIntent().getParcelableArrayListExtra("all_comment");
            clickedComment = getIntent().getParcelableExtra("clicked_comment");
            clickedPostId = getIntent().getIntExtra("post_id", 0);
            shouldDialogOpen = getIntent().getBooleanExtra("should_dialog_open", false);
        }
        // The layout is set after the extras are read but before any findViewById call, which
        // depends on it.
        setContentView(R.layout.activity_comment_reply);
        addReplyToComment = findViewById(R.id.commentReplyAdd);
        commentReplyCount = findViewById(R.id.commentReplyCount);
        commentAuthorImage = findViewById(R.id.comnt_author_img);
        commentAuthorName = findViewById(R.id.comnt_author_name);
        commentDate = findViewById(R.id.comnt_date);
        commentDetail = findViewById(R.id.comnt_details);
        rvComments = findViewById(R.id.rvComments);
        rvComments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Order matters: replies must be filtered before setRepliesRecyclerView hands the list to
        // the adapter, and initListener needs the adapter that method creates.
        setCommentDetailsAndGetReplies();
        setRepliesRecyclerView();
        if (shouldDialogOpen) {
            openWriteCommentDialog();
        }
        initListener();
    }

    public void setCommentDetailsAndGetReplies() {
        // Set clicked comment details to UI
        String imageUrl = null;

        // getAuthorAvaterUrl must return an object; only its source URL may be null, in which case
        // the image view keeps its layout default.
        if (clickedComment.getAuthorAvaterUrl().getSourceUrl() != null) {
            imageUrl = clickedComment.getAuthorAvaterUrl().getSourceUrl();
        }

        if (imageUrl != null) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(commentAuthorImage);
        }
        commentAuthorName.setText(Html.fromHtml(clickedComment.getAuthorName()));
        // No date line is set when getFormattedDate returns null.
        String comDate = AppUtils.getFormattedDate(clickedComment.getOldDate());
        if (comDate != null) {
            commentDate.setText("Replied on " + Html.fromHtml(comDate));
        }
        // The rendered HTML is trimmed, converted to plain text and trimmed again, so
        // "<p>Hi</p>\n" shows as "Hi" without the trailing paragraph break.
        commentDetail.setText(Html.fromHtml(clickedComment.getContent().getRendered().trim()).toString().trim());

        // Iterate, find parent id and add to new list
        int totalReplies = 0;
        // Only direct children are collected: with clicked ID 7, three comments with parent 7 and
        // one with parent 12, the list holds three and the button reads "3 Replies". The count is
        // not updated when replies are added later.
        for (CommentsAndReplies comment : commentList) {
            if (clickedComment.getID().equals(comment.getParent())) {
                totalReplies++;
                commentsOfLatestParent.add(comment);
            }
        }
        // The snapshot is taken after filtering, so replies added through onComplete are never in
        // it.
        commentsOfLatestParentReplica.addAll(commentsOfLatestParent);
        commentReplyCount.setText(totalReplies + " Replies");

    }

    public void setRepliesRecyclerView() {
        // Adding to commentsOfLatestParent and notifying the adapter is how a new reply appears.
        commentsAdapter = new CommentsAdapter(
                getApplicationContext(), (ArrayList<CommentsAndReplies>) commentList,
                (ArrayList<CommentsAndReplies>) commentsOfLatestParent);

        rvComments.setAdapter(commentsAdapter);
    }

    public void initListener() {
        addReplyToComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWriteCommentDialog();
            }
        });

        commentsAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                int id = v.getId();
                // Comment at the clicked position
                CommentsAndReplies clickedComment = commentsOfLatestParent.get(position);
                boolean isParentId = false;
                //Compare oldList with newList
                for (CommentsAndReplies singlePost : commentsOfLatestParentReplica) {
                    // A reply added in this session has no match in the replica, so tapping it
                    // does nothing.
                    if (clickedComment.getID().equals(singlePost.getID())) {
                        isParentId = true;
                        break;
                    }
                }
                // if it is a parent comment then open its details activity
                if (isParentId) {
                    // A tap on a reply opens a new ActivityCommentReply with that reply as the
                    // clicked comment, which then lists its own replies from the same full list;
                    // row and reply-count taps differ only in the first boolean passed.
                    if (id == R.id.list_item) {
                        ActivityUtils.getInstance().invokeCommentDetails(mActivity,
                                ActivityCommentReply.class,
                                (ArrayList<CommentsAndReplies>) commentList,
                                clickedPostId,
                                clickedComment,
                                false,
                                false);

                    } else if (id == R.id.reply_count) {
                        ActivityUtils.getInstance().invokeCommentDetails(mActivity,
                                ActivityCommentReply.class,
                                (ArrayList<CommentsAndReplies>) commentList,
                                clickedPostId,
                                clickedComment,
                                true,
                                false);
                    }
                }
            }
        });
    }

    /**
     * intValue() throws if the clicked comment's ID is null. The result comes back with request
     * code 0, like the results of the other comment screens.
     */
    public void openWriteCommentDialog(){
        // The comment ID sent as "comment_id" makes ActivityCommentAdd post a reply under this
        // comment, since that screen takes the new-comment path only for -1.
        Intent intent = new Intent(this, ActivityCommentAdd.class)
                .putExtra("clicked_post_id", clickedPostId)
                .putExtra("comment_id", clickedComment.getID().intValue());
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called without super.onBackPressed; any result already set still reaches the
        // caller.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onComplete(Boolean isCommentSuccessful, CommentsAndReplies commentsAndReplies) {
        // On failure nothing changes, the current result included, unlike ActivityComment, which
        // records false.
        if (isCommentSuccessful) {
            commentsOfLatestParent.add(commentsAndReplies);
            commentsAdapter.notifyDataSetChanged();
            addReplyToComment.setVisibility(View.VISIBLE);
            setCommentSuccessResult(isCommentSuccessful);
        }
    }

    private void setCommentSuccessResult(boolean isCommentSuccessful) {
        Intent data = new Intent();
        data.putExtra(KEY_WAS_COMMENT_SUCCESSFUL, isCommentSuccessful);
        setResult(Activity.RESULT_OK, data);
    }
    private static final String KEY_WAS_COMMENT_SUCCESSFUL = "comment_success_status";
    public static boolean wasCommentSuccessful(Intent data) {
        return data.getBooleanExtra(KEY_WAS_COMMENT_SUCCESSFUL, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 0 is the one openWriteCommentDialog uses. Only the flag is read; the new
        // reply is not added to the list here.
        if (requestCode == 0) {
            if (data == null)
                return;
            boolean isCommentSuccessful = wasCommentSuccessful(data);
            // A false flag leaves any earlier true result in place.
            if (isCommentSuccessful) {
                setCommentSuccessResult(isCommentSuccessful);
            }
        }
    }

}
