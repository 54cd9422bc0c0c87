/*
 * Lists the top-level comments of one post and routes the user to the reply screen, the
 * add-comment dialog and a full-screen ad. onCreate takes the full comment list, the top-level
 * list and the post ID from the launching Intent, hands both lists to CommentsAdapter and wires
 * the clicks. A new top-level comment arrives through onComplete and is appended to the same list
 * the adapter shows. Success flags from the dialog, or from a request-code-0 result, become this
 * activity's RESULT_OK result for its own caller. An interstitial is loaded at creation and shown,
 * if ready, on back press.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.CommentsAdapter;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.fragment.FragmentCommentAdd;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActivityComment extends ActivityBase implements FragmentCommentAdd.OnCompleteListener {

    RecyclerView rvComments;
    /**
     * zeroParentComments is the list the adapter renders and grows when a comment is posted;
     * zeroParentCommentsReplica holds only the entries that came in the Intent, so clicks can tell
     * received comments from ones added here.
     */
    List<CommentsAndReplies> zeroParentComments, zeroParentCommentsReplica;
    CommentsAdapter commentsAdapter = null;
    List<CommentsAndReplies> commentList;
    Activity mActivity;
    int clickedPostId;

    LinearLayout commentAddBtNew;
    /**
     * Stays null until the load callback succeeds and is set back to null if loading fails;
     * showFullscreenAd checks for null before showing.
     */
    InterstitialAd myInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        mActivity = this;

        commentList = new ArrayList<>();
        zeroParentComments = new ArrayList<>();
        zeroParentCommentsReplica = new ArrayList<>();

        if (getIntent() != null) {
            // Both list extras must be present: a missing "zero_parent_comments" extra leaves the
            // list null and the addAll below throws.
            commentList = getIntent().getParcelableArrayListExtra("all_comment");
            zeroParentComments = getIntent().getParcelableArrayListExtra("zero_parent_comments");
            // The snapshot is taken before any comment is added, so later additions through
            // onComplete never appear in the replica.
            zeroParentCommentsReplica.addAll(zeroParentComments);
            clickedPostId = getIntent().getIntExtra("post_id", 0);
        }

        rvComments = findViewById(R.id.rvComments);
        commentAddBtNew = findViewById(R.id.commentAddBtNew);
        rvComments.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The casts hold because getParcelableArrayListExtra returns an ArrayList; adding to
        // zeroParentComments and then notifying the adapter is how a new comment reaches the view.
        commentsAdapter = new CommentsAdapter(
                getApplicationContext(), (ArrayList<CommentsAndReplies>) commentList,
                (ArrayList<CommentsAndReplies>) zeroParentComments);

        rvComments.setAdapter(commentsAdapter);


        commentAddBtNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                // The dialog is created for this post with -1 as its second argument, the value
                // ActivityCommentAdd treats as a new top-level comment rather than a reply; its
                // outcome comes back through onComplete.
                FragmentCommentAdd editNameDialogFragment = FragmentCommentAdd.newInstance(clickedPostId, -1);
                editNameDialogFragment.show(fm, "dialog_fragment");
            }
        });

        commentsAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                int id = v.getId();

                // Comment at the clicked position
                CommentsAndReplies clickedComment = zeroParentComments.get(position);
                boolean isParentId = false;

                //Compare oldList with newList
                for (CommentsAndReplies singlePost : zeroParentCommentsReplica) {
                    if (Objects.equals(clickedComment.getID(), singlePost.getID())) {
                        isParentId = true;
                        break;
                    }
                }

                // if it is a parent comment then open its details activity
                if (isParentId) {
                    // A tap on the row and a tap on the reply count both open ActivityCommentReply
                    // for the clicked comment with the full list; they differ only in the first
                    // boolean passed to invokeCommentDetails.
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

      // Loading starts after the UI is wired, so the screen is usable while the ad request runs.
      loadFullScreenAd();
    }

    private void loadFullScreenAd() {
        // No request is made when a subscription is active or ad units are disabled, which leaves
        // myInterstitialAd null and back press without an ad.
        if(!(HelperCode.isSubscriptionPlanActive(this))){
            if(HelperCode.isAdUnitsEnabled(this)){
                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(this, HelperCode.getAdUnitId(this, 2),
                        adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                myInterstitialAd = interstitialAd;
                                Log.d("logAdMobData","Inter Loaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                myInterstitialAd = null;
                                Log.d("logAdMobData","Inter Failed");
                            }
                        });
            }
        }
    }

    private void showFullscreenAd(){
        if(myInterstitialAd != null){
            // The ad shows only if a load has completed by the time the user goes back; nothing
            // loads a new one afterwards.
            myInterstitialAd.show(this);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button finishes directly, bypassing onBackPressed, so no ad is shown on
        // that path.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before super.onBackPressed finishes the activity.
        showFullscreenAd();
        super.onBackPressed();
    }

    @Override
    public void onComplete(Boolean isCommentSuccessful, CommentsAndReplies commentsAndReplies) {
        // On failure nothing is added, but a result carrying false is still set, replacing any
        // earlier true result from this screen.
        if (isCommentSuccessful) {
            zeroParentComments.add(commentsAndReplies);
            commentsAdapter.notifyDataSetChanged();
        }

        setCommentSuccessResult(isCommentSuccessful);
    }

    /**
     * Callers read this back with wasCommentSuccessful.
     */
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

        // Only request code 0 is handled; a false or missing flag leaves the current result
        // unchanged.
        if (requestCode == 0) {
            if (data == null)
                return;
            boolean isCommentSuccessful = ActivityCommentReply.wasCommentSuccessful(data);
            if (isCommentSuccessful) {
                setCommentSuccessResult(isCommentSuccessful);
            }
        }
    }

}
