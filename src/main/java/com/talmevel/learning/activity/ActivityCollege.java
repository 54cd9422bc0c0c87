/*
 * Shows colleges from the Firestore "College" collection in a two-column grid, newest first by
 * "timestamp", and loads them one page of loadLimit documents at a time. A page is fetched when
 * the user scrolls the NestedScrollView to its end. A search replaces listQuery with one filtered
 * on "listTag" and reloads the list from the start. Paging depends on three fields that work
 * together: listQuery, the documentSnapshot cursor and the canLoadAgain gate. The visible data
 * lives in modelCollege, which is shared with the adapter. Around the list the screen adds a
 * sponsor view, a banner once a non-empty list arrives, and a full-screen ad that may be loaded on
 * resume and shown on back press.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterCollege;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.model.ModelCollege;
import com.talmevel.learning.utility.TinyDB;

import java.util.ArrayList;

public class ActivityCollege extends AppCompatActivity {

    /**
     * isFirstResume stays true until the delayed full-screen load actually runs. isPageActive is
     * true between onResume and onPause, and that delayed task reads it.
     */
    boolean isFirstResume = true, isPageActive;
    RecyclerView collegeRv;
    /**
     * The adapter receives this same list instance, so it is cleared and appended in place and
     * each change is announced with notifyDataSetChanged. Assigning a new list here would leave
     * the adapter showing the old one.
     */
    ArrayList<ModelCollege> modelCollege;
    AdapterCollege adapterCollege;
    View collegeEmpty;
    ShimmerFrameLayout collegeShimmer;
    NestedScrollView collegeNested;
    FirebaseFirestore firebaseFirestore;
    /**
     * Holds the query for the current mode, either the newest colleges or a search.
     * loadMoreCollegeList pages from it, so after a search the later pages continue the search
     * results.
     */
    Query listQuery;
    /**
     * A result of exactly this size is taken to mean more may follow. For example, 16 documents
     * open paging and 9 documents end it.
     */
    int loadLimit = 16;
    /**
     * Gates paging so repeated scroll events at the bottom start only one request. It is cleared
     * before every request and set again only when a full page arrives or a next page fails.
     */
    boolean canLoadAgain = false;
    /**
     * The last document of the most recent full page, used as the startAfter cursor. It is
     * replaced only when a full page arrives.
     */
    DocumentSnapshot documentSnapshot;

    EditText collegeSearchEt;
    ImageView collegeSearchBt;
    String searchTerm;
    InterstitialAd myInterstitialAd;
    TinyDB tinyDB;

    /**
     * The list exists before onCreate, so the adapter never receives null.
     */
    public ActivityCollege() {
        modelCollege = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college);

        firebaseFirestore = FirebaseFirestore.getInstance();
        tinyDB = new TinyDB(this);

        collegeRv = findViewById(R.id.collegeRv);
        collegeEmpty = findViewById(R.id.collegeEmpty);
        collegeNested = findViewById(R.id.collegeNested);
        collegeShimmer = findViewById(R.id.collegeShimmer);
        collegeSearchEt = findViewById(R.id.collegeSearchEt);
        collegeSearchBt = findViewById(R.id.collegeSearchBt);


        adapterCollege = new AdapterCollege(ActivityCollege.this, modelCollege);
        collegeRv.setHasFixedSize(true);
        // Nested scrolling is turned off because the outer NestedScrollView does the scrolling.
        // This is why paging is driven by that view's scroll listener and not by the RecyclerView.
        collegeRv.setNestedScrollingEnabled(false);
        collegeRv.setLayoutManager(new GridLayoutManager(ActivityCollege.this, 2));
        collegeRv.setAdapter(adapterCollege);

        // The keyboard's search action is routed to the button's click handler, so both paths
        // share the same empty-term check.
        collegeSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    collegeSearchBt.callOnClick();
                    return true;
                }
                return false;
            }
        });

        collegeSearchBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperCode.hideDeviceKeyboard(ActivityCollege.this);
                // The term is used as typed, without trimming. whereArrayContains matches only
                // array elements exactly equal to it, so "delhi" does not match a tag "Delhi".
                searchTerm = collegeSearchEt.getText().toString();

                if (searchTerm.isEmpty()) {
                    collegeSearchEt.setError("Enter valid search term!");
                } else {
                    canLoadAgain = false;
                    // The search keeps the newest-first ordering and the page size, and adds the
                    // tag filter.
                    listQuery = firebaseFirestore.collection("College").orderBy("timestamp", Query.Direction.DESCENDING).whereArrayContains("listTag", searchTerm).limit(loadLimit);
                    loadFirstCollegeList();
                }
            }
        });


        collegeNested.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The scroll view's last child is its content. diff is how far that content's
                // bottom lies below the visible bottom. For example, a bottom of 2400, a height of
                // 1800 and a scrollY of 600 give 0, which means the end is reached.
                View view = collegeNested.getChildAt(collegeNested.getChildCount() - 1);
                int diff = (view.getBottom() - (collegeNested.getHeight() + collegeNested.getScrollY()));

                // Only an exact 0 starts a page. canLoadAgain stops the many scroll events at the
                // bottom from starting more requests while one is in flight.
                if (diff == 0) {
                    if (canLoadAgain) {
                        loadMoreCollegeList();
                    }
                }
            }
        });

        // Fetch the newest colleges
        listQuery = firebaseFirestore.collection("College").orderBy("timestamp", Query.Direction.DESCENDING).limit(loadLimit);
        // The first load uses the unfiltered newest-first query.
        loadFirstCollegeList();


        loadSponsoredAd();
    }

    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        // When a subscription plan is active, the container is hidden and no sponsor view is
        // built.
        adSponsor.setVisibility(HelperCode.isSubscriptionPlanActive(ActivityCollege.this)?View.GONE:View.VISIBLE);
        if(!HelperCode.isSubscriptionPlanActive(ActivityCollege.this)){
            final RelativeLayout mySponsorView = HelperCode.displaySponsorView(ActivityCollege.this,3);
            adSponsor.addView(mySponsorView);

            mySponsorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the size check runs on the first
                    // layout only.
                    mySponsorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = mySponsorView.getMeasuredWidth();
                    int height = mySponsorView.getMeasuredHeight();

                    // Both sides must be under 30 px for the container to hide. A 0x0 view hides
                    // it, but a 300x20 view does not.
                    if(width<30 && height<30){
                        adSponsor.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // Show Initial List of Colleges
    private void loadFirstCollegeList() {
        canLoadAgain = false;
        listQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    // The list is cleared only on success, so a new search replaces the old
                    // results. A failed request leaves the previous list, hides the shimmer and
                    // tells the user.
                    modelCollege.clear();
                    // Only ADDED changes become entries. withId attaches the Firestore document
                    // id, and the model it returns is what is stored.
                    for (DocumentChange doc : task.getResult().getDocumentChanges()) {
                        String docId = doc.getDocument().getId();

                        if (doc.getType() == DocumentChange.Type.ADDED) {

                            ModelCollege collegeModel = doc.getDocument().toObject(ModelCollege.class).withId(docId);
                            modelCollege.add(collegeModel);
                        }
                    }

                    // Used for Query Ordering
                    if ((task.getResult().size()) == loadLimit) {
                        // a full page was returned, so more may follow after its last document
                        canLoadAgain = true;
                        try {
                            // The last document of this page becomes the cursor for
                            // loadMoreCollegeList.
                            documentSnapshot = task.getResult().getDocuments().get((task.getResult().size()) - 1);
                        }
                        catch (ArrayIndexOutOfBoundsException e) {}
                    }

                    adapterCollege.notifyDataSetChanged();
                    collegeRv.setVisibility(View.VISIBLE);
                    collegeShimmer.setVisibility(View.GONE);

                    // An empty result, for example a tag nobody has, shows the empty view and a
                    // toast. The banner loads only when there are results.
                    if (modelCollege.size() == 0) {
                        collegeEmpty.setVisibility(View.VISIBLE);
                        collegeRv.setVisibility(View.GONE);
                        Toast.makeText(ActivityCollege.this, "No colleges added!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        collegeEmpty.setVisibility(View.GONE);
                        loadAdBanner();
                    }
                }
                else {
                    // On failure the RecyclerView and the empty view keep their earlier
                    // visibility.
                    collegeShimmer.setVisibility(View.GONE);
                    Toast.makeText(ActivityCollege.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Load More Items in GridView
    private void loadMoreCollegeList() {
        canLoadAgain = false;
        // we are now at the bottom
        listQuery.startAfter(documentSnapshot).limit(loadLimit).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    // Results are appended without clearing, so earlier pages stay on screen.
                    for (DocumentChange doc : task.getResult().getDocumentChanges()) {
                        String docId = doc.getDocument().getId();
                        if (doc.getType() == DocumentChange.Type.ADDED) {

                            modelCollege.add(doc.getDocument().toObject(ModelCollege.class).withId(docId));
                        }
                    }
                    adapterCollege.notifyDataSetChanged();
                    collegeShimmer.setVisibility(View.GONE);

                    if ((task.getResult().size()) == loadLimit) {
                        // a full page was returned, so more may follow after its last document
                        canLoadAgain = true;
                        try {
                            documentSnapshot = task.getResult().getDocuments().get((task.getResult().size()) - 1);
                        }
                        catch (ArrayIndexOutOfBoundsException e) {}
                    }
                }
                else {
                    // The cursor is unchanged, so the next scroll to the bottom asks for this
                    // page again.
                    canLoadAgain = true;
                    Toast.makeText(ActivityCollege.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void loadAdBanner() {
        // The banner uses ad unit index 1. The full-screen ad uses index 2.
        final RelativeLayout adContainer = findViewById(R.id.admobBanner);
        // The banner of an earlier load stays, so a later search adds no second one.
        if (adContainer.getChildCount() > 0) return;
        adContainer.setVisibility(HelperCode.isSubscriptionPlanActive(ActivityCollege.this)?View.GONE:View.VISIBLE);
        if(!HelperCode.isSubscriptionPlanActive(ActivityCollege.this) && HelperCode.isAdUnitsEnabled(ActivityCollege.this)){
            AdView adView = new AdView(this);
            adView.setAdUnitId(HelperCode.getAdUnitId(ActivityCollege.this, 1));
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // After a failure the AdView stays in the container. The child-count check
                    // above then stops any later retry.
                    adContainer.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adContainer.addView(adView);
        }
    }

    /**
     * Loading only stores the ad in myInterstitialAd. It is shown later by showFullscreenAd on
     * back press.
     */
    private void loadFullScreenAd(){
        if(!HelperCode.isSubscriptionPlanActive(this) && HelperCode.isAdUnitsEnabled(ActivityCollege.this)){
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(ActivityCollege.this, HelperCode.getAdUnitId(ActivityCollege.this, 2), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    myInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Cleared on failure, so showFullscreenAd skips the show.
                    myInterstitialAd = null;
                }
            });
        }
    }

    private void showFullscreenAd(){
        Log.d("logAdMobFullscreen", "Article Detail Case A");
        if (myInterstitialAd != null) {
            Log.d("logAdMobFullscreen", "Article Detail Case B");
            myInterstitialAd.show(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPageActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPageActive = false;
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        // Runs on every post-resume, whatever the counter holds.
        HelperCode.getFirebaseDateTimeAndContinue(ActivityCollege.this);

        // The counter is kept in TinyDB, so it counts across launches. It goes up by one on every
        // post-resume.
        int displayFullScreenAd = tinyDB.getInt("canDisplayFullScreenAd_ActivityCollege");
        tinyDB.putInt("canDisplayFullScreenAd_ActivityCollege", displayFullScreenAd+1);

        // The read value must leave remainder 1 when divided by 3, for example 1, 4 or 7. Only
        // while isFirstResume is true does this schedule a load.
        if(isFirstResume && (displayFullScreenAd%3 == 1))
        {
            // The Handler binds to the current thread's looper, which is the main thread here.
            // After 1200 ms the load runs only if the page is still in front.
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    // If the user left within the delay, isFirstResume stays true. The next try
                    // then needs the counter to reach the following value in the 1, 4, 7 sequence.
                    if(isPageActive){
                        isFirstResume = false;
                        loadFullScreenAd();
                    }

                }
            }, 1200);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad appears only if a load succeeded earlier. Otherwise back just closes the page.
        showFullscreenAd();
    }
}
