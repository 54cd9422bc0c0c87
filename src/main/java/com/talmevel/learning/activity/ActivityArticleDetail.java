/*
 * Shows one article fetched by post id from the REST API, with its comments, bookmark, like, share
 * and text-to-speech actions. onCreate reads the intent extras, binds views and starts two
 * independent asynchronous chains: the post-details request, whose success starts the comments
 * request, and the Firestore view-count read, whose completion starts the like lookup. The fetched
 * PostDetails in `model` is shared state; the speaker, bookmark and share handlers do nothing
 * until it is set. Likes and views live in a Firestore document keyed by the post id, bookmarks go
 * to a local SQLite controller, and sponsor, banner and interstitial ads are skipped when a
 * subscription plan is active.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.CommentsAdapter;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.api.models.posts.post.PostDetails;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.data.sqlite.FavouriteDbController;
import com.talmevel.learning.discussion.activities.ActivityImageViewer;
import com.talmevel.learning.model.ModelBase;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.support.WebListener;
import com.talmevel.learning.utility.ActivityUtils;
import com.talmevel.learning.utility.AppUtils;
import com.talmevel.learning.utility.TinyDB;
import com.talmevel.learning.utility.TtsEngine;
import com.talmevel.learning.webengine.WebEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityArticleDetail extends ActivityBase {

    private Activity mActivity;
    private Context mContext;
    private TextView tvPostTitle;
    private TextView tvPostAuthor;
    private TextView tvPostDate;
    private ImageView imgPost;
    private ImageButton imgBtnSpeaker;
    private ImageButton imgBtnFav;
    private ImageButton imgBtnShare;
    private TextView tvPostMinsRead;
    /**
     * Defaults to 0 when the intent has no extras or no "post_id"; it is the id sent to the API
     * and, as a string, the Firestore document id.
     */
    private int clickedPostId;
    private WebView webView;
    private WebEngine webEngine;
    /**
     * Null until loadPostDetails gets a successful response, and set back to null in onDestroy.
     */
    private PostDetails model = null;
    private List<ModelBase> favouriteList;
    /**
     * commentList holds every fetched comment and reply, zeroParentComments only those with parent
     * 0. These list instances, together with onlyThreeComments, are handed to the adapter and to
     * other screens, so reloads clear and refill them in place rather than replacing them.
     */
    private List<CommentsAndReplies> commentList, zeroParentComments;
    /**
     * At most the first three entries of zeroParentComments, in the same order.
     */
    List<CommentsAndReplies> onlyThreeComments;
    private TtsEngine ttsEngine;
    /**
     * Title, a period and the body as plain text; set in the same callback as model and reused for
     * speech, the share excerpt and the read-time label.
     */
    private String ttsText;
    private FavouriteDbController favouriteDbController;
    private boolean isFavourite = false;
    /**
     * Page size sent with the comments request; starts at 5 and is enlarged until every comment
     * fits in one page, and stays enlarged for later reloads.
     */
    private int mPerPage = 5;
    ShimmerFrameLayout commentShimmer;
    LinearLayout postDetailCommentAdd;
    MaterialButton homeAnnouncementBtMore;
    private CommentsAdapter commentsAdapter = null;
    private RecyclerView rvComments;
    private boolean isTtsPlaying = false;
    LinearLayout postDetailCommentEmpty;
    /**
     * True between onResume and onPause; the delayed ad load and the interstitial display both
     * check it.
     */
    boolean isPageActive;
    /**
     * Together with fromAppLink, makes goToHome start a fresh home screen instead of just
     * finishing.
     */
    private boolean fromPush = false;
    private boolean fromAppLink = false;
    /**
     * Set only when an interstitial load succeeds and cleared on a failed load.
     */
    InterstitialAd myInterstitialAd;
    ShimmerFrameLayout articleDetailShimmer;

    TextView newsViewCount, postCategory, postLikeCount;
    /**
     * String form of clickedPostId, e.g. 42 becomes "42", or "0" when no id was passed.
     */
    String newsID;
    FirebaseFirestore firebaseFirestore;
    TinyDB tinyDB;
    SharedPreferences myPref;
    /**
     * Read from TinyDB under "userID"; names this user's document in the article's Likes
     * collection.
     */
    String stringUserID;
    ImageView newsLikeAdd;
    boolean isLiked;
    /**
     * Local copy of the article's contentLikes, changed by one on each like toggle so the label
     * updates without a new read.
     */
    int newsLikesTotal;
    /**
     * The decoded header image from Glide; the share action attaches it only when it is not null.
     */
    Bitmap myNewsImageBitmap;
    /**
     * True until the end of the first onPostResume, so the banner is added only once.
     */
    boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        mContext = getApplicationContext();

        favouriteList = new ArrayList<>();
        commentList = new ArrayList<>();
        zeroParentComments = new ArrayList<>();
        onlyThreeComments = new ArrayList<>();

        // Every extra is optional; missing keys leave the id at 0 and both source flags false.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Post Id of the clicked record
            clickedPostId = extras.getInt("post_id", 0);
            if (extras.containsKey("from_push")) {
                fromPush = extras.getBoolean("from_push");
            }
            if (extras.containsKey("from_app_link")) {
                fromAppLink = extras.getBoolean("from_app_link");
            }
        }
        // Built after the extras are read so it carries the passed id.
        newsID = "" + clickedPostId;

        // Must come before the findViewById calls below, which return null without an inflated
        // layout.
        setContentView(R.layout.activity_article_detail);
        firebaseFirestore = FirebaseFirestore.getInstance();
        tinyDB = new TinyDB(ActivityArticleDetail.this);
        myPref = getSharedPreferences("ActivitySettings", MODE_PRIVATE);
        // An absent "userID" goes straight into the Firestore paths used for likes.
        stringUserID = tinyDB.getString("userID");

        imgPost = findViewById(R.id.post_img);
        newsLikeAdd = findViewById(R.id.post_like_add);
        tvPostTitle = findViewById(R.id.title_text);
        tvPostAuthor = findViewById(R.id.post_author);
        tvPostDate = findViewById(R.id.date_text);
        imgBtnSpeaker = findViewById(R.id.imgBtnSpeaker);
        imgBtnFav = findViewById(R.id.imgBtnFavourite);
        imgBtnShare = findViewById(R.id.imgBtnShare);
        tvPostMinsRead = findViewById(R.id.post_mins_read);

        commentShimmer = findViewById(R.id.commentShimmer);
        postDetailCommentAdd = findViewById(R.id.postDetailCommentAdd);
        homeAnnouncementBtMore = findViewById(R.id.homeAnnouncementBtMore);
        postDetailCommentEmpty = findViewById(R.id.postDetailCommentEmpty);
        newsViewCount = findViewById(R.id.post_views);
        postCategory = findViewById(R.id.post_category);
        postLikeCount = findViewById(R.id.post_like_count);
        articleDetailShimmer = findViewById(R.id.articleDetailShimmer);

        // Sets the web view listener before any HTML is loaded, so the shimmer shows and hides
        // around the first load.
        initWebEngine();

        // rvComments must be bound before initFunctionality, which sets its adapter.
        rvComments = findViewById(R.id.rvComments);
        rvComments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Order matters: initFunctionality creates commentsAdapter, and initListener registers a
        // click listener on it, which would fail on a null adapter if the calls were swapped.
        initFunctionality();
        initListener();
        // Starts the Firestore chain; its completion calls checkForLikedOrNot, so the like state
        // loads after the view count.
        updateViewCount(newsID);

        loadSponsoredAd();
    }

    /**
     * Hides the sponsor container for subscribers; otherwise adds the sponsor view and, after its
     * first layout, hides the container again when the view turned out almost empty.
     */
    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        adSponsor.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);

        if (!HelperCode.isSubscriptionPlanActive(this)) {
            RelativeLayout mySponsorView = HelperCode.displaySponsorView(this, 0);
            adSponsor.addView(mySponsorView);

            mySponsorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the size check run only once, not on every
                    // later layout pass.
                    mySponsorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = mySponsorView.getMeasuredWidth();
                    int height = mySponsorView.getMeasuredHeight();
                    // Both sides must be under 30 px to hide it, e.g. 0x0 hides the container
                    // while 300x10 keeps it.
                    if (width < 30 && height < 30) {
                        adSponsor.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Called only from the first onPostResume. Builds a medium-rectangle AdView in code and hides
     * the container if the ad fails to load.
     */
    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.admobBanner);
        adContainer.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);
        // The subscription check is repeated so that a subscriber never gets an ad request, not
        // only a hidden container.
        if (!HelperCode.isSubscriptionPlanActive(this)) {
            if (HelperCode.isAdUnitsEnabled(this)) {
                AdView mAdView = new AdView(this);
                mAdView.setAdUnitId(HelperCode.getAdUnitId(this, 1));
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        adContainer.setVisibility(View.GONE);
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // The view is added right after loadAd is called, so it sits in the container
                // while the request is still running.
                adContainer.addView(mAdView);
            }
        }
    }

    /**
     * Wires the WebView wrapper so the article shimmer tracks page loading and a network error
     * switches to the empty view; title and progress updates are ignored.
     */
    public void initWebEngine() {
        webView = findViewById(R.id.web_view);
        webEngine = new WebEngine(webView, mActivity);
        webEngine.initWebView();
        webEngine.initListeners(new WebListener() {
            @Override
            public void onStart() {
                articleDetailShimmer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded() {
                articleDetailShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                showEmptyView();
            }

            @Override
            public void onPageTitle(String title) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Marks the post as a bookmark if any saved record has the same post id, creates the speech
     * engine and the comments adapter, then shows the loader and starts the details request.
     */
    private void initFunctionality() {
        // SQLite Database for bookmark functions
        favouriteDbController = new FavouriteDbController(mContext);
        // The full bookmark table is read once here; later toggles change only isFavourite and the
        // database, not this list.
        favouriteList.addAll(favouriteDbController.getAllData());

        // Linear scan that stops at the first match; isFavourite stays false for an empty table.
        for (int i = 0; i < favouriteList.size(); i++) {
            if (favouriteList.get(i).getPostId() == clickedPostId) {
                isFavourite = true;
                break;
            }
        }
        ttsEngine = new TtsEngine(mActivity);
        // The casts hold because onCreate created both lists as ArrayList.
        commentsAdapter = new CommentsAdapter(mActivity,
                (ArrayList<CommentsAndReplies>) commentList, (ArrayList<CommentsAndReplies>) onlyThreeComments);
        rvComments.setAdapter(commentsAdapter);
        showLoader();
        loadPostDetails();
    }

    /**
     * Chooses the bookmarked or plain icon from isFavourite; called after the details load and
     * after each toggle.
     */
    public void setFavImage() {
        if (isFavourite) {
            imgBtnFav.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_post_bookmarked));
        } else {
            imgBtnFav.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_post_bookmark));
        }
    }

    public void initListener() {

        // Taps before the details arrive are ignored because ttsText is still null then.
        imgBtnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model != null) {
                    toggleTtsPlay();
                }
            }
        });

        imgBtnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model != null) {
                    // The flag is flipped first, so the branch below acts on the new state: true
                    // means the user just added the bookmark.
                    isFavourite = !isFavourite;
                    if (isFavourite) { // Add to database
                        // Stays null when the post has no featured media or the first item has no
                        // media details, and the record is saved without an image.
                        String imgUrl = null;
                        if (model.getEmbedded().getWpFeaturedMedias().size() >= 1
                                && model.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null) {
                            imgUrl = model.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails()
                                    .getSizes().getFullSize().getSourceUrl();
                        }
                        // Stores id, image, rendered title, raw date and the first term's name,
                        // taken from the first term group.
                        favouriteDbController.insertData(model.getID(), imgUrl , model.getTitle().getRendered(),
                                model.getOldDate(), model.getEmbedded().getWpTerms().get(0).get(0).getName());

                        // The snackbar is anchored to the like button, which serves as the parent
                        // view for both messages.
                        Snackbar.make(newsLikeAdd, "You have bookmarked this article...", Snackbar.LENGTH_SHORT).show();
                    } else { // Remove from database
                        // Removal is keyed by clickedPostId, the id this screen was opened with.
                        favouriteDbController.deleteFav(clickedPostId);
                        Snackbar.make(newsLikeAdd, "Article removed from bookmark...", Snackbar.LENGTH_SHORT).show();
                    }
                    setFavImage();
                }
            }
        });

        imgBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model != null) {
                    // Builds a short excerpt from ttsText, which is already set whenever model is.
                    StringBuilder str_desc = new StringBuilder();
                    try {
                        // Splits on runs of whitespace. With 30 words the result is " w1 w2 … w25"
                        // with a leading space; with 10 words index 10 throws and the whole text
                        // is used instead.
                        String[] arrStr = ttsText.split("\\s+");

                        // first 25 words, each preceded by a space
                        for (int i = 0; i < 25; i++) {
                            str_desc.append(" ").append(arrStr[i]);
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // The text has fewer than 25 words
                        str_desc = new StringBuilder(ttsText);
                    }

                    String packageName = getPackageName();
                    // Title, blank line, excerpt, blank line, then a store link built from this
                    // app's package name.
                    StringBuilder shareText = new StringBuilder(tvPostTitle.getText().toString() + "\n\n"
                            + str_desc + "\n\n" + "Install App Now: " + "https://play.google.com/store/apps/details?id=" + packageName);
                    // One fixed file in the external cache directory, overwritten by each share
                    // that has an image.
                    File imagePath = new File(getExternalCacheDir(), "article_share.png");
                    if (myNewsImageBitmap != null){
                        imagePath = new File(getExternalCacheDir(), "article_share.png");
                        FileOutputStream fos = null;
                        try {
                            // If the file cannot be opened, fos stays null and nothing is written.
                            fos = new FileOutputStream(imagePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (fos != null) {
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            myNewsImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // adding this line because we are sharing image to many apps
                            imagePath.setReadable(true, false);
                        }

                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The image is attached only when a bitmap was loaded and the cache file
                    // exists.
                    if (myNewsImageBitmap != null && imagePath.exists()) {
                        Uri uri = Uri.fromFile(imagePath);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText.toString());
                    // The chooser lets the user pick the target app each time.
                    startActivity(Intent.createChooser(shareIntent, "Share Article via"));
                }
            }
        });

        // The position indexes zeroParentComments; onlyThreeComments is copied from that list's
        // head in the same order, so the first three positions name the same comment in both.
        commentsAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                int resID = view.getId();
                CommentsAndReplies content = zeroParentComments.get(position);

                // Tapping the row and tapping the reply count open the same reply screen and
                // differ only in the boolean passed after the comment, true for the reply count.
                if (resID == R.id.list_item) {
                    ActivityUtils.getInstance().invokeCommentDetails(mActivity, ActivityCommentReply.class,
                            (ArrayList<CommentsAndReplies>) commentList, clickedPostId, content, false, false);
                } else if (resID == R.id.reply_count) {
                    ActivityUtils.getInstance().invokeCommentDetails(mActivity, ActivityCommentReply.class,
                            (ArrayList<CommentsAndReplies>) commentList, clickedPostId, content, true, false);
                }
            }
        });

        // Hands the full comment and top-level lists to the comment list screen, not just the
        // three shown here.
        homeAnnouncementBtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // invoke comment list screen
                ActivityUtils.getInstance().invokeCommentList(mActivity, ActivityComment.class,
                        (ArrayList<CommentsAndReplies>) commentList, (ArrayList<CommentsAndReplies>) zeroParentComments, clickedPostId, false);
            }
        });

        postDetailCommentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a filled profile the user is sent to the profile editor instead of the
                // comment form.
                if (HelperCode.isProfileFilled(mActivity)) {
                    // Request code 123 is what onActivityResult matches to reload comments;
                    // comment_id -1 goes with it as the comment id extra.
                    startActivityForResult(new Intent(ActivityArticleDetail.this, ActivityCommentAdd.class)
                            .putExtra("clicked_post_id", clickedPostId)
                            .putExtra("comment_id", -1), 123);
                } else {
                    Toast.makeText(mActivity, "Please setup your profile to post comments!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ActivityArticleDetail.this, ActivityProfileEdit.class)
                            .putExtra("isContinue", true));
                }
            }
        });

        newsLikeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses newsID, the same Firestore key the view and like lookups use.
                addRemoveLike(newsID);
            }
        });

    }

    /**
     * Fetches the post asynchronously; on success it stores model, starts the comments request and
     * fills the title, category, image, author, date, body and read time; any failure shows the
     * empty view.
     */
    public void loadPostDetails() {
        ApiUtils.getApiInterface().getPostDetails(clickedPostId).enqueue(new Callback<PostDetails>() {
            @Override
            public void onResponse(Call<PostDetails> call, Response<PostDetails> response) {
                if (response.isSuccessful()) {
                    // Assigned before anything else in this callback so the button handlers can
                    // use it as soon as this callback returns.
                    model = response.body();

                    postDetailCommentAdd.setVisibility(View.VISIBLE);
                    rvComments.setVisibility(View.VISIBLE);

                    // Load the past comments
                    loadCommentsAndReplies(model.getLinks().getRepliesList().get(0).getHref());
                    setFavImage();
                    // Html.fromHtml turns entities and tags in the rendered title into plain
                    // styled text.
                    tvPostTitle.setText(Html.fromHtml(model.getTitle().getRendered()));

                    // The category chip stays hidden when the post has no term groups; otherwise
                    // it shows the first term of the first group.
                    if (model.getEmbedded().getWpTerms().size() >= 1) {
                        String catName = model.getEmbedded().getWpTerms().get(0).get(0).getName();
                        postCategory.setVisibility(View.VISIBLE);
                        postCategory.setText(catName);
                    }

                    String imgUrlWatermark = null;

                    // Each step of the featured-media chain is checked, so imgUrlWatermark stays
                    // null when any of them is missing.
                    if (model.getEmbedded().getWpFeaturedMedias().size() > 0 && model.getEmbedded().getWpFeaturedMedias()
                            .get(0).getMediaDetails() != null && model.getEmbedded().getWpFeaturedMedias().get(0)
                            .getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
                        imgUrlWatermark = model.getEmbedded().getWpFeaturedMedias()
                                .get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
                    }

                    if (imgUrlWatermark != null) {
                        String finalImgUrl = imgUrlWatermark;
                        // Loaded as a Bitmap so the same decoded image is shown and also kept for
                        // sharing; the application context ties the request to the app, not this
                        // activity.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imgUrlWatermark)
                                .placeholder(R.drawable.bg_placeholder_rec)
                                .error(R.drawable.bg_placeholder_rec)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Bitmap> target, boolean isFirstResource) {
                                        // A failed load clears the bitmap, so sharing falls back
                                        // to text only.
                                        myNewsImageBitmap = null;
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model,
                                                                   Target<Bitmap> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        myNewsImageBitmap = resource;
                                        // The full-screen viewer opens only after the image has
                                        // loaded, since the click listener is set here.
                                        imgPost.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                startActivity(new Intent(ActivityArticleDetail.this, ActivityImageViewer.class)
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                        .putExtra("isFromImage", true)
                                                        .putExtra("imageUrl", finalImgUrl)
                                                );
                                            }
                                        });
                                        // Returning false lets Glide still place the bitmap into
                                        // imgPost.
                                        return false;
                                    }
                                })
                                .into(imgPost);                    }

                    // Falls back to the app name when the post has no authors or the first author
                    // has no name.
                    String author = null;
                    if (model.getEmbedded().getAuthors().size() >= 1) {
                        author = model.getEmbedded().getAuthors().get(0).getName();
                    }
                    if (author == null) {
                        author = getString(R.string.app_name);
                    }
                    tvPostAuthor.setText(Html.fromHtml(author));

                    // When formatting returns null the date view keeps its layout text.
                    String formattedDate = AppUtils.getFormattedDate(model.getOldDate());
                    if (formattedDate != null) {
                        formattedDate = Html.fromHtml(formattedDate).toString();
                        tvPostDate.setText("Published On " + formattedDate);
                    }

                    // The raw rendered HTML goes to the WebView; the plain-text version built
                    // below goes to speech.
                    String content = response.body().getContent().getRendered();
                    // E.g. title "Hello" and body "<p>World</p>" give roughly "Hello.World" plus
                    // the line breaks that fromHtml adds for paragraphs.
                    ttsText = new StringBuilder(Html.fromHtml(model.getTitle().getRendered()))
                            .append(".")
                            .append(Html.fromHtml(model.getContent().getRendered())).toString();
                    // The CSS prefix removes body margins and limits images and iframes to the
                    // view's width so wide content does not scroll sideways.
                    String htmlBody = "<style>body{width:100%;margin:0;}img {max-width:100%;height:auto;} iframe{width:100%;}</style>" + content;

                    // load html content into WebView
                    webEngine.loadHtml(htmlBody);

                    // The label depends only on the character count of ttsText, including the
                    // title.
                    tvPostMinsRead.setText(getReadTime(ttsText));
                    tvPostMinsRead.setVisibility(View.VISIBLE);

                    postDetailCommentAdd.setVisibility(View.VISIBLE);
                } else {
                    // A non-2xx response also ends here, leaving model null so the action buttons
                    // stay inert.
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<PostDetails> call, Throwable t) {
                // Network failures hide the article shimmer explicitly before showing the empty
                // view.
                t.printStackTrace();
                articleDetailShimmer.setVisibility(View.GONE);
                showEmptyView();
            }
        });
    }

    /**
     * Requests comments with mPerPage as the page size and reads the WordPress paging headers. If
     * the server reports more than one page, it enlarges the page size and requests again, so the
     * lists are filled only from a single response that holds everything.
     */
    public void loadCommentsAndReplies(final String commentsAndRepliesLink) {
        ApiUtils.getApiInterface().getCommentsAndReplies(commentsAndRepliesLink, mPerPage)
                .enqueue(new Callback<List<CommentsAndReplies>>() {
                    @Override
                    public void onResponse(Call<List<CommentsAndReplies>> call, Response<List<CommentsAndReplies>> response) {
                        if (response.isSuccessful()) {
                            // The x-wp-total and x-wp-totalpages headers give the total count and
                            // page count.
                            int totalPosts = Integer.parseInt(response.headers().get("x-wp-total"));
                            int totalPages = Integer.parseInt(response.headers().get("x-wp-totalpages"));
                            if (totalPages > 1) {
                                // E.g. 12 comments at 5 per page give 3 pages, so mPerPage becomes
                                // 15 and the retry returns all 12 in one page.
                                mPerPage = mPerPage * totalPages;
                                loadCommentsAndReplies(commentsAndRepliesLink);
                            }
                            else {
                                // Clears in place because the adapter and other screens hold these
                                // same list objects; a repeated load would otherwise add
                                // duplicates.
                                if (!commentList.isEmpty() || !zeroParentComments.isEmpty() || !onlyThreeComments.isEmpty()) {
                                    commentList.clear();
                                    zeroParentComments.clear();
                                    onlyThreeComments.clear();
                                }
                                commentList.addAll(response.body());
                                if(commentList.size()>0){
                                    postDetailCommentEmpty.setVisibility(View.GONE);
                                    for (CommentsAndReplies commentsAndReplies : commentList) {
                                        // Parent 0 marks a top-level comment; replies carry their
                                        // parent's id and stay only in commentList.
                                        if (commentsAndReplies.getParent() == 0) {
                                            zeroParentComments.add(commentsAndReplies);
                                        }
                                    }
                                    // Copies the first three top-level comments, or all of them
                                    // when there are fewer, e.g. 2 top-level comments give 2.
                                    if(zeroParentComments.size()>=3){
                                        for (int i = 0;i<3;i++ ){
                                            onlyThreeComments.add(zeroParentComments.get(i));
                                        }
                                    }else {
                                        onlyThreeComments.addAll(zeroParentComments);
                                    }
                                    commentsAdapter.notifyDataSetChanged();
                                    // The count includes replies, e.g. 2 comments with 3 replies
                                    // show "View More (5)".
                                    homeAnnouncementBtMore.setText("View More ("+commentList.size()+")");
                                    commentShimmer.setVisibility(View.GONE);
                                    // The adapter can be empty even when commentList is not, e.g.
                                    // when every fetched item is a reply.
                                    if(commentsAdapter.getItemCount()>0){
                                        postDetailCommentEmpty.setVisibility(View.GONE);
                                    }else{
                                        postDetailCommentEmpty.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    commentShimmer.setVisibility(View.GONE);
                                    postDetailCommentEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CommentsAndReplies>> call, Throwable t) {
                        // A failed comments request switches the whole screen to the empty view.
                        showEmptyView();
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Starting speaks the current ttsText from the engine; stopping releases the engine. The icon
     * then follows the new flag.
     */
    private void toggleTtsPlay() {
        if (isTtsPlaying) {
            ttsEngine.releaseEngine();
            isTtsPlaying = false;
        } else {
            ttsEngine.startEngine(ttsText);
            isTtsPlaying = true;
        }
        toggleTtsView();
    }

    /**
     * The voice-off icon is shown while speech is playing, as the control to stop it.
     */
    private void toggleTtsView() {
        if (isTtsPlaying) {
            imgBtnSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_voice_off));
        } else {
            imgBtnSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_voice_on));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button leaves the screen through goToHome, like the back key.
        if (id == android.R.id.home) {
            goToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always goes through goToHome so the interstitial and the push or app-link handling
        // apply.
        goToHome();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Speech is stopped whenever the screen is no longer visible; isTtsPlaying is corrected in
        // onResume.
        ttsEngine.releaseEngine();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPageActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ttsEngine.releaseEngine();
        // Clearing model makes the guarded handlers inert if a late callback reaches them.
        model = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPageActive = true;
        // onStop already released the engine, so on return the flag and icon are reset to the
        // not-playing state.
        if (isTtsPlaying) {
            isTtsPlaying = false;
            imgBtnSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_voice_on));
        }
    }

    /**
     * Reloads comments when the add-comment form (request 123) or a screen started with request
     * code 0 reports a successful comment; any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 123) {
            boolean commentSuccessful = ActivityComment.wasCommentSuccessful(data);
            if (commentSuccessful) {
                // Load the past comments && replies
                loadCommentsAndReplies(model.getLinks().getRepliesList().get(0).getHref());
            }
        } else if (requestCode == 0) {
            // Only the request-code-0 branch returns early when no data intent came back.
            if (data == null) {
                return;
            }
            if (ActivityComment.wasCommentSuccessful(data)) {
                // Load the past comments && replies
                loadCommentsAndReplies(model.getLinks().getRepliesList().get(0).getHref());
            }
        }
    }

    /**
     * After a push or app link there is no earlier screen to return to, so a new home screen is
     * started as the root of a fresh task; both paths then try the interstitial and finish.
     */
    private void goToHome() {
        if (fromPush || fromAppLink) {
            Intent intent = new Intent(this, ActivityHome.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            showFullscreenAd();
            finish();
        } else {
            showFullscreenAd();
            finish();
        }
    }

    /**
     * Maps the character count to a fixed label with upper bounds inclusive, e.g. 650 characters
     * give "2 Mins Read", 1100 give "3 Mins Read" and 5001 give "20+ Mins Read".
     */
    private String getReadTime(String stringNewsDesc) {
        String timeString = "";

        if (stringNewsDesc.length() <= 200) {
            timeString = "15 Secs Read";
        } else if (stringNewsDesc.length() <= 300) {
            timeString = "30 Secs Read";
        } else if (stringNewsDesc.length() <= 400) {
            timeString = "1 Min Read";
        } else if (stringNewsDesc.length() <= 700) {
            timeString = "2 Mins Read";
        } else if (stringNewsDesc.length() <= 1100) {
            timeString = "3 Mins Read";
        } else if (stringNewsDesc.length() <= 1800) {
            timeString = "5 Mins Read";
        } else if (stringNewsDesc.length() <= 2400) {
            timeString = "7 Mins Read";
        } else if (stringNewsDesc.length() <= 3000) {
            timeString = "9 Mins Read";
        } else if (stringNewsDesc.length() <= 3650) {
            timeString = "10 Mins Read";
        } else if (stringNewsDesc.length() <= 4150) {
            timeString = "11 Mins Read";
        } else if (stringNewsDesc.length() <= 4750) {
            timeString = "13 Mins Read";
        } else if (stringNewsDesc.length() <= 5000) {
            timeString = "16 Mins Read";
        } else {
            timeString = "20+ Mins Read";
        }

        return timeString;
    }

    /**
     * Reads the article's like count from Firestore and shows it; when the article document
     * exists, it then reads this user's document under Likes to set isLiked and the like icon. A
     * missing document or failed read shows 0.
     */
    private void checkForLikedOrNot(String newsID) {
        firebaseFirestore.collection("WordPress").document("Data").
                collection("Article").document(newsID).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                // Prefixing "" turns the stored value, a number or null, into a
                                // string before parsing.
                                String stringCurrentNewsLikes = "" + task.getResult().get("contentLikes");
                                if (!stringCurrentNewsLikes.isEmpty() && stringCurrentNewsLikes.length() > 0) {
                                    newsLikesTotal = Integer.parseInt(stringCurrentNewsLikes);
                                    postLikeCount.setText(stringCurrentNewsLikes);
                                } else {
                                    newsLikesTotal = 0;
                                    postLikeCount.setText("" + newsLikesTotal);
                                }
                                postLikeCount.setVisibility(View.VISIBLE);
                                // The nested read runs only when the article document exists, so
                                // for a new article the icon stays at its layout default.
                                firebaseFirestore.collection("WordPress").document("Data").
                                        collection("Article").document(newsID).collection("Likes")
                                        .document(stringUserID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            if (task.getResult().exists()) {
                                                isLiked = true;
                                                newsLikeAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_liked));
                                            } else {
                                                isLiked = false;
                                                newsLikeAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like));
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Shown as 0 without creating the document; updateViewCount
                                // creates it when it was missing.
                                newsLikesTotal = 0;
                                postLikeCount.setText("" + newsLikesTotal);
                                postLikeCount.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Error
                            newsLikesTotal = 0;
                            postLikeCount.setText("" + newsLikesTotal);
                            postLikeCount.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Reads this user's like document: if it is absent the like is added, the local count goes up
     * and the document is written; if present it is deleted and the count goes down, not below
     * zero. The shared counter is then changed by one on the server.
     */
    private void addRemoveLike(String newsID) {
        firebaseFirestore.collection("WordPress").document("Data").
                collection("Article").document(newsID).collection("Likes")
                .document(stringUserID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (!task.getResult().exists()) {
                        // The local count is changed before the write finishes, so the label
                        // updates at once.
                        newsLikesTotal++;
                        Map<String, Object> mapNews = new HashMap<>();
                        mapNews.put("liked", true);
                        firebaseFirestore.collection("WordPress").document("Data").
                                collection("Article").document(newsID).collection("Likes").document(stringUserID).set(mapNews);
                        newsLikeAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_liked));
                        postLikeCount.setText("" + newsLikesTotal);
                        Snackbar.make(newsLikeAdd, "You have liked this article...", Snackbar.LENGTH_SHORT).show();
                    } else {
                        newsLikesTotal--;
                        // Clamping keeps the label at 0 even if the loaded count was already 0,
                        // e.g. 0 - 1 shows 0.
                        if (newsLikesTotal < 0) {
                            newsLikesTotal = 0;
                        }
                        firebaseFirestore.collection("WordPress").document("Data").
                                collection("Article").document(newsID).collection("Likes")
                                .document(stringUserID).delete();
                        newsLikeAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like));
                        Snackbar.make(newsLikeAdd, "Your like has been removed...", Snackbar.LENGTH_SHORT).show();
                        postLikeCount.setText("" + newsLikesTotal);
                    }

                    // FieldValue.increment is applied atomically on the server, so likes from
                    // several devices add up; update needs the article document, which
                    // updateViewCount creates with contentLikes 0.
                    firebaseFirestore.collection("WordPress").document("Data").
                            collection("Article").document(newsID).update("contentLikes",
                            FieldValue.increment(task.getResult().exists() ? -1 : 1));
                }
            }
        });
        // This runs right after the read is started, before its result arrives, and picks the icon
        // from isLiked, which only checkForLikedOrNot sets; the completion handler above then sets
        // the icon again.
        if (isLiked) {
            newsLikeAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like));
        } else {
            newsLikeAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_liked));
        }
    }

    /**
     * Shows the article's view count and increments it at most once per device per article,
     * tracked by the TinyDB flag "Article_views_<id>". A missing document is created with 1 view
     * and 0 likes. All outcomes end by loading the like state.
     */
    private void updateViewCount(String stringNewsID) {
        firebaseFirestore.collection("WordPress").document("Data").
                collection("Article").document(stringNewsID).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                String stringCurrentNewsViews = "" + task.getResult().get("contentViews");
                                // The shown number is the value read before this visit's
                                // increment, e.g. a stored 10 shows "10 Views" while the server
                                // moves to 11.
                                newsViewCount.setText(stringCurrentNewsViews + " Views");
                                newsViewCount.setVisibility(View.VISIBLE);
                                // The flag is set only after the server confirms the write, so a
                                // failed increment is retried on the next visit.
                                if (!tinyDB.getBoolean("Article_views_" + stringNewsID)) {
                                    firebaseFirestore.collection("WordPress").document("Data").
                                            collection("Article").document(stringNewsID).update("contentViews", FieldValue.increment(1)).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            tinyDB.putBoolean("Article_views_" + stringNewsID, true);
                                        }
                                    });
                                }
                            } else {
                                // The label assumes this visit is the first view of a new article.
                                newsViewCount.setText("1 Views");
                                newsViewCount.setVisibility(View.VISIBLE);
                                Map<String, Object> mapNews = new HashMap<>();
                                mapNews.put("contentViews", 1);
                                mapNews.put("contentLikes", 0);

                                // The document is created only when this device has not counted
                                // the article yet; otherwise it is left missing.
                                if (!tinyDB.getBoolean("Article_views_" + stringNewsID)) {
                                    firebaseFirestore.collection("WordPress").document("Data").
                                            collection("Article").document(stringNewsID).set(mapNews).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            tinyDB.putBoolean("Article_views_" + stringNewsID, true);
                                        }
                                    });
                                }
                            }
                        } else {
                            //ERROR
                            newsViewCount.setText("1 Views");
                            newsViewCount.setVisibility(View.VISIBLE);
                        }
                        // Called from every branch, so the like lookup starts after the view-count
                        // read whether or not it succeeded.
                        checkForLikedOrNot(newsID);
                    }
                });
    }

    /**
     * Adds the banner once and advances a per-screen resume counter in TinyDB on every resume;
     * only the first resume can schedule the interstitial load.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isFirstResume) {
            loadAdBanner();
        }

        // The Full Screen Ad is loaded on every fifth visit, when the previous count % 5 == 2
        int startValue = tinyDB.getInt("canDisplayFullScreenAd_ActivityArticleDetail");

        // The counter advances on every resume, including returns from other screens, e.g. stored
        // values 2, 7 and 12 are the 3rd, 8th and 13th recorded resumes.
        tinyDB.putInt("canDisplayFullScreenAd_ActivityArticleDetail", startValue + 1);
        if (isFirstResume && startValue % 5 == 2) {
            // The load runs after 2800 ms and only if the screen is still in the foreground then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPageActive) {
                        isFirstResume = false;
                        loadFullScreenAd();
                    }
                }
            }, 2800);
        }
        // The banner is added once; later resumes keep it.
        isFirstResume = false;
    }

    /**
     * Only loads and stores the interstitial; showing it is left to showFullscreenAd when the
     * screen is closed, so an ad still loading at that point is not shown.
     */
    private void loadFullScreenAd() {
        if (!HelperCode.isSubscriptionPlanActive(this)) {
            if (HelperCode.isAdUnitsEnabled(this) ) {
                InterstitialAd.load(this, HelperCode.getAdUnitId(this, 2),
                        new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                myInterstitialAd = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                myInterstitialAd = null;
                            }
                        });
            }
        }
    }

    /**
     * Shows the stored interstitial only while the screen is active; goToHome calls finish right
     * after this.
     */
    private void showFullscreenAd() {
        if (isPageActive && myInterstitialAd != null) {
            myInterstitialAd.show(this);
        }
    }
}
