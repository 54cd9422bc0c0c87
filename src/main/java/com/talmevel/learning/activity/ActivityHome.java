/*
 * Builds and runs the app's main screen: a side drawer, a bottom bar, shortcut buttons, a list of
 * recent announcements, an auto-advancing slider, a horizontal menu strip, a featured-post pager,
 * a grid of recent posts and a horizontal strip of top-level categories. onCreate binds the views,
 * attaches each adapter to a list field of this class, and then starts several independent loads.
 * Announcements come from Firestore. Menus, featured posts, recent posts, per-category posts and
 * categories come from Retrofit calls whose callbacks refill those same lists in place and notify
 * the adapters. Pull-to-refresh repeats the loads. onPostResume refreshes the drawer header from
 * TinyDB and, on its first run only, appends extra drawer menu groups.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.onesignal.OneSignal;
import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterAnnouncement;
import com.talmevel.learning.adapters.AdapterSlider;
import com.talmevel.learning.adapters.FeaturedPagerAdapter;
import com.talmevel.learning.adapters.HomeCategoryAdapter;
import com.talmevel.learning.adapters.MenuCommonAdapter;
import com.talmevel.learning.adapters.PostsAdapter;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.api.models.menus.AnyMenu;
import com.talmevel.learning.api.models.menus.MainMenu;
import com.talmevel.learning.api.models.menus.SubMenu;
import com.talmevel.learning.api.models.menus.SubMenuItem;
import com.talmevel.learning.api.models.posts.post.Post;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.data.sqlite.SelectableCatDbController;
import com.talmevel.learning.fragment.FragmentSlider;
import com.talmevel.learning.model.ModelApp;
import com.talmevel.learning.model.ModelArticleCategory;
import com.talmevel.learning.model.ModelBase;
import com.talmevel.learning.support.ListItemClickListener;
import com.talmevel.learning.utility.ActivityUtils;
import com.talmevel.learning.utility.SliderPager;
import com.talmevel.learning.utility.TinyDB;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views, adapters and data lists are fields so that the asynchronous callbacks and click listeners
 * below can reach them after onCreate returns. Every list handed to an adapter is cleared and
 * refilled in place rather than replaced, so the adapter keeps pointing at the live data.
 */
public class ActivityHome extends ActivityBase {

    RecyclerView homeAnnouncementRv;
    ShimmerFrameLayout homeAnnouncementShimmer;
    MaterialButton homeAnnouncementBtMore;

    AdapterAnnouncement adapterAnnouncement;

    SliderPager vpSlider;
    LinearLayout vpSliderBody;
    View indicatorOne;
    View indicatorTwo;
    View indicatorThree;
    View indicatorFour;
    ShimmerFrameLayout homeSliderShimmer;
    AdapterSlider adapterSlider;
    /**
     * Drives the slider's auto-advance. It is cancelled and replaced each time the slider is
     * rebuilt, and cancelled in onDestroy, so at most one timer per screen is scheduling slides.
     */
    Timer sliderTimer;
    /**
     * Starts true and is set false by createDrawerCategory, so the drawer's extra groups are added
     * once per activity instance even though onPostResume runs on every resume.
     */
    boolean canSetupNavigationSlider = true;
    ArrayList<ModelApp> modelAnnouncement = new ArrayList<>();

    SharedPreferences spRef;
    TinyDB tinyDB;
    private DrawerLayout drawerLayout;
    private NavigationView homeNavigation;
    CircleImageView navUserImage;
    TextView navUserFullName;
    TextView navUserEmail;
    ImageView homeTopMenu;
    ImageView homeTopProfile;
    String userID;
    String userImage;
    String userFullName;
    String userEmail;
    MaterialButton homeArticleBtMore;
    ShimmerFrameLayout homeShimmerPosts;
    LinearLayout homeCenterFindCollege;
    LinearLayout homeCenterNewUpdates;
    LinearLayout homeCenterUsefulWebsites;
    LinearLayout homeCenterYouTubeChannel;

    //<!!!~~~---All these declared to load data and send data to another activity. Activity Class: ActivityMenuList, ActivityMenuSubList, ActivityArticleList---~~~!!!>
    private Activity mActivity;
    private Context mContext;
    private ScrollView lytContent;
    private RecyclerView rvMenus;
    private GridLayoutManager mLayoutManager;
    private RelativeLayout mFeaturedLayout;
    private ViewPager pagerFeaturedPost;
    private TextView tvFeaturedSeeMore;
    private RelativeLayout rlTopRecentPost;
    private RecyclerView postsRecyclerView;
    private RecyclerView rvCategories;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout mCategoryLayout;
    /**
     * Page size passed to the category request. loadCategories multiplies it by the server's
     * reported page count and asks again, so the value only grows during the activity's life, for
     * example 5 becoming 15 when three pages are reported.
     */
    private int perPageCount = 5; //5 is default
    /**
     * Position in selectableCategoryList of the category whose posts are being fetched.
     * loadSelectableCatWisePosts resets it to 0, and each successful response advances it by one.
     */
    private int currentCategoryIndex = 0;
    private List<MainMenu> mainMenuList = new ArrayList<>();
    private List<SubMenuItem> subMenuItems = new ArrayList<>();
    private List<AnyMenu> anyMenuList = new ArrayList<>(); //This model is used for showing both main menu and submenu simultaneously on the menus recycler view
    private MenuCommonAdapter menusAdapter = null;
    private List<Post> featuredPostList = new ArrayList<>();
    private FeaturedPagerAdapter featuredPostAdapter = null;
    private Post firstPost = null;
    private PostsAdapter recentPostAdapter = null;
    private List<Post> recentPostList = new ArrayList<>();
    private List<Post> recentPostSliderList = new ArrayList<>();
    private SelectableCatDbController selectableCatDbController;
    private List<ModelBase> selectableCategoryList = new ArrayList<>(); //Keeps the category ID and title of the selectable categories
    /**
     * Each inner list holds one category's posts. They are appended in the order the chained
     * requests succeed, which matches the order of selectableCategoryList.
     */
    private List<List<Post>> categoryWisePostList = new ArrayList<>(); //List<List> allowed to store posts by category like a 2D data
    private List<Category> categoryList = new ArrayList<>();
    private List<Category> categoryListZeroParent = new ArrayList<>();
    private HomeCategoryAdapter categoriesAdapter = null;
    //<!!!~===========================================================================================================~!!!>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById call below, or every lookup would
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tinyDB = new TinyDB(this);

        //<!!!~~~---All variables and objects are initiated in onCreate()---~~~!!!>
        mActivity = this;
        mContext = getApplicationContext();
        homeAnnouncementRv = findViewById(R.id.homeAnnouncementRv);
        homeAnnouncementShimmer = findViewById(R.id.homeAnnouncementShimmer);
        homeAnnouncementBtMore = findViewById(R.id.homeAnnouncementBtMore);
        homeAnnouncementBtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome.this, ActivityAnnouncement.class));
            }
        });

        // Private preferences file named ActivitySettings. It is held here but is not read
        // anywhere in this class.
        spRef = getSharedPreferences("ActivitySettings", MODE_PRIVATE);

        drawerLayout = findViewById(R.id.drawer_layout);
        homeNavigation = findViewById(R.id.navigationView);
        //Finding views from custom XML
        View navHeader = homeNavigation.inflateHeaderView(R.layout.nav_header_home);
        // The header root gets its own click handler and a top margin equal to the status bar
        // height, applied a few lines below.
        LinearLayout homeNavMainBody = navHeader.findViewById(R.id.home_nav_top_main);
        homeNavigation.setCheckedItem(R.id.item_home_nav_home);
        navUserImage = navHeader.findViewById(R.id.home_nav_user_image);
        navUserFullName = navHeader.findViewById(R.id.home_nav_user_full_name);
        navUserEmail = navHeader.findViewById(R.id.home_nav_user_email);
        homeTopMenu = findViewById(R.id.homeTopMenu);
        homeTopProfile = findViewById(R.id.homeTopProfile);

        // Replaces the header root's layout params. The top margin pushes the header content down
        // by the status bar height in pixels, and the bottom margin adds 6 px. If no status bar
        // height is found, the top margin is 0.
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParams.setMargins(0, getStatusBarHeight(), 0, 6);
        homeNavMainBody.setLayoutParams(layParams);

        homeTopMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        homeTopProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome.this, ActivityProfile.class));
            }
        });

        homeNavMainBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome.this, ActivityProfileEdit.class));
            }
        });

        // Every drawer item first closes the drawer and then routes by item id. Ids not listed
        // here only close the drawer.
        homeNavigation.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawer(Gravity.START);
                int itemId = item.getItemId();
                // Starts a fresh copy of this screen and then calls finish(). finish() is
                // overridden at the end of this class, so this runs finishAffinity() instead of
                // plain finish().
                if (itemId == R.id.item_home_nav_home) {
                    ActivityUtils.getInstance().invokeActivity(mActivity, ActivityHome.class, true);
                    finish();
                } else if (itemId == R.id.action_bookmarks) {
                    showAdThenActivity(ActivityBookmark.class, false);
                } else if (itemId == R.id.action_downloads) {
                    showAdThenActivity(ActivityDownload.class, false);
                } else if (itemId == R.id.action_useful_website) {
                    startActivity(new Intent(ActivityHome.this, ActivityWebsite.class));
                } else if (itemId == R.id.action_youtube) {
                    startActivity(new Intent(ActivityHome.this, ActivityYouTube.class));
                }
                // Returning false tells NavigationView not to show the tapped item as selected.
                return false;
            }
        });

        //Slider
        homeSliderShimmer = findViewById(R.id.homeSliderShimmer);
        vpSliderBody = findViewById(R.id.home_slider_body);
        vpSlider = findViewById(R.id.home_slider);
        indicatorOne = findViewById(R.id.slider_view_one);
        indicatorTwo = findViewById(R.id.slider_view_two);
        indicatorThree = findViewById(R.id.slider_view_three);
        indicatorFour = findViewById(R.id.slider_view_four);
        lytContent = findViewById(R.id.content_layout);
        rvMenus = findViewById(R.id.rvMenus);
        // The menu strip scrolls horizontally, while the recent posts below use a two-column
        // vertical grid.
        rvMenus.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFeaturedLayout = findViewById(R.id.lytPagerContainer);
        pagerFeaturedPost = findViewById(R.id.pagerFeaturedPost);
        tvFeaturedSeeMore = findViewById(R.id.txt_see_more_featured);
        rlTopRecentPost = findViewById(R.id.rl_top);
        postsRecyclerView = findViewById(R.id.rvPosts);
        homeShimmerPosts = findViewById(R.id.homeShimmerPosts);
        mLayoutManager = new GridLayoutManager(mActivity, 2, RecyclerView.VERTICAL, false);
        postsRecyclerView.setLayoutManager(mLayoutManager);
        rvCategories = findViewById(R.id.rvCategories);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mCategoryLayout = findViewById(R.id.lytCategoryContainer);
        homeArticleBtMore = findViewById(R.id.homeArticleBtMore);

        //Setup Center Icon Buttons
        homeCenterFindCollege = findViewById(R.id.homeCenterFindCollege);
        homeCenterNewUpdates = findViewById(R.id.homeCenterNewUpdates);
        homeCenterUsefulWebsites = findViewById(R.id.homeCenterUsefulWebsites);
        homeCenterYouTubeChannel = findViewById(R.id.homeCenterYouTubeChannel);
        // Must run after the four shortcut views are found above, because it sets click listeners
        // on them.
        setupCenterIconButtons();

        //setting up the menu adapter for main menu and submenu for displaying
        menusAdapter = new MenuCommonAdapter(mActivity, (ArrayList<AnyMenu>) anyMenuList);
        // The adapter holds the same list object as anyMenuList, so the menu callbacks can refill
        // that list and call notifyDataSetChanged without building a new adapter. The cast
        // succeeds because the field is created as an ArrayList.
        rvMenus.setAdapter(menusAdapter);
        //recent posts load in adapter
        recentPostAdapter = new PostsAdapter(mActivity, (ArrayList<Post>) recentPostList);
        // Shares recentPostList with the adapter. loadRecentPosts fills it with the posts left
        // after the slider takes the first four.
        postsRecyclerView.setAdapter(recentPostAdapter);

        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //categories loaded in zero parent category adapter and showing in a recycler view as horizontal model
        categoriesAdapter = new HomeCategoryAdapter(mActivity, (ArrayList<Category>) categoryListZeroParent);
        // Shows only categoryListZeroParent, the categories whose parent is 0, while the full
        // categoryList is kept for passing to other screens.
        rvCategories.setAdapter(categoriesAdapter);

        //<!!!~=================================================================================================!!!>
        initLoader();

        // Starts the Firestore announcement query, which runs independently of the Retrofit loads
        // started by loadData.
        loadAnnouncementList();

        initBottomNav();

        // initListener must run after the three adapters above exist, because it calls
        // setItemClickListener on each of them.
        loadData(); //Loads the menus, featured posts, recent posts with the slider, category wise posts and categories
        initListener(); //Click and refresh listeners
    }

    /**
     * Attaches click handlers to the four shortcut tiles in the middle of the screen. Three of
     * them open other screens, and the fourth opens an external link.
     */
    private void setupCenterIconButtons(){

        homeCenterFindCollege.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome.this, ActivityCollege.class));
            }
        });

        homeCenterNewUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the article list with id -1 and the recent-posts title. The same call is
                // made by the More button under the posts grid.
                ActivityUtils.getInstance().invokePostList(mActivity, ActivityArticleList.class, -1,
                        getString(R.string.recent_posts), false, false);
            }
        });

        homeCenterUsefulWebsites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome.this, ActivityWebsite.class));
            }
        });

        homeCenterYouTubeChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tries to open the configured link in one specific app package. If no
                // activity for that package can handle it, ActivityNotFoundException is caught and
                // the link is opened again with no package set, so any app that handles the URI,
                // such as a browser, can open it.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                try {
                    intent1.setPackage("com.google.android.youtube");
                    intent1.setData(Uri.parse(ActivityConfig.SOCIAL_YOUTUBE));
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    // A new Intent is built so that the package restriction set above is not
                    // carried into the fallback.
                    intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse(ActivityConfig.SOCIAL_YOUTUBE));
                    startActivity(intent1);
                }
            }
        });
    }

    /**
     * Bottom-bar items and their underline views. The underline of the selected item is the only
     * one left visible.
     */
    LinearLayout homeBottomNavHome, homeBottomNavSaved, homeBottomNavExams, homeBottomNavDiscussions;
    ImageView homeBottomNavSearch;
    View homeBottomNavHomeLine, homeBottomNavSavedLine, homeBottomNavExamsLine, homeBottomNavDiscussionsLine;

    /**
     * Binds the bottom bar and marks Home as selected. Search, Saved, Exams and Discussions each
     * move the underline and then open their screen. Home only moves the underline.
     */
    private void initBottomNav(){
        homeBottomNavHome = findViewById(R.id.homeBottomNavHome);
        homeBottomNavSaved = findViewById(R.id.homeBottomNavSaved);
        homeBottomNavExams = findViewById(R.id.homeBottomNavExams);
        homeBottomNavSearch = findViewById(R.id.homeBottomNavSearch);
        homeBottomNavDiscussions = findViewById(R.id.homeBottomNavDiscussions);
        homeBottomNavHomeLine = findViewById(R.id.homeBottomNavHomeLine);
        homeBottomNavSavedLine = findViewById(R.id.homeBottomNavSavedLine);
        homeBottomNavExamsLine = findViewById(R.id.homeBottomNavExamsLine);
        homeBottomNavDiscussionsLine = findViewById(R.id.homeBottomNavDiscussionsLine);

        //On opening, Home is selected
        fadeOutFadeInBottomNav(0);

        // Search passes -1, which hides every underline because no branch in
        // fadeOutFadeInBottomNav matches it.
        homeBottomNavSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The underline moves before the new screen starts. onPostResume later calls
                // selectBottomItem(0), so Home is underlined again on return.
                selectBottomItem(-1);
                startActivity(new Intent(ActivityHome.this, ActivitySearch.class));
            }
        });

        homeBottomNavHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomItem(0);
            }
        });

        homeBottomNavSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomItem(1);
                startActivity(new Intent(ActivityHome.this, ActivityDownload.class));
            }
        });

        homeBottomNavExams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomItem(2);
                startActivity(new Intent(ActivityHome.this, ActivityExam.class));
            }
        });

        homeBottomNavDiscussions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBottomItem(3);
                startActivity(new Intent(ActivityHome.this, ActivityChat.class));
            }
        });
    }

    /**
     * Last position passed to selectBottomItem: -1 for Search, or 0 to 3 for Home, Saved, Exams
     * and Discussions. It is recorded here but not read in this class.
     */
    int selectedItem = 0;
    /**
     * Updates the underline first and then records the position. Values outside 0 to 3 leave all
     * underlines hidden.
     */
    public void selectBottomItem(int pos){
        fadeOutFadeInBottomNav(pos);
        selectedItem = pos;
    }

    /**
     * Hides all four underlines and then shows the one for pos. For example, pos 2 leaves only the
     * Exams line visible.
     */
    private void fadeOutFadeInBottomNav(int pos){
        // The alpha animation is started, but setVisibility(GONE) on the next line takes effect at
        // once, so the line disappears without a visible fade.
        homeBottomNavHomeLine.animate().alpha(0.0f);
        homeBottomNavHomeLine.setVisibility(View.GONE);
        homeBottomNavSavedLine.animate().alpha(0.0f);
        homeBottomNavSavedLine.setVisibility(View.GONE);
        homeBottomNavExamsLine.animate().alpha(0.0f);
        homeBottomNavExamsLine.setVisibility(View.GONE);
        homeBottomNavDiscussionsLine.animate().alpha(0.0f);
        homeBottomNavDiscussionsLine.setVisibility(View.GONE);

        // Each branch restores alpha to 1 as well as visibility, because the loop above left every
        // line animating toward 0.
        if (pos == 0){
            homeBottomNavHomeLine.animate().alpha(1.0f);
            homeBottomNavHomeLine.setVisibility(View.VISIBLE);
        } else if (pos == 1){
            homeBottomNavSavedLine.animate().alpha(1.0f);
            homeBottomNavSavedLine.setVisibility(View.VISIBLE);
        } else if (pos == 2){
            homeBottomNavExamsLine.animate().alpha(1.0f);
            homeBottomNavExamsLine.setVisibility(View.VISIBLE);
        } else if (pos == 3){
            homeBottomNavDiscussionsLine.animate().alpha(1.0f);
            homeBottomNavDiscussionsLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the three newest announcements. It is called from onCreate and again on each
     * pull-to-refresh. The shimmer stays visible until a successful query, so a failed query
     * leaves the placeholder showing.
     */
    private void loadAnnouncementList(){
        // Clearing first keeps a refresh from appending duplicates to the previous results.
        modelAnnouncement.clear();
        homeAnnouncementShimmer.setVisibility(View.VISIBLE);

        // A new adapter is built on every call around the same modelAnnouncement list. The false
        // flag is passed through to AdapterAnnouncement unchanged.
        adapterAnnouncement = new AdapterAnnouncement(ActivityHome.this, modelAnnouncement, false);
        homeAnnouncementRv = findViewById(R.id.homeAnnouncementRv);
        homeAnnouncementRv.setHasFixedSize(true);
        homeAnnouncementRv.setNestedScrollingEnabled(false);
        homeAnnouncementRv.setLayoutManager(new LinearLayoutManager(ActivityHome.this));
        homeAnnouncementRv.setAdapter(adapterAnnouncement);
        adapterAnnouncement.notifyDataSetChanged();

        // Sorts by the timestamp field, newest first, and keeps at most 3 documents, read once
        // with get().
        FirebaseFirestore.getInstance().collection("Announcement")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(3)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // When the task is not successful, nothing is added and the shimmer is not
                        // hidden.
                        if (task.isSuccessful()){
                            // In a one-time get() result, every returned document is reported as
                            // an ADDED change, so this loop adds each document once.
                            for (DocumentChange dc: task.getResult().getDocumentChanges()){
                                // Each document is mapped onto ModelApp by Firestore's toObject,
                                // which matches document fields to the model's properties.
                                if (dc.getType() == DocumentChange.Type.ADDED){
                                    ModelApp news = dc.getDocument().toObject(ModelApp.class);
                                    modelAnnouncement.add(news);
                                    Log.d("logAnnouncementData", "Title: " + news.getTitle());
                                }
                            }
                            // Notifies the adapter once, after the whole batch has been added,
                            // instead of once per document.
                            adapterAnnouncement.notifyDataSetChanged();
                            homeAnnouncementShimmer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns the system status bar height in pixels, or 0 if the platform defines no such
     * dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework dimension named status_bar_height in the android package.
        // getIdentifier returns 0 when no such resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Only a positive id is a valid resource, so a lookup that fails leaves result at 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows the loader and starts five independent network loads. Each load reports through its
     * own callback, so they can finish in any order.
     */
    private void loadData() {
        // Hidden again by hideLoader in the featured-post and submenu callbacks. It is not hidden
        // in the main-menu branch.
        showLoader();
        loadMenus();
        loadFeaturedPosts();
        loadRecentPosts();
        loadSelectableCatWisePosts();
        loadCategories();

        // This runs right after the requests are enqueued, not after they answer, so the refresh
        // spinner stops before the new data arrives.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reads the selected categories from the local SQLite table and starts a chain that fetches
     * each category's posts one after another, beginning at index 0.
     */
    public void loadSelectableCatWisePosts() {
        // Resetting the index and the result list lets a pull-to-refresh start the chain over
        // instead of adding to the previous round.
        currentCategoryIndex = 0;
        categoryWisePostList.clear();
        if (selectableCatDbController == null) {
            selectableCatDbController = new SelectableCatDbController(mContext);
        }
        selectableCategoryList.clear();
        // The controller is created lazily on the first call and reused afterwards. Its rows
        // replace whatever the list held before.
        selectableCategoryList.addAll(selectableCatDbController.getAllData());
        // With no stored categories, no request is made and categoryWisePostList stays empty.
        if (!selectableCategoryList.isEmpty())
            loadCategoryWisePosts(selectableCategoryList.get(currentCategoryIndex).getCategoryId());
    }

    /**
     * Wires the refresh gesture, the menu and category strips, the featured pager, and the post
     * and More taps. It is called once from onCreate after all adapters exist.
     */
    private void initListener() {
        //refresh when swipe down
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The content area is hidden during a refresh. It is shown again when
                // loadFeaturedPosts gets a successful response.
                lytContent.setVisibility(View.GONE);
                loadAnnouncementList();
                loadData();
            }
        });

        //<!!!~===== Menu Adapter Item Click =====~!!!>
        menusAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // anyMenuList holds either all main menus or all submenu items, depending on which
                // branch loadMenus took. The flag on the tapped entry picks the route.
                if (anyMenuList.get(position).isMainMenu()){
                    int menuId = anyMenuList.get(position).getID();
                    ActivityUtils.getInstance().invokeSubMenuList(mActivity, ActivityMenuList.class, (ArrayList<Category>) categoryList, menuId, false);
                } else {
                    // Submenu entries are looked up in subMenuItems by the same position. This
                    // works because loadSubmenu builds anyMenuList from subMenuItems one to one,
                    // in the same order.
                    SubMenuItem model = subMenuItems.get(position);
                    // A leaf entry with no nested items opens its target directly. An entry with
                    // children opens the next menu level instead.
                    if (model.getSubMenuItems().size() == 0){
                        // Routes on the object type string. A category opens the sub-category
                        // screen, post and page both open article detail by object id, and any
                        // other value does nothing.
                        switch (model.getObject()){
                            case "category":{
                                List<Category> categoryModels = new ArrayList<>();
                                // Wraps the menu's object id and title in a one-item Category
                                // list, passing 0.0 for the two remaining constructor values.
                                Category cat = new Category(model.getObjectID(), model.getTitle(), 0.0, 0.0);
                                categoryModels.add(cat);
                                ActivityUtils.getInstance().invokeSubCategoryList(mActivity, ActivityCategorySub.class,
                                        (ArrayList<Category>) categoryList, (ArrayList<Category>) categoryModels, false);
                                break;
                            }case "post":
                            case "page":{
                                // Post and page share this case through fall-through, so both open
                                // the same detail screen with the object id.
                                ActivityUtils.getInstance().invokePostDetails(mActivity, ActivityArticleDetail.class, model.getObjectID(), false);
                                break;
                            }
                        }
                    } else {
                        // Passes the whole SubMenuItem so the next screen can list its nested
                        // items.
                        ActivityUtils.getInstance().invokeSubSubMenuList(mActivity, ActivityMenuSubList.class, (ArrayList<Category>) categoryList, model, false);
                    }
                }
            }
        });

        // Only the scroll-state callback is used, to stop pull-to-refresh from taking over while
        // the user swipes the featured pager sideways.
        pagerFeaturedPost.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refresh is enabled only when the pager is idle. During dragging or settling it
                // is disabled and comes back once the pager stops.
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        // Opens the article list with id -1, the featured title, and true as the first flag, where
        // the recent-posts links pass false.
        tvFeaturedSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.getInstance().invokePostList(mActivity, ActivityArticleList.class, -1, getString(R.string.featured_posts), true, false);
            }
        });

        // Opens the article only when firstPost is set. While it is null, the tap does nothing.
        rlTopRecentPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a tap that arrives before any post has been assigned.
                if (firstPost != null) {
                    int id = firstPost.getID();
                    ActivityUtils.getInstance().invokePostDetails(mActivity, ActivityArticleDetail.class, id, false);
                }
            }
        });

        // The adapter passes the tapped child view. Only taps whose view id is card_view_top open
        // the post.
        recentPostAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The post id is read before the view check, so recentPostList must contain the
                // position even for taps that are then ignored.
                int id = view.getId();
                int postId = recentPostList.get(position).getID();
                if (id == R.id.card_view_top) {
                    ActivityUtils.getInstance().invokePostDetails(mActivity, ActivityArticleDetail.class, postId, false);
                }
            }
        });

        //Home Article Bottom More Button
        homeArticleBtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same target as the New Updates shortcut tile: the article list with id -1
                // and the recent-posts title.
                ActivityUtils.getInstance().invokePostList(mActivity, ActivityArticleList.class, -1, getString(R.string.recent_posts), false, false);
            }
        });

        // Opens the sub-category screen for the tapped top-level category, passing the full
        // category list together with a one-item list holding the tapped category.
        categoriesAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Positions refer to categoryListZeroParent, the list this adapter displays, not
                // the full categoryList.
                Category model = categoryListZeroParent.get(position);
                //making a category list
                List<Category> currentCategory = new ArrayList<>();
                //adding the model of category to the list
                currentCategory.add(model);
                //This to open category and then put model
                ActivityUtils.getInstance().invokeSubCategoryList(mActivity, ActivityCategorySub.class, (ArrayList<Category>) categoryList, (ArrayList<Category>) currentCategory, false);
            }
        });
    }

    /**
     * The null check lets this run safely even if the pager reports a scroll state before the
     * refresh layout is bound.
     */
    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Fetches the main menus. With more than one, they fill the strip. With one or none, the strip
     * is filled by loadSubmenu instead.
     */
    public void loadMenus() {
        // Retrofit delivers this callback on the Android main thread, so the adapter can be
        // notified directly from it.
        ApiUtils.getApiInterface().getMenus().enqueue(new Callback<List<MainMenu>>() {
            @Override
            public void onResponse(Call<List<MainMenu>> call, Response<List<MainMenu>> response) {
                // A response that is not successful changes nothing and does not show the empty
                // view. Only onFailure shows it.
                if (response.isSuccessful()){
                    // Both lists are cleared together so a refresh replaces the previous entries
                    // rather than adding to them.
                    if (!mainMenuList.isEmpty() || !anyMenuList.isEmpty()){
                        mainMenuList.clear();
                        anyMenuList.clear();
                    }
                    mainMenuList.addAll(response.body());

                    // Example: 3 menus produce 3 main-menu entries in the strip. A response with 1
                    // or 0 menus goes to loadSubmenu.
                    if (mainMenuList.size() > 1){
                        //Loading Main menus to any menu array adapter RecyclerView. Then it will be shown on the screen
                        for (MainMenu mm : mainMenuList){
                            AnyMenu anyMenu = new AnyMenu(mm.getID(), mm.getName(), true); //true = Main Menu
                            anyMenuList.add(anyMenu);
                        }
                        menusAdapter.notifyDataSetChanged();
                    } else {
                        // With zero menus, loadSubmenu makes no request, because it first checks
                        // that mainMenuList is not empty.
                        loadSubmenu(); //With at most one main menu, its submenu is shown instead
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MainMenu>> call, Throwable t) {
                // The empty view is shown and the trace is printed. The loader is not hidden on
                // this path.
                showEmptyView();
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the items under the first main menu and shows them in the strip as non-main entries.
     */
    public void loadSubmenu(){
        // Does nothing when no main menu was returned, so the strip stays as it was.
        if (!mainMenuList.isEmpty()){
            int menuId = mainMenuList.get(0).getID(); //getting the ID so that we can call sub-menu by ID
            // Uses only the menu at index 0. The caller reaches this point only when that is the
            // single menu.
            ApiUtils.getApiInterface().getSubMenus(menuId).enqueue(new Callback<SubMenu>() {
                @Override
                public void onResponse(Call<SubMenu> call, Response<SubMenu> response) {
                    if (response.isSuccessful()){
                        // subMenuItems and anyMenuList are cleared together so the positions stay
                        // paired for the click handler in initListener.
                        if (!subMenuItems.isEmpty() || !anyMenuList.isEmpty()){
                            subMenuItems.clear();
                            anyMenuList.clear();
                        }
                        // Reads the item list from the response body. The same order is kept in
                        // anyMenuList, which the click handler relies on.
                        subMenuItems.addAll(response.body().getSubMenus());

                        for (SubMenuItem sm : subMenuItems){
                            AnyMenu anyMenu = new AnyMenu(sm.getID(), sm.getTitle(), false);
                            anyMenuList.add(anyMenu);
                        }
                        menusAdapter.notifyDataSetChanged();
                    }
                    // Runs for both successful and unsuccessful responses, so the loader is hidden
                    // either way.
                    hideLoader();
                }

                @Override
                public void onFailure(Call<SubMenu> call, Throwable t) {
                    // On a network failure, the loader is hidden before the empty view is shown.
                    t.printStackTrace();
                    hideLoader();
                    showEmptyView();
                }
            });
        }
    }

    /**
     * Loads featured posts into the pager and shows the content area. A new adapter is built on
     * every successful response.
     */
    public void loadFeaturedPosts() {
        //loading featured posts
        ApiUtils.getApiInterface().getFeaturedPosts(1).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                // On a successful response, the content area hidden by a refresh is shown again,
                // even if the list comes back empty.
                if (response.isSuccessful()){
                    // This is the only place in this class that makes lytContent visible again
                    // after onRefresh hid it.
                    lytContent.setVisibility(View.VISIBLE);
                    if (!featuredPostList.isEmpty()){
                        featuredPostList.clear();
                    }
                    featuredPostList.addAll(response.body());
                    if (featuredPostList.size() > 0) {
                        mFeaturedLayout.setVisibility(View.VISIBLE);
                    }
                    // A fresh FeaturedPagerAdapter is set on each load, so the pager starts again
                    // from its first page.
                    featuredPostAdapter = new FeaturedPagerAdapter(mActivity, featuredPostList);
                    pagerFeaturedPost.setAdapter(featuredPostAdapter);

                    // The click listener reads from featuredPostList, the list this adapter was
                    // built from, so a position maps directly to a post.
                    featuredPostAdapter.setItemClickListener(new ListItemClickListener() {
                        @Override
                        public void onItemClick(int position, View view) {
                            int id = featuredPostList.get(position).getID();
                            ActivityUtils.getInstance().invokePostDetails(mActivity, ActivityArticleDetail.class, id, false);
                        }
                    });
                }
                // Called after any response, successful or not. The failure path below does not
                // call it.
                hideLoader();
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                // A failure shows the empty view and leaves mFeaturedLayout in its previous state.
                t.printStackTrace();
                showEmptyView();
            }
        });
    }

    /**
     * Splits one page of recent posts in two: up to four go to the slider, and the rest go to the
     * grid below it.
     */
    public void loadRecentPosts(){
        // Argument 1 is passed to getRecentPosts as given. The response is read in two passes,
        // slider first and grid second.
        ApiUtils.getApiInterface().getRecentPosts(1).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                // An unsuccessful response shows the empty view. In both cases the post shimmer is
                // hidden afterwards.
                if (response.isSuccessful()){
                    if (!recentPostList.isEmpty()){
                        recentPostList.clear();
                    }
                    // The slider list is always cleared, so a refresh never keeps stale slides.
                    recentPostSliderList.clear();
                    //The first 4 posts (all of them, when fewer) go to the slider
                    for (int i = 0; i < 4 && i < response.body().size(); i++){
                        recentPostSliderList.add(response.body().get(i));
                    }
                    // Runs after the slider list is filled, even when it is empty. With zero
                    // posts, the slider adapter has no pages and the view stays hidden.
                    setupSlider();
                    //The remaining posts go to the recent posts list
                    for (int i = 4; i < response.body().size(); i++){
                        recentPostList.add(response.body().get(i));
                    }
                    // The More button shows only when posts are left over after the slider's four.
                    recentPostAdapter.notifyDataSetChanged();
                    // Example: 10 posts give 4 slides and 6 grid items, so More is shown. 3 posts
                    // give 3 slides and no grid items, so More stays hidden.
                    if (recentPostList.size() > 0) {
                        homeArticleBtMore.setVisibility(View.VISIBLE);
                    }
                } else {
                    showEmptyView();
                }
                // Hidden only in onResponse. A network failure leaves the post shimmer showing.
                homeShimmerPosts.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                showEmptyView();
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds one FragmentSlider per slider post, wraps them in AdapterSlider, and then starts the
     * auto-advance and marks dot 0 as selected.
     */
    public void setupSlider(){
        List<Fragment> fragmentList = new ArrayList<>();

        // The list holds at most four posts, which matches the four indicator dots handled in
        // setupSliderIndicator.
        for (int i = 0; i < recentPostSliderList.size(); i++) {
            // Stays null unless the post has a first featured media with details and a full-size
            // source URL, so a post without an image still gets a slide.
            String imageUrl = null;
            // Each level of the nested lookup is checked before the next is read: a non-empty
            // media list, then non-null media details, then a non-null URL.
            if (recentPostSliderList.get(i).getEmbedded().getWpFeaturedMedias().size() > 0) {
                if (recentPostSliderList.get(i).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null) {
                    if (recentPostSliderList.get(i).getEmbedded()
                            .getWpFeaturedMedias().get(0).getMediaDetails()
                            .getSizes().getFullSize().getSourceUrl() != null) {
                        imageUrl = recentPostSliderList.get(i)
                                .getEmbedded().getWpFeaturedMedias().get(0)
                                .getMediaDetails().getSizes().getFullSize().getSourceUrl();
                    }
                }
            }
            // The slide gets the image URL, rendered title, the name of the first term in the
            // first term group, the formatted date, and the post id.
            fragmentList.add(FragmentSlider.newInstance(imageUrl,
                    recentPostSliderList.get(i).getTitle().getRendered(),
                    recentPostSliderList.get(i).getEmbedded().getWpTerms().get(0).get(0).getName(),
                    recentPostSliderList.get(i).getFormattedDate(),
                    recentPostSliderList.get(i).getID()));
        }

        // Uses the activity's fragment manager. A new adapter replaces the previous one on each
        // load.
        adapterSlider = new AdapterSlider(getSupportFragmentManager(), fragmentList);
        // setupSliderInfo needs adapterSlider to be assigned first, since it sets it on the pager
        // and reads its count.
        setupSliderInfo();
        // Resets the dots to the first slide, matching the page the new adapter starts on.
        setupSliderIndicator(0);
    }

    /**
     * Attaches the slider adapter, replaces the shimmer with the pager, and schedules the
     * auto-advance when there is at least one slide. A page listener then keeps the dots in step.
     */
    public void setupSliderInfo(){
        try {
            // The shimmer is stopped, hidden and then removed from the layout with GONE, so it no
            // longer takes space.
            vpSlider.setAdapter(adapterSlider);
            homeSliderShimmer.stopShimmer();
            homeSliderShimmer.hideShimmer();
            homeSliderShimmer.setVisibility(View.GONE);
            // The previous timer is cancelled before a new one is made, so a refresh does not
            // leave two timers advancing the slides.
            if (sliderTimer != null) sliderTimer.cancel();

            // With zero slides, no timer is created and the pager stays in its current visibility
            // state.
            if (adapterSlider.getCount() > 0) {
                vpSlider.setVisibility(View.VISIBLE);

                //This Timer have been used to Scroll/Slide the slider image automatically by coding
                final Handler handler = new Handler();
                // Advances one page and wraps to the start after the last one. Example: with 4
                // slides at position 3, pos becomes -1, so the pager moves to 0.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The current item is read fresh on every tick, so a manual swipe changes
                        // where the next automatic step starts.
                        int pos = vpSlider.getCurrentItem();
                        if (pos == adapterSlider.getCount() - 1)
                            pos = -1;

                        // Moves with smooth scrolling and then sets the dot for the same target
                        // position.
                        vpSlider.setCurrentItem(pos + 1, true);
                        setupSliderIndicator(pos + 1);
                    }
                };

                // The Timer fires on its own background thread and only posts the runnable to the
                // Handler, so the ViewPager is still changed on the thread the Handler was created
                // on. The first tick comes after 3000 ms and later ticks come every 4500 ms. A refresh
                // replaces the previous timer (cancelled above), and leaving the screen ends it.
                sliderTimer = new Timer();
                sliderTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(runnable);
                    }
                }, 3000, 4500);
            }
        } catch (NullPointerException e){

        }

        // Updates the dots while the pager scrolls and again when a page is selected.
        // onPageScrolled reports the left-most visible page during a drag.
        vpSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                setupSliderIndicator(i);
            }

            @Override
            public void onPageSelected(int i) {
                setupSliderIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Highlights the dot at currentPos and clears the other three. Only positions 0 to 3 are
     * handled, and any other value leaves the dots unchanged.
     */
    private void setupSliderIndicator(int currentPos){
        // Each branch sets all four backgrounds, so no dot keeps the selected state left by a
        // previous position.
        if (currentPos == 0){
            indicatorOne.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_selected));
            indicatorTwo.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorThree.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorFour.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
        } else if (currentPos == 1){
            indicatorOne.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorTwo.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_selected));
            indicatorThree.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorFour.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
        } else if (currentPos == 2){
            indicatorOne.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorTwo.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorThree.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_selected));
            indicatorFour.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
        } else if (currentPos == 3){
            indicatorOne.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorTwo.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorThree.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_not_selected));
            indicatorFour.setBackground(getResources().getDrawable(R.drawable.bg_dot_slider_indication_selected));
        }
    }

    /**
     * Fetches one category's posts, stores them, and then requests the next selected category. The
     * chain is sequential, so the requests never overlap.
     */
    public void loadCategoryWisePosts(int categoryID) {
        //This code Load single category of posts using backend (server side)
        ApiUtils.getApiInterface().getPostsByCategory(1, categoryID).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                // On an unsuccessful response or a failure, the chain stops here and later
                // categories are not fetched.
                if (response.isSuccessful()) {
                    List<Post> categoryWisePost = new ArrayList<>();
                    categoryWisePost.addAll(response.body());
                    // A copy of the body is stored as a new inner list, one per category, in
                    // request order.
                    categoryWisePostList.add(categoryWisePost);

                    //This is for next category
                    currentCategoryIndex++;
                    // Example: with 3 selected categories, indexes 0, 1 and 2 are requested in
                    // turn. After the third response the index is 3 and the chain ends.
                    if (currentCategoryIndex < selectableCategoryList.size())
                        loadCategoryWisePosts(selectableCategoryList.get(currentCategoryIndex).getCategoryId());
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the categories. When the server reports more than one page, the page size is
     * enlarged and the request is repeated so the whole set arrives in one page.
     */
    public void loadCategories() {
        //for loading all categories
        ApiUtils.getApiInterface().getCategories(perPageCount).enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful()) {
                    // Reads the x-wp-totalpages response header as an integer. The decision below
                    // depends only on this value.
                    int totalPageCount = Integer.parseInt(response.headers().get("x-wp-totalpages"));
                    // Example: perPageCount 5 with 3 pages reported gives 15, and the repeated
                    // call expects 1 page. Nothing is stored until a single-page response arrives.
                    if (totalPageCount > 1) {
                        // Uses the current page size times the page count, which covers every
                        // category given the size that produced that count.
                        perPageCount = perPageCount * totalPageCount;
                        loadCategories();
                    } else {
                        // Both lists are cleared together so a refresh does not duplicate
                        // categories in either one.
                        if (!categoryList.isEmpty() || !categoryListZeroParent.isEmpty()){
                            categoryList.clear();
                            categoryListZeroParent.clear();
                        }
                        // The full list is kept for handing to sub-category and menu screens,
                        // while the strip shows only the filtered list built below.
                        categoryList.addAll(response.body());
                        if (categoryList.size() > 0) {
                            mCategoryLayout.setVisibility(View.VISIBLE);
                        }

                        //From all categoryList loading category and keeping a separate for those category that has parent = 0
                        for (int i = 0; i < categoryList.size(); i++){
                            // Keeps only the categories whose parent is 0, in server order, for
                            // the horizontal strip.
                            if (categoryList.get(i).getParent() == 0){
                                categoryListZeroParent.add(categoryList.get(i));
                            }
                        }
                        // The slider body becomes visible only once categories load, not when the
                        // slides themselves are ready.
                        categoriesAdapter.notifyDataSetChanged();
                        vpSliderBody.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                showEmptyView();
                t.printStackTrace();
            }
        });
    }

    /**
     * Appends two groups to the drawer menu: one item per category stored in TinyDB, then a fixed
     * More Info group of links and actions.
     */
    private void createDrawerCategory(){
        // Set first, so repeated onPostResume calls do not add these groups again for the same
        // activity instance.
        canSetupNavigationSlider = false;
        Menu myMenu = homeNavigation.getMenu();
        android.view.SubMenu carbonLearning = myMenu.addSubMenu("Main Categories");
        // Reads the category list saved under the articleCategory key. Each entry becomes one
        // drawer item with the category icon.
        ArrayList<ModelArticleCategory> wpCategory = tinyDB.getWPCategory("articleCategory");
        // singleCategory is final so each anonymous listener keeps its own category for the id
        // passed below.
        for (final ModelArticleCategory singleCategory : wpCategory){
            carbonLearning.add(singleCategory.getTitle()).setIcon(R.drawable.ic_category).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The id is passed as a String extra named categoryID, built by appending an
                    // empty string to it.
                    startActivity(new Intent(ActivityHome.this, ActivityCategory.class).putExtra("categoryID", singleCategory.getId() + ""));
                    return false;
                }
            });
        }

        android.view.SubMenu moreInfo = myMenu.addSubMenu("More Info");
        moreInfo.add("About Us").setIcon(R.drawable.ic_nav_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Browser links pass the target URL in the browserURL extra, read from the static
                // page constants in ActivityConfig.
                Intent inPage = new Intent(ActivityHome.this, ActivityBrowser.class);
                inPage.putExtra("browserURL", ActivityConfig.PAGE_ABOUT);
                startActivity(inPage);
                return false;
            }
        });

        moreInfo.add(R.string.label_about_app).setIcon(R.drawable.ic_nav_about).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(ActivityHome.this, ActivityAbout.class));
                return false;
            }
        });

        moreInfo.add("Share App").setIcon(R.drawable.ic_post_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                shareTheApp();
                return false;
            }
        });

        moreInfo.add("Give A Star").setIcon(R.drawable.ic_nav_star).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                rateTheApp();
                return false;
            }
        });

        moreInfo.add("App Settings").setIcon(R.drawable.ic_nav_settings).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(ActivityHome.this, ActivitySettings.class));
                return false;
            }
        });

        moreInfo.add("Refund Policy").setIcon(R.drawable.ic_nav_refund_policy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(ActivityHome.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.PAGE_REFUND_POLICY));
                return false;
            }
        });

        moreInfo.add("Privacy Policy").setIcon(R.drawable.ic_nav_privacy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(ActivityHome.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.PAGE_PRIVACY_POLICY));
                return false;
            }
        });

        moreInfo.add("Terms and Conditions").setIcon(R.drawable.ic_nav_terms_condition).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(ActivityHome.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.PAGE_TERMS_CONDITIONS));
                return false;
            }
        });
    }

    /**
     * Shares a plain-text message through the system chooser. The message includes the app name
     * and a store link built from this app's package name.
     */
    private void shareTheApp(){
        String myApp = getPackageName();
        Intent shareApp = new Intent();
        shareApp.setAction(Intent.ACTION_SEND);
        // The link ends with the package name, so it always points at the installed app's own
        // store listing.
        String customMsg = "Hey! get " + getString(R.string.app_name) + " the one and only educational app that provide accurate information regarding exam details like NEET, JEE, KEAM, Nursing, ICAR, Paramedical, Allied health science courses, etc. and details regarding the Indian colleges and a lot more!" +
                "\n\nInstall App Now: https://play.google.com/store/apps/details?id=" + myApp;
        shareApp.putExtra(Intent.EXTRA_SUBJECT, "Download Now!");
        shareApp.putExtra(Intent.EXTRA_TEXT, customMsg);
        shareApp.setType("text/plain");
        // createChooser shows the share sheet with its title, letting the user pick any app that
        // accepts text/plain.
        startActivity(Intent.createChooser(shareApp, "Share App Via"));
    }

    /**
     * Opens this app's store listing through the market scheme. If nothing handles that scheme,
     * the web listing is opened instead.
     */
    private void rateTheApp(){
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // The fallback keeps the same package id and uses an https URL, which a browser can
            // open.
            startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Back first closes an open drawer. Only a second press goes to the base handling.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any call to finish() on this screen, including the one in the drawer's Home item, ends this
     * activity together with the activities below it that share its affinity.
     */
    @Override
    public void finish() {
        finishAffinity();
    }

    /**
     * Stopping the slider timer here ends its background thread, so it no longer posts slide
     * changes to a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sliderTimer != null) sliderTimer.cancel();
    }

    /**
     * Runs on every resume. It sets up the drawer groups once, stores the push-notification device
     * id, resets the bottom bar to Home, and reloads the drawer header so profile changes made
     * elsewhere appear on return.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // True only until the first createDrawerCategory call, so the groups are added on the
        // first resume alone.
        if (canSetupNavigationSlider){
            createDrawerCategory();
        }

        // Copies the OneSignal user id into a static field on ActivityConfig, where other code can
        // read it.
        ActivityConfig.ONESIGNAL_PLAYER_ID = OneSignal.getDeviceState().getUserId();
        Log.d("logOneSignalNoteTest", "Player ID: " + ActivityConfig.ONESIGNAL_PLAYER_ID);

        // Another screen opened from the bottom bar may have moved the underline. This puts it
        // back on Home.
        selectBottomItem(0);

        //For navigation header
        userID = tinyDB.getString("userID");
        // The header reads the profile values cached in TinyDB under these keys, not from the
        // network.
        userImage = tinyDB.getString("userImage");
        userFullName = tinyDB.getString("userFullName");
        userEmail = tinyDB.getString("userEmail");

        // Text views are set on every resume, so edits made in the profile screens show up when
        // the user comes back.
        navUserFullName.setText(userFullName);
        navUserEmail.setText(userEmail);

        // Glide shows the ic_user placeholder until the image loads, and it is also shown for an
        // empty or missing URL.
        Glide.with(this).load(userImage).placeholder(R.drawable.ic_user).into(navUserImage);

        // Hands this activity to a shared helper after the header is updated. This class does not
        // use any result from it.
        HelperCode.getFirebaseDateTimeAndContinue(this);
    }

    /**
     * Inflates menu_home into the options menu and keeps the base result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the Bookmarks, Share and Rate options here and leaves the Profile option with no
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_home_bookmarks){
            startActivity(new Intent(this, ActivityBookmark.class));
        } else if (item.getItemId() == R.id.menu_home_profile){
            //The profile item has no action here
        } else if (item.getItemId() == R.id.menu_home_share_app){
            shareTheApp();
        } else if (item.getItemId() == R.id.menu_home_give_stars){
            rateTheApp();
        }
        // The base result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
}
