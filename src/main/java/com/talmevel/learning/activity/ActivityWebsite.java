/*
 * Shows a list of website entries read once from the Firestore "Website" collection, sorted by
 * their "order" field, in a vertical RecyclerView backed by the shared modelApp list, with a
 * shimmer placeholder until the read completes. Unless a subscription plan is active, it also
 * fills a banner slot and a sponsor slot. On some visits it loads an interstitial from
 * onPostResume, and that ad is shown on back press if it has loaded by then. A TinyDB counter kept
 * per page decides which visits try the interstitial. isPageActive, kept by onResume and onPause,
 * stops the delayed load once the page is no longer in front.
 */
package com.talmevel.learning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterWebsite;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.model.ModelApp;
import com.talmevel.learning.utility.TinyDB;

import java.util.ArrayList;

public class ActivityWebsite extends AppCompatActivity {

    FirebaseFirestore firebaseFirestore;
    TinyDB tinyDB;

    RecyclerView websiteRv;
    ShimmerFrameLayout websiteShimmer;
    AdapterWebsite adapterWebsite;
    TextView websiteNotice;
    /**
     * Set only by the load callback in loadFullScreenAd and reset to null when a load fails;
     * showFullscreenAd shows it only when it is non-null.
     */
    InterstitialAd myInterstitialAd;
    Query listQuery;
    /**
     * The list handed to AdapterWebsite in onCreate; loadUsefulResources appends to this same
     * object and then calls notifyDataSetChanged.
     */
    ArrayList<ModelApp> modelApp = new ArrayList<>();

    /**
     * Cleared only when the delayed interstitial load actually starts, so each activity instance
     * starts at most one interstitial load even if it resumes again.
     */
    boolean isFirstResume = true;
    /**
     * True between onResume and onPause; the delayed runnable in onPostResume checks it so that no
     * ad loads after the user has left the page.
     */
    boolean isPageActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        firebaseFirestore = FirebaseFirestore.getInstance();
        tinyDB = new TinyDB(ActivityWebsite.this);

        websiteRv = findViewById(R.id.websiteRv);
        websiteShimmer = findViewById(R.id.websiteShimmer);
        websiteNotice = findViewById(R.id.websiteNotice);

        adapterWebsite = new AdapterWebsite(ActivityWebsite.this, modelApp);
        // The notice becomes visible only after the list has loaded; tapping it opens the in-app
        // browser on the privacy policy page.
        websiteNotice.setOnClickListener(view -> {
            Intent website = new Intent(ActivityWebsite.this, ActivityBrowser.class)
                    .putExtra("browserURL", ActivityConfig.PAGE_PRIVACY_POLICY);
            startActivity(website);
        });


        websiteRv.setHasFixedSize(true);
        websiteRv.setNestedScrollingEnabled(false);
        websiteRv.setLayoutManager(new LinearLayoutManager(ActivityWebsite.this));
        websiteRv.setAdapter(adapterWebsite);

        loadAdBanner();
        loadUsefulResources();
        loadSponsoredAd();
    }

    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        // Subscribers get the slot hidden, and nothing is added to it.
        adSponsor.setVisibility(HelperCode.isSubscriptionPlanActive(ActivityWebsite.this) ? View.GONE : View.VISIBLE);
        if (HelperCode.isSubscriptionPlanActive(ActivityWebsite.this)) {
            return;
        }

        RelativeLayout mySponsorView = HelperCode.displaySponsorView(ActivityWebsite.this, 1);
        adSponsor.addView(mySponsorView);

        ViewTreeObserver adViewTreeObserver = mySponsorView.getViewTreeObserver();
        adViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the size check below
                // runs once, after the sponsor view has been measured.
                mySponsorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Measured sizes are in pixels, and the slot is hidden only when both are below
                // 30. A 0x0 view hides it, while a 25x200 view keeps it.
                int viewWidth = mySponsorView.getMeasuredWidth();
                int viewHeight = mySponsorView.getMeasuredHeight();

                // Hide the sponsor slot when nothing meaningful was rendered
                if (viewWidth < 30 && viewHeight < 30) {
                    adSponsor.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadUsefulResources() {
        // Sorting by "order" ascending sets the display order, because items are appended in the
        // order the snapshot reports them.
        listQuery = firebaseFirestore.collection("Website")
                .orderBy("order", Query.Direction.ASCENDING);

        // One-shot read. On failure the shimmer is hidden and the user told; the list stays
        // empty.
        listQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    websiteShimmer.setVisibility(View.GONE);
                    Toast.makeText(ActivityWebsite.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only ADDED changes become items, and toObject maps each document's fields onto
                // ModelApp by property name.
                for (DocumentChange documentChange : task.getResult().getDocumentChanges()) {
                    if (documentChange.getType() == DocumentChange.Type.ADDED) {
                        ModelApp modelApp1 = documentChange.getDocument().toObject(ModelApp.class);
                        modelApp.add(modelApp1);
                    }
                }

                // The adapter is told about the whole batch at once, and then the placeholder is
                // swapped for the notice.
                adapterWebsite.notifyDataSetChanged();
                websiteShimmer.setVisibility(View.GONE);
                websiteNotice.setVisibility(View.VISIBLE);

                // An empty collection closes the page right after the toast, so the user never
                // stays on an empty list.
                if (task.getResult().size() == 0) {
                    Toast.makeText(ActivityWebsite.this, "No websites added!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.admobBanner);
        // Subscribers get the container hidden and no AdView is created. If ad units are disabled,
        // the container stays visible but gets no AdView.
        adContainer.setVisibility(HelperCode.isSubscriptionPlanActive(ActivityWebsite.this) ? View.GONE : View.VISIBLE);
        if (HelperCode.isSubscriptionPlanActive(ActivityWebsite.this)) {
            return;
        }

        if (!HelperCode.isAdUnitsEnabled(ActivityWebsite.this)) {
            return;
        }

        AdView mAdView = new AdView(ActivityWebsite.this);
        // Unit index 1 is passed for the banner here, while loadFullScreenAd passes index 2 for
        // the interstitial.
        mAdView.setAdUnitId(HelperCode.getAdUnitId(ActivityWebsite.this, 1));
        mAdView.setAdSize(AdSize.BANNER);
        // The container follows the load result: it is hidden on failure and shown on success.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
        adContainer.addView(mAdView);
    }

    /**
     * Only loads and stores the interstitial under the same subscription and ad-unit checks as the
     * banner; the ad is shown later by showFullscreenAd on back press.
     */
    private void loadFullScreenAd() {
        if (HelperCode.isSubscriptionPlanActive(ActivityWebsite.this)) {
            return;
        }
        if (!HelperCode.isAdUnitsEnabled(ActivityWebsite.this)) {
            return;
        }
        InterstitialAd.load(ActivityWebsite.this, HelperCode.getAdUnitId(ActivityWebsite.this, 2), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                myInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                myInterstitialAd = null;
            }
        });
    }

    private void showFullscreenAd() {
        Log.d("logAdMobFullscreen", "Article Detail Case A");
        // If the load has not finished yet or has failed, the field is null and nothing is shown.
        if (myInterstitialAd != null) {
            Log.d("logAdMobFullscreen", "Article Detail Case B");
            myInterstitialAd.show(ActivityWebsite.this);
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
    protected void onPostResume() {
        super.onPostResume();

        HelperCode.getFirebaseDateTimeAndContinue(ActivityWebsite.this);
        // The check below uses the value read before the increment. Stored values 2, 7, 12 and so
        // on (2 modulo 5) try an ad, so one post-resume in five qualifies. The count rises on
        // every post-resume, including returns to this same instance.
        int canDisplayFullScreenAd = tinyDB.getInt("canDisplayFullScreenAd_ActivityWebsite");
        tinyDB.putInt("canDisplayFullScreenAd_ActivityWebsite", canDisplayFullScreenAd + 1);

        // Only try a fullscreen ad on some visits
        if (isFirstResume && (canDisplayFullScreenAd % 5 == 2)) {
            // The load waits 1200 ms and is skipped if the page was paused in the meantime.
            // isFirstResume then stays true, so a later resume of the same instance can still
            // qualify.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPageActive) {
                        isFirstResume = false;
                        loadFullScreenAd();
                    }
                }
            }, 1200);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then the interstitial is shown if one has loaded by
        // now.
        super.onBackPressed();
        showFullscreenAd();
    }
}
