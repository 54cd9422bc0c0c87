/*
 * Lists announcements from the Firestore Announcement collection, newest first, under a loading
 * shimmer. Users without an active subscription also get sponsor and banner ads. onCreate wires
 * the RecyclerView to an adapter given the modelApp list, then starts an asynchronous query. Its
 * callback fills the list and swaps the shimmer for the list; it then either closes the screen
 * when nothing was found or loads the banner. The sponsor view is added right away, while the
 * banner waits until announcements exist.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterAnnouncement;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.model.ModelApp;

import java.util.ArrayList;

public class ActivityAnnouncement extends AppCompatActivity {

    FirebaseFirestore firebaseFirestore;
    RecyclerView announcementRv;
    ShimmerFrameLayout announcementShimmer;
    AdapterAnnouncement adapterAnnouncement;
    /**
     * Filled only by the query callback; the adapter is told to redraw after all rows are added.
     */
    ArrayList<ModelApp> modelApp = new ArrayList<>();
    Query listQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        // Firebase
        firebaseFirestore = FirebaseFirestore.getInstance();

        // Action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        announcementRv = findViewById(R.id.announcementRv);
        announcementShimmer = findViewById(R.id.announcementShimmer);
        adapterAnnouncement = new AdapterAnnouncement(ActivityAnnouncement.this, modelApp, true);

        // A fixed size lets the RecyclerView skip re-measuring itself when items change. Turning
        // nested scrolling off keeps the list out of nested scrolling with a parent.
        announcementRv.setHasFixedSize(true);
        announcementRv.setNestedScrollingEnabled(false);
        announcementRv.setLayoutManager(new LinearLayoutManager(ActivityAnnouncement.this));
        announcementRv.setAdapter(adapterAnnouncement);
        loadAnnouncements();

        loadSponsoredAd();
    }

    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        // The container's visibility and whether a sponsor view is added follow the same
        // subscription check, so subscribers get neither.
        adSponsor.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);

        if (!HelperCode.isSubscriptionPlanActive(this)) {
            View mySponsorView = HelperCode.displaySponsorView(ActivityAnnouncement.this, 3);
            adSponsor.addView(mySponsorView);
        }

    }

    /*
     *  Fetch announcement from Firebase
     */
    private void loadAnnouncements() {
        // Load all announcements, newest first
        listQuery = firebaseFirestore.collection("Announcement").orderBy("timestamp", Query.Direction.DESCENDING);
        // get() reads once. The callback runs on the main thread after onCreate has returned, so
        // every view it touches is already bound.
        listQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure the shimmer is hidden and the user told; the list stays hidden.
                if (task.isSuccessful()){
                    for (DocumentChange doc : task.getResult().getDocumentChanges()) {
                        // For a one-time read, every document in the result is reported as ADDED,
                        // so this filter keeps all of them.
                        if (doc.getType() == DocumentChange.Type.ADDED) {
                            ModelApp model = doc.getDocument().toObject(ModelApp.class);
                            modelApp.add(model);
                        }
                    }

                    adapterAnnouncement.notifyDataSetChanged();
                    announcementRv.setVisibility(View.VISIBLE);
                    announcementShimmer.setVisibility(View.GONE);
                    // The list is shown before this check. For example, an empty collection gives
                    // size 0: the empty list appears, the toast shows, the screen finishes, and no
                    // banner is loaded.
                    if (task.getResult().size() == 0) { // if empty then close it
                        Toast.makeText(ActivityAnnouncement.this, "There is no announcements as of now!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        // The banner is requested only once at least one announcement exists.
                        loadAdBanner();
                    }
                }
                else {
                    announcementShimmer.setVisibility(View.GONE);
                    Toast.makeText(ActivityAnnouncement.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /*
     *  End of Fetch announcement from Firebase
     */


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Home closes the screen, but the item is still passed on to the superclass, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /*
     * Load Banner Ads
     */
    private void loadAdBanner() {
        //Add AdMob Banner Ads
        RelativeLayout adContainer = findViewById(R.id.admobBanner);
        // Subscribers get a hidden container. For others the container is shown, but an ad view is
        // added only if ad units are enabled, so it can be visible yet empty.
        adContainer.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);

        if (!HelperCode.isSubscriptionPlanActive(this)) {
            if (HelperCode.isAdUnitsEnabled(this)) {
                AdView bannerAds = new AdView(ActivityAnnouncement.this);
                bannerAds.setAdUnitId(HelperCode.getAdUnitId(this, 1));
                bannerAds.setAdSize(AdSize.BANNER);
                bannerAds.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load collapses the container so no blank banner space remains.
                        adContainer.setVisibility(View.GONE);
                    }
                });
                bannerAds.loadAd(new AdRequest.Builder().build());
                adContainer.addView(bannerAds);
            }
        }

    }


}
