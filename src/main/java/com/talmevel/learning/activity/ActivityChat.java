/*
 * Hub screen for support chat, group discussions and ads. onCreate wires the free and premium
 * support entries, which open the discussion chat screen with an admin user from HelperCode, and a
 * link to the discussion home. It then starts getGroupList, which streams groups from the
 * inherited groupRef into myGroupList and the AdapterGroup. A sponsor view and a banner are added
 * once at creation, while the interstitial follows a per-screen visit counter held with tinyDB,
 * isPageActive and isFirstResume. onDestroy detaches the group listener and the adapter.
 */
package com.talmevel.learning.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.talmevel.learning.R;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.discussion.adapters.AdapterGroup;
import com.talmevel.learning.discussion.model.Chat;
import com.talmevel.learning.discussion.model.Group;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.utility.TinyDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityChat extends com.talmevel.learning.discussion.activities.ActivityBase {

    LinearLayout chatFree, chatPremium;
    TextView chatFreeBt, chatPremiumBt;
    RecyclerView chatGroupRv;
    ShimmerFrameLayout chatGroupShimmer;
    AdapterGroup adapterGroup;
    /**
     * Shared with adapterGroup; the listener appends to this list, re-sorts it in place and then
     * notifies the adapter.
     */
    ArrayList<Group> myGroupList = new ArrayList<>();
    /**
     * Kept in a field so onDestroy can remove this same instance from groupRef.
     */
    ChildEventListener childEventListener;
    Context mContext;

    /**** Support for display full screen ad *****/
    TinyDB tinyDB;
    InterstitialAd myInterstitialAd;
    boolean isPageActive; /* to make sure page is active */
    boolean isFirstResume = true; /* to handle fullscreen ad for only first resume */
    /**** ****/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        /**** Support for display full screen ad *****/
        tinyDB = new TinyDB(this);
        /**** ****/

        this.mContext = this;

        chatFree = findViewById(R.id.chatFree);
        chatPremium = findViewById(R.id.chatPremium);
        chatGroupRv = findViewById(R.id.chatGroupRv);
        chatGroupShimmer = findViewById(R.id.chatGroupShimmer);

        chatFreeBt = findViewById(R.id.chatFreeBt);
        chatPremiumBt = findViewById(R.id.chatPremiumBt);

        // Free support needs a filled profile; without one, the user goes to ActivityProfileEdit
        // with isContinue set instead of the chat.
        chatFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HelperCode.isProfileFilled(ActivityChat.this)) {
                    // Chat type 1 pairs with admin entry 0, while the premium handler below uses
                    // type 2 with entry 1.
                    openChatPage(HelperCode.getAdminChat(0), 1);
                } else {
                    Toast.makeText(ActivityChat.this, "Please setup your profile to interact with support team!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(ActivityChat.this, ActivityProfileEdit.class)
                            .putExtra("isContinue", true));
                }
            }
        });

        chatPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatPage(HelperCode.getAdminChat(1), 2);
            }
        });

        // The text buttons delegate to their containers through callOnClick, so the profile check
        // lives only in the container handlers.
        chatFreeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFree.callOnClick();
            }
        });
        chatPremiumBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPremium.callOnClick();
            }
        });

        findViewById(R.id.chatDiscussion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityChat.this, com.talmevel.learning.discussion.activities.ActivityHome.class));
            }
        });

        adapterGroup = new AdapterGroup(this, myGroupList);
        chatGroupRv.setHasFixedSize(true);
        chatGroupRv.setLayoutManager(new LinearLayoutManager(this));
        chatGroupRv.setNestedScrollingEnabled(false);
        chatGroupRv.setAdapter(adapterGroup);
        // Groups arrive asynchronously, and the shimmer stays visible until the first one is
        // added.
        getGroupList();

        loadSponsoredAd();
        loadAdBanner();
    }

    /**
     * Adds the HelperCode sponsor view for slot 2 unless a subscription is active, then checks its
     * size once after the first layout. The container is hidden only when both measured sides are
     * under 30 px: 0x0 hides it, while 320x20 keeps it because the width is not under 30.
     */
    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        adSponsor.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);
        if (!HelperCode.isSubscriptionPlanActive(this)) {
            RelativeLayout mySponsorView = HelperCode.displaySponsorView(this, 2);

            adSponsor.addView(mySponsorView);
            mySponsorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the size check run once rather than on
                    // every later layout pass.
                    mySponsorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int adWidth = mySponsorView.getMeasuredWidth();
                    int adHeight = mySponsorView.getMeasuredHeight();
                    if (adWidth < 30 && adHeight < 30) {
                        adSponsor.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Same rule as the category screen's banner: visibility follows the subscription, the slot-1
     * AdView also needs ad units enabled, and a failed load hides the container.
     */
    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.admobBanner);
        adContainer.setVisibility(HelperCode.isSubscriptionPlanActive(this) ? View.GONE : View.VISIBLE);
        if (!HelperCode.isSubscriptionPlanActive(this) && HelperCode.isAdUnitsEnabled(this)) {
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(HelperCode.getAdUnitId(this, 1));
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adContainer.setVisibility(View.GONE);
                }
            });
            mAdView.loadAd(new AdRequest.Builder().build());
            adContainer.addView(mAdView);
        }
    }

    /**
     * Loads but does not show the slot-2 interstitial; the callbacks set or clear
     * myInterstitialAd, which showFullscreenAd reads.
     */
    private void loadFullScreenAd() {
        if (!HelperCode.isSubscriptionPlanActive(this) && HelperCode.isAdUnitsEnabled(this)) {
            InterstitialAd.load(this, HelperCode.getAdUnitId(this, 2), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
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

    /**
     * Shows the stored interstitial only after a successful load; both log lines share one tag, so
     * seeing the second one means an ad was present.
     */
    private void showFullscreenAd() {
        Log.d("logAdMobFullscreen", "Article Detail Case A");
        if (myInterstitialAd != null) {
            Log.d("logAdMobFullscreen", "Article Detail Case B");
            myInterstitialAd.show(this);
        }
    }

    /**
     * Left empty: this screen takes no action when a service connects or disconnects.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * Builds a Chat that pairs the given admin user with the logged-in user's id from the
     * inherited helper. The chat screen receives it with an empty extradatalist and with chatType
     * passed as given, 1 for free and 2 for premium.
     */
    private void openChatPage(User user, int chatType) {
        ArrayList<Chat> chatArrayList = new ArrayList<>();
        Chat chat = new Chat(user, helper.getLoggedInUser().getId());
        Intent intent = new Intent(this, com.talmevel.learning.discussion.activities.ActivityChat.class);
        intent.putParcelableArrayListExtra("extradatalist", chatArrayList);
        intent.putExtra("extradatachat", chat);
        intent.putExtra("chatType", chatType);
        startActivity(intent);
    }

    /**
     * onChildAdded fires once for each existing group and again for each group added later. Every
     * call appends, re-sorts the whole list by name with String.compareTo, so "Zeta" sorts before
     * "alpha", and notifies the adapter. Changes, removals and moves are ignored, so renamed or
     * deleted groups stay as first loaded until the screen is rebuilt.
     */
    private void getGroupList() {
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Group group = dataSnapshot.getValue(Group.class);
                myGroupList.add(group);
                Collections.sort(myGroupList, new Comparator<Group>() {
                    @Override
                    public int compare(Group obj1, Group obj2) {
                        return obj1.getName().compareTo(obj2.getName());
                    }
                });
                adapterGroup.notifyDataSetChanged();
                // When no group exists this never runs, and the shimmer stays visible.
                chatGroupShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        groupRef.addChildEventListener(childEventListener);
    }

    /**** Support for display full screen ad *****/
    @Override
    protected void onResume() {
        super.onResume();
        // isPageActive brackets the resumed state, so the delayed task in onPostResume loads
        // nothing once the user has left.
        isPageActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPageActive = false;
    }
    /**** ****/

    @Override
    protected void onPostResume() {
        super.onPostResume();

        /**** Support for display full screen ad *****/
        HelperCode.getFirebaseDateTimeAndContinue(this);
        // This screen keeps its own counter key, separate from the category screen's. The ad path
        // runs when the stored value is a multiple of 3 and this instance has not yet loaded an
        // ad. The delay here is 1200 ms, and no banner is loaded because onCreate already added
        // it.
        int counterAd = tinyDB.getInt("canDisplayFullScreenAd_ActivityChat");
        tinyDB.putInt("canDisplayFullScreenAd_ActivityChat", counterAd + 1);
        if (isFirstResume && counterAd % 3 == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isPageActive) {
                        isFirstResume = false;
                        loadFullScreenAd();  // don't display ad on page resume, only on first page load
                    }
                }
            }, 1200);
        }
        /**** ****/
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The groups listener and the rows' message listeners end with the screen.
        groupRef.removeEventListener(childEventListener);
        chatGroupRv.setAdapter(null);
    }

    @Override
    public void onBackPressed() {
        // The screen finishes first, and then the interstitial is shown if one has loaded.
        super.onBackPressed();
        /**** Support for display full screen ad *****/
        showFullscreenAd();
        /**** ****/
    }
}
