/*
 * Shows one college passed in the intent extra "collegeData" as a serialized ModelCollege. The
 * screen fills in the text fields, loads the icon with Glide and lists the courses. It also builds
 * an image slider that advances on its own, and adds a sponsor view and a banner. onCreate reads
 * the model before any setup, because every helper reads modelCollege. setupSliderInfo creates the
 * slide timer and onDestroy cancels it.
 */
package com.talmevel.learning.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterCollegeCourse;
import com.talmevel.learning.adapters.AdapterSlider;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.fragment.FragmentSliderImage;
import com.talmevel.learning.model.ModelCollege;
import com.talmevel.learning.utility.SliderPager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityCollegeDetail extends AppCompatActivity {

    CircleImageView itemIcon;
    TextView  itemDesc, itemTitle, itemState, itemPhone, itemLocation;
    ModelCollege modelCollege;
    AdapterCollegeCourse adapterCollegeCourse;
    RecyclerView itemCourseRv;
    SliderPager itemImageSlider;
    AdapterSlider adapterSlider;
    /**
     * Set only when the slider has at least one page, which is why onDestroy checks it for null.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_detail);

        // Every view below reads this model, so the screen depends on the extra being present.
        modelCollege = (ModelCollege) getIntent().getSerializableExtra("collegeData");
        itemIcon = findViewById(R.id.itemIcon);
        itemDesc = findViewById(R.id.itemDesc);
        itemTitle = findViewById(R.id.itemTitle);
        itemState = findViewById(R.id.itemState);
        itemPhone = findViewById(R.id.itemPhone);
        itemLocation = findViewById(R.id.itemLocation);
        itemCourseRv = findViewById(R.id.itemCourseRv);
        itemImageSlider = findViewById(R.id.itemImageSlider);

        itemDesc.setText(modelCollege.getDesc());
        itemTitle.setText(modelCollege.getTitle());
        itemState.setText(modelCollege.getState());
        itemLocation.setText(modelCollege.getLocation());
        itemPhone.setText(modelCollege.getPhone());
        // A tap copies the same phone string that is displayed, under the clip label "text".
        itemPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityCollegeDetail.this, "Phone number copied to clipboard", Toast.LENGTH_SHORT).show();

                ClipboardManager clipboard = (ClipboardManager) ActivityCollegeDetail.this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", modelCollege.getPhone());
                clipboard.setPrimaryClip(clip);
            }
        });
        // The placeholder stays shown until Glide loads the icon URL.
        Glide.with(ActivityCollegeDetail.this).load(modelCollege.getIcon()).placeholder(R.drawable.bg_placeholder_sq).into(itemIcon);


        setupImageList();
        setupCourseList();
        loadSponsoredAd();
        loadAdBanner();
    }

    private void loadSponsoredAd() {
        RelativeLayout adSponsor = findViewById(R.id.adSponsor);
        LinearLayout adSponsorHolder = findViewById(R.id.adSponsorHolder);
        // Here the whole holder is hidden for subscribers. The later size check hides only the
        // inner adSponsor.
        adSponsorHolder.setVisibility(HelperCode.isSubscriptionPlanActive(ActivityCollegeDetail.this)?View.GONE:View.VISIBLE);
        if(!HelperCode.isSubscriptionPlanActive(ActivityCollegeDetail.this)){
            final RelativeLayout mySponsorView = HelperCode.displaySponsorView(ActivityCollegeDetail.this, 3);
            adSponsor.addView(mySponsorView);

            mySponsorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mySponsorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int width = mySponsorView.getMeasuredWidth();
                    int height = mySponsorView.getMeasuredHeight();

                    if(width<30 && height<30){
                        // Under 30 px in both directions counts as an empty sponsor view and hides
                        // it.
                        adSponsor.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void setupCourseList() {
        itemCourseRv = findViewById(R.id.itemCourseRv);
        // The adapter is built directly on the list returned by getListCourse.
        adapterCollegeCourse = new AdapterCollegeCourse(ActivityCollegeDetail.this, modelCollege.getListCourse());
        itemCourseRv.setHasFixedSize(true);
        itemCourseRv.setNestedScrollingEnabled(false);
        itemCourseRv.setLayoutManager(new LinearLayoutManager(ActivityCollegeDetail.this));
        itemCourseRv.setAdapter(adapterCollegeCourse);
    }

    private void setupImageList() {
        // Wrap each college image URL in a slider fragment
        final List<Fragment> listFragments = new ArrayList<>();
        // Each URL gets one fragment, in list order. An empty list gives an adapter count of 0, so
        // no timer is started and the slider keeps its layout visibility.
        for (String imageUrl: modelCollege.getListImage()){
            listFragments.add(FragmentSliderImage.newInstance(imageUrl));
        }


        adapterSlider = new AdapterSlider(getSupportFragmentManager(), listFragments);
        setupSliderInfo();
    }

    public void setupSliderInfo() {
        try {
            // Slide Photos Setup
            itemImageSlider.setAdapter(adapterSlider);

            // The slider is made visible and auto-slide is set up only when there are pages.
            if(adapterSlider.getCount()>0){
                itemImageSlider.setVisibility(View.VISIBLE);

                // Auto Slide Photos
                final Handler handler = new Handler();
                final Runnable update = new Runnable() {
                    public void run() {
                        int index = itemImageSlider.getCurrentItem();
                        // At the last page, index becomes -1 so the next item wraps to 0. For
                        // example, with 3 pages a current item of 2 moves to 0, and a current item
                        // of 1 moves to 2.
                        if (index == adapterSlider.getCount() - 1) {
                            index = -1;
                        }
                        itemImageSlider.setCurrentItem(index + 1, true);
                    }
                };

                // The Timer fires on its own thread. Posting through the Handler created here in
                // onCreate moves setCurrentItem onto the main thread. The first move comes after
                // 1500 ms, then one every 2500 ms, until onDestroy cancels the timer.
                timer = new Timer(); // This will create a new Thread
                timer.schedule(new TimerTask() { // task to be scheduled
                    @Override
                    public void run() {
                        handler.post(update);
                    }
                }, 1500, 2500);
            }
        }
        catch (NullPointerException e){}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further posts to the handler once the activity is destroyed.
        if (timer != null) timer.cancel();
    }



    private void loadAdBanner() {
        final RelativeLayout adContainer = findViewById(R.id.admobBanner);
        // Unlike the list screen, there is no child-count check here. It is called once from
        // onCreate, and a failed load hides the container.
        adContainer.setVisibility(HelperCode.isSubscriptionPlanActive(ActivityCollegeDetail.this)?View.GONE:View.VISIBLE);
        if(!HelperCode.isSubscriptionPlanActive(ActivityCollegeDetail.this) && HelperCode.isAdUnitsEnabled(ActivityCollegeDetail.this)){
            AdView adView = new AdView(this);
            adView.setAdUnitId(HelperCode.getAdUnitId(ActivityCollegeDetail.this, 1));
            adView.setAdSize(AdSize.BANNER);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adContainer.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adContainer.addView(adView);
        }
    }
}
