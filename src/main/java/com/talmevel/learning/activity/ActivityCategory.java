/*
 * Shows the category tree as swipeable tabs and, on some visits, ads. onCreate attaches a
 * CategoryPagerAdapter to the ViewPager and TabLayout before any data exists. loadCategories then
 * fetches the categories, fills the lists in place, notifies the adapter and selects the tab
 * matching the categoryID extra. Ad state lives in tinyDB, isPageActive and isFirstResume:
 * onPostResume uses a stored visit counter to decide whether to load the banner and, after a
 * delay, an interstitial, which onBackPressed shows if it has loaded.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.CategoryPagerAdapter;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.app.AppConstant;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.utility.TinyDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityCategory extends ActivityBase {

    /**
     * Taken from the launching intent; when it is null or matches no top-level category, no tab is
     * selected by id and the pager stays on its first tab.
     */
    String categoryID;
    /**
     * categoryList gets every fetched category sorted by ID; subCategoryList keeps only those with
     * parent 0, in that order, and each of them becomes one tab.
     */
    List<Category> categoryList, subCategoryList, subsubCategoryList;
    CategoryPagerAdapter mCategoryPagerAdapter;
    Context mContext;
    Activity mActivity;
    ViewPager mViewPager;
    TabLayout tabLayout;

    /**
     * Page size sent with the request; loadCategories enlarges it until one page holds everything,
     * and the larger value stays in place for later calls.
     */
    int mPerPage = 5;

    /**** Support for display full screen ad *****/
    TinyDB tinyDB;
    InterstitialAd myInterstitialAd;
    boolean isPageActive;
    boolean isFirstResume = true; /* to handle fullscreen ad for only first resume */
    /**** ****/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        /**** Support for display full screen ad *****/
        tinyDB = new TinyDB(this);
        /**** ****/

        mActivity = this;
        mContext = getApplicationContext();

        categoryID = getIntent().getStringExtra("categoryID");

        categoryList = new ArrayList<>();
        subCategoryList = new ArrayList<>();
        subsubCategoryList = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.label_categories);

        mViewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        initLoader();

        // The lists passed here are filled in place by loadCategories, which then calls
        // notifyDataSetChanged.
        mCategoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), (ArrayList) categoryList,
                (ArrayList) subCategoryList);
        mViewPager.setAdapter(mCategoryPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        showLoader();

        loadCategories();
    }

    /**
     * Re-requests until the server reports a single page. Example: with 12 categories and mPerPage
     * 5 the header reads 3, so mPerPage becomes 15 and the second call returns all 12. Only that
     * final response is added to the lists, so partial pages are never merged or duplicated.
     */
    public void loadCategories() {
        ApiUtils.getApiInterface().getCategories(mPerPage).enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    // Page count the server reports for the current page size; 1 or less means the
                    // whole list arrived.
                    int totalPage = Integer.parseInt(response.headers().get("x-wp-totalpages"));
                    if (totalPage > 1) {
                        mPerPage = mPerPage * totalPage;
                        loadCategories();
                    } else {
                        categoryList.addAll(response.body());
                        // The static AppConstant.BUNDLE_CATEGORY outlives this activity and gets
                        // the same items, sorted by ID as well.
                        AppConstant.BUNDLE_CATEGORY.addAll(response.body());
                        // Sorting before filtering fixes the tab order: top-level IDs 9, 2, 5 give
                        // tabs 2, 5, 9.
                        Collections.sort(categoryList, new Comparator<Category>() {
                            @Override
                            public int compare(Category obj1, Category obj2) {
                                return obj1.getID().compareTo(obj2.getID());
                            }
                        });
                        Collections.sort(AppConstant.BUNDLE_CATEGORY, new Comparator<Category>() {
                            @Override
                            public int compare(Category obj1, Category obj2) {
                                return obj1.getID().compareTo(obj2.getID());
                            }
                        });
                        for (Category category : categoryList) {
                            if (category.getParent() == 0) {
                                subCategoryList.add(category);
                            }
                        }

                        mCategoryPagerAdapter.notifyDataSetChanged();

                        // Rebuilds the top-level IDs as strings in tab order, so index i is tab i
                        // and can be compared with the string extra. Example: IDs 2, 5, 9 and
                        // categoryID "5" select tab 1.
                        ArrayList<String> parentCategories = new ArrayList<>();
                        for (Category category : categoryList) {
                            if (category.getParent() == 0) {
                                parentCategories.add(category.getID().toString());
                            }
                        }
                        for (int i = 0; i < parentCategories.size(); i++) {
                            if (parentCategories.get(i).equals(categoryID)) {
                                mViewPager.setCurrentItem(i);
                            }
                        }
                    }
                    hideLoader();
                } else {
                    // An HTTP error shows the empty view and leaves the lists unchanged.
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                t.printStackTrace();
                hideLoader();
                showEmptyView();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPageActive is true only between onResume and onPause, and the delayed ad task checks
        // it.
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

        /**** Support for display full screen ad *****/
        HelperCode.getFirebaseDateTimeAndContinue(this);
        // The TinyDB counter is bumped on every post-resume, later resumes of this instance
        // included. The ad branch runs when the value read is a multiple of 3: reads of 0, 3 and 6
        // qualify, while 1, 2 and 4 do not.
        int counterAd = tinyDB.getInt("canDisplayFullScreenAd_ActivityCategory");
        tinyDB.putInt("canDisplayFullScreenAd_ActivityCategory", counterAd + 1);
        // isFirstResume is cleared only inside the delayed task, so leaving within 1600 ms keeps
        // it set.
        if (isFirstResume && counterAd % 3 == 0) {
            loadAdBanner();

            // The interstitial is only loaded here; showFullscreenAd displays it on back press.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isPageActive) {
                        isFirstResume = false;
                        loadFullScreenAd();  // don't display ad on page resume, only on first page load
                    }
                }
            }, 1600);

        }
        /**** ****/
    }

    @Override
    public void onBackPressed() {
        // The screen finishes first, and then the interstitial is shown if one has loaded.
        super.onBackPressed();
        /**** Support for display full screen ad *****/
        showFullscreenAd();
        /**** ****/
    }

    /**
     * Runs only without an active subscription and with ad units enabled. The result arrives
     * later: success stores it and failure clears it, so showFullscreenAd sees null until a load
     * succeeds.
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
     * Does nothing on a back press that comes before the delayed load has run or finished.
     */
    private void showFullscreenAd() {
        if (myInterstitialAd != null) {
            myInterstitialAd.show(this);
        }
    }

    /**
     * The container's visibility follows only the subscription, while the slot-1 AdView is added
     * only when ad units are enabled too; a failed load hides the container.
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
}
