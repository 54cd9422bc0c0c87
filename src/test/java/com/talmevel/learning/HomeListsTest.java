/*
 * Robolectric tests of the home screen, the menu and article lists, search and bookmarks, run
 * against the local site from WordPressSite.start, which is made the app's site through the static
 * ActivityConfig.WORDPRESS_URL. Each test builds its activity, waits for row counts, clicks rows
 * or buttons and checks the extras of the next started intent. siteInFront puts a loopback
 * HttpServer in front of that site to record requests, forward them with their paging headers and
 * replace one answer, so tests can count calls and shape responses. Tests that use it stop it in
 * finally, and point the URL back at the site before building more screens.
 */
package com.talmevel.learning;

import static android.os.Looper.getMainLooper;
import static com.talmevel.learning.StandIns.count;
import static com.talmevel.learning.StandIns.next;
import static com.talmevel.learning.StandIns.tapDrawerItem;
import static com.talmevel.learning.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.talmevel.learning.activity.ActivityArticleDetail;
import com.talmevel.learning.activity.ActivityArticleList;
import com.talmevel.learning.activity.ActivityBookmark;
import com.talmevel.learning.activity.ActivityCategory;
import com.talmevel.learning.activity.ActivityCategorySub;
import com.talmevel.learning.activity.ActivityChat;
import com.talmevel.learning.activity.ActivityCollege;
import com.talmevel.learning.activity.ActivityConfig;
import com.talmevel.learning.activity.ActivityHome;
import com.talmevel.learning.activity.ActivityMenuList;
import com.talmevel.learning.activity.ActivityMenuSubList;
import com.talmevel.learning.activity.ActivitySearch;
import com.talmevel.learning.api.models.category.Category;
import com.talmevel.learning.api.models.menus.SubMenuItem;
import com.talmevel.learning.data.sqlite.FavouriteDbController;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.model.ModelArticleCategory;
import com.talmevel.learning.utility.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Home, the article lists, search and bookmarks against the WordPress stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @Before
    public void setUp() {
        // WORDPRESS_URL is static, and siteInFront changes it in some tests, so each test sets it
        // again here before any activity is built.
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        StandIns.reset();
        StandIns.signIn("Asha Nair", "asha@example.com");
        // What the splash stores: ad units and the sponsor slots
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        StandIns.putAdUnitsAndPageSponsors(tinyDB);
        // One stored category, id 2. The drawer lists it by its title and opens it in
        // ActivityCategory with categoryID 2.
        ModelArticleCategory examNews = new ModelArticleCategory().withId("2");
        examNews.setTitle("Exam News");
        tinyDB.putWPCategory("articleCategory", new ArrayList<>(Arrays.asList(examNews)));
    }

    /** Clicks the view with the given id in the row at the position (laid out first). */
    private static void clickRow(RecyclerView rv, int position, int viewId) {
        // Scrolling and idling 50 ms first gives the row a view holder; a row still without one
        // fails the assert instead of throwing on null.
        rv.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.findViewById(viewId).performClick();
    }

    private static View pageView(ViewPager pager, int position) {
        // instantiateItem returns the page's fragment; its view stays null until the fragment is
        // created, which is why callers wait on it first.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * A loopback site in front of the stand-in one, made the app's site: records each request and
     * answers the address ending in the given path itself, with the given body, when given them.
     */
    private static HttpServer siteInFront(List<String> requests, String path, String answer) throws Exception {
        // The site address is taken before the proxy starts. Port 0 lets the system choose a free
        // loopback port, read back from getAddress.
        String standIn = standin.wordpress.WordPressSite.start();
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            // Every request is recorded before it is answered, so the list holds the app's calls
            // in arrival order; a CopyOnWriteArrayList is passed because the server's threads
            // write to it while the test reads.
            requests.add(uri);
            int code = 200;
            byte[] body;
            // Only when both a path and an answer are given are matching requests answered here,
            // always with status 200. With nulls, as in the paging and search tests, every request
            // is forwarded.
            if (answer != null && uri.endsWith(path)) {
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else {
                // substring(1) drops the leading slash because the base address ends with one.
                // Error statuses are read from getErrorStream, so a 404 is passed on with its body
                // and code.
                HttpURLConnection c = (HttpURLConnection) new URL(standIn + uri.substring(1)).openConnection();
                code = c.getResponseCode();
                try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                    body = in.readAllBytes();
                }
                // The paging headers are copied because the article lists stop on the total page
                // count; without X-WP-TotalPages the paging checks could not pass.
                for (String header : new String[]{"X-WP-Total", "X-WP-TotalPages"}) {
                    if (c.getHeaderField(header) != null) ex.getResponseHeaders().set(header, c.getHeaderField(header));
                }
            }
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // sendResponseHeaders takes the full body length, so the body is complete before it is
            // written; close ends the exchange.
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        // From here on the app talks to the proxy, until a test sets WORDPRESS_URL again.
        ActivityConfig.WORDPRESS_URL = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        return site;
    }

    // Home shows the site's posts, menu items and categories, and its buttons open the right screens
    @Test
    public void homeLoadsFromTheSiteAndOpensScreens() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        RecyclerView posts = home.findViewById(R.id.rvPosts);
        RecyclerView menus = home.findViewById(R.id.rvMenus);
        RecyclerView categories = home.findViewById(R.id.rvCategories);
        ViewPager featured = home.findViewById(R.id.pagerFeaturedPost);
        ViewPager slider = home.findViewById(R.id.home_slider);
        // 10 recent posts: 4 in the slider, 6 in the grid; 3 sticky posts; 4 items of the one menu;
        // 5 top-level categories
        waitFor("home loaded", () -> count(posts) == 6 && count(menus) == 4 && count(categories) == 5
                && featured.getAdapter() != null && featured.getAdapter().getCount() == 3);
        assertEquals(4, slider.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lytCategoryContainer).getVisibility());
        waitFor("announcements", () -> count(home.findViewById(R.id.homeAnnouncementRv)) > 0);

        // The first grid post is post 105, and the first category's sub list starts with
        // Admissions.
        clickRow(posts, 0, R.id.card_view_top);
        assertEquals(105, next(home, ActivityArticleDetail.class).getIntExtra("post_id", 0));
        clickRow(categories, 0, R.id.category_item_button);
        ArrayList<Category> page = next(home, ActivityCategorySub.class).getParcelableArrayListExtra("sub_category_list");
        assertEquals("Admissions", page.get(0).getName());

        // category_id -1 with is_featured false is the recent-posts list; the featured see-more
        // sets is_featured true.
        home.findViewById(R.id.homeCenterNewUpdates).performClick();
        Intent recent = next(home, ActivityArticleList.class);
        assertEquals(-1, recent.getIntExtra("category_id", 0));
        assertFalse(recent.getBooleanExtra("is_featured", true));
        home.findViewById(R.id.txt_see_more_featured).performClick();
        assertTrue(next(home, ActivityArticleList.class).getBooleanExtra("is_featured", false));
        home.findViewById(R.id.homeCenterFindCollege).performClick();
        next(home, ActivityCollege.class);
        home.findViewById(R.id.homeBottomNavSearch).performClick();
        next(home, ActivitySearch.class);
        home.findViewById(R.id.homeBottomNavDiscussions).performClick();
        next(home, ActivityChat.class);
        // After the discussions tab is tapped, the line under it is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeBottomNavDiscussionsLine).getVisibility());

        // Drawer: its own items, then the categories the splash stored and the info pages
        NavigationView drawer = home.findViewById(R.id.navigationView);
        // performIdentifierAction runs the drawer's own bookmarks item; the category and info
        // pages are rows added at run time, found by title through tapDrawerItem.
        drawer.getMenu().performIdentifierAction(R.id.action_bookmarks, 0);
        next(home, ActivityBookmark.class);
        tapDrawerItem(drawer, "Exam News");
        assertEquals("2", next(home, ActivityCategory.class).getStringExtra("categoryID"));
        tapDrawerItem(drawer, "Privacy Policy");
        assertEquals(ActivityConfig.PAGE_PRIVACY_POLICY, next(home, ActivityBrowser.class).getStringExtra("browserURL"));

        // Pull to refresh: a downward drag on the list loads everything again, without duplicates
        Object firstFeatured = featured.getAdapter();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
        // A press near the top dragged down in 30-pixel steps to 900 and then released is the pull
        // gesture that SwipeRefreshLayout takes as a refresh, so isRefreshing is true afterwards.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner's end animation would call the listener; Robolectric draws no frames
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A new featured adapter object shows the data was replaced. The counts must then match
        // the first load, so a refresh that appends instead of replacing would fail here.
        waitFor("refreshed", () -> featured.getAdapter() != firstFeatured
                && home.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        waitFor("same content", () -> count(posts) == 6 && count(menus) == 4 && count(categories) == 5
                && featured.getAdapter().getCount() == 3);
    }

    // Home lists the submenu items of its one main menu; each opens by its object type
    @Test
    public void menuItemsOpenByObjectType() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        RecyclerView menus = home.findViewById(R.id.rvMenus);
        waitFor("menus", () -> count(menus) == 4 && count(home.findViewById(R.id.rvCategories)) == 5);

        // "Exam News" has a child: its children's list
        clickRow(menus, 0, R.id.menu_item_title);
        // The extra is the tapped SubMenuItem itself; it is reused below to build the sub-list
        // intent.
        SubMenuItem examNews = next(home, ActivityMenuSubList.class).getParcelableExtra("sub_menu_item");
        assertEquals("Kerala PSC", examNews.getSubMenuItems().get(0).getTitle());
        // "Study Notes" is a category
        clickRow(menus, 1, R.id.menu_item_title);
        Intent category = next(home, ActivityCategorySub.class);
        // A category item sends a one-entry sub list with its category, id 3, and the full
        // category list, six entries.
        assertEquals(3, (int) ((Category) category.getParcelableArrayListExtra("sub_category_list").get(0)).getID());
        assertEquals(6, category.getParcelableArrayListExtra("category_list").size());
        // "Top Story" is a post, "About Us" a page: both open the article screen
        clickRow(menus, 2, R.id.menu_item_title);
        assertEquals(101, next(home, ActivityArticleDetail.class).getIntExtra("post_id", 0));
        clickRow(menus, 3, R.id.menu_item_title);
        assertEquals(60, next(home, ActivityArticleDetail.class).getIntExtra("post_id", 0));

        // The sub-menu list shows the item's children, which open the same way
        Intent subIntent = new Intent(home, ActivityMenuSubList.class).putExtra("sub_menu_item", examNews)
                .putParcelableArrayListExtra("category_list", new ArrayList<Category>());
        ActivityMenuSubList subList = Robolectric.buildActivity(ActivityMenuSubList.class, subIntent).setup().get();
        RecyclerView items = subList.findViewById(R.id.menuListRv);
        assertEquals(1, count(items));
        clickRow(items, 0, R.id.menu_item_title);
        Intent child = next(subList, ActivityCategorySub.class);
        assertEquals(7, (int) ((Category) child.getParcelableArrayListExtra("sub_category_list").get(0)).getID());
    }

    // With several main menus Home lists the menus; one opens its item list
    @Test
    public void severalMainMenusAreListed() throws Exception {
        // Only the menus answer is replaced, with two menus, IDs 11 and 12; posts and everything
        // else still come from the site.
        HttpServer site = siteInFront(new CopyOnWriteArrayList<>(), "/menus",
                "[{\"ID\":11,\"name\":\"Main Menu\"},{\"ID\":12,\"name\":\"Footer\"}]");
        try {
            ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
            RecyclerView menus = home.findViewById(R.id.rvMenus);
            waitFor("main menus", () -> count(menus) == 2 && count(home.findViewById(R.id.rvPosts)) == 6);
            clickRow(menus, 1, R.id.menu_item_title);
            // With two main menus, each row opens ActivityMenuList with that menu's ID.
            assertEquals(12, next(home, ActivityMenuList.class).getIntExtra("menu_id", 0));
        } finally {
            site.stop(0);
        }

        // A main menu's list, from the stand-in site
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("menu_id", 11)
                .putParcelableArrayListExtra("category_list", new ArrayList<Category>());
        ActivityMenuList list = Robolectric.buildActivity(ActivityMenuList.class, intent).setup().get();
        RecyclerView items = list.findViewById(R.id.menuListRv);
        // Menu 11's four items come from the site; the first has children, so it opens the
        // sub-list.
        waitFor("menu items", () -> count(items) == 4);
        clickRow(items, 0, R.id.menu_item_title);
        next(list, ActivityMenuSubList.class);
    }

    // The article lists page on to the site's last page and stop there; category tabs
    @Test
    public void articleListsPageAndCategoryTabs() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        // No replaced path: each request is forwarded and recorded.
        HttpServer site = siteInFront(requests, null, null);
        Intent recentIntent = new Intent(Intent.ACTION_MAIN).putExtra("category_id", -1)
                .putExtra("title", "Recent Posts").putExtra("is_featured", false);
        ActivityArticleList recent = Robolectric.buildActivity(ActivityArticleList.class, recentIntent).setup().get();
        assertEquals("Recent Posts", recent.getTitle().toString());
        RecyclerView rv = recent.findViewById(R.id.postListRv);
        try {
            // Ten posts a page. Scrolling to the tenth row asks for page 2, which adds two posts,
            // twelve in all.
            waitFor("page 1", () -> count(rv) == 10);
            rv.scrollToPosition(9);
            waitFor("page 2", () -> count(rv) == 12);
            // x-wp-totalpages is 2: the end of page 2 asks for nothing more
            rv.scrollToPosition(11);
            waitFor("last page", () -> recent.findViewById(R.id.postListLoading).getVisibility() == View.GONE);
            // The sleep and idle give any further page request time to reach the proxy before it
            // stops, so the count of two below would catch it.
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
        } finally {
            site.stop(0);
        }
        assertEquals(2, requests.size());
        assertTrue(requests.get(1), requests.get(1).contains("page=2"));
        // The proxy is stopped; the URL goes back to the site before more screens load, and the
        // last row, post 112, still opens its article.
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        clickRow(rv, 11, R.id.card_view_top);
        assertEquals(112, next(recent, ActivityArticleDetail.class).getIntExtra("post_id", 0));

        Intent featuredIntent = new Intent(Intent.ACTION_MAIN).putExtra("category_id", -1)
                .putExtra("title", "Featured Posts").putExtra("is_featured", true);
        ActivityArticleList featured = Robolectric.buildActivity(ActivityArticleList.class, featuredIntent).setup().get();
        waitFor("featured", () -> count(featured.findViewById(R.id.postListRv)) == 3);

        Intent admissionsIntent = new Intent(Intent.ACTION_MAIN).putExtra("category_id", 5)
                .putExtra("title", "Admissions").putExtra("is_featured", false);
        ActivityArticleList admissions = Robolectric.buildActivity(ActivityArticleList.class, admissionsIntent).setup().get();
        waitFor("category posts", () -> count(admissions.findViewById(R.id.postListRv)) == 3);

        // Category tabs: one per top-level category, the asked one selected; Exam News shows its
        // sub-category, which opens on its own
        Intent tabsIntent = new Intent(Intent.ACTION_MAIN).putExtra("categoryID", "5");
        ActivityCategory tabs = Robolectric.buildActivity(ActivityCategory.class, tabsIntent).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        waitFor("tabs", () -> pager.getAdapter().getCount() == 5);
        // The tab for id 5 is the one selected when the screen opens.
        assertEquals("Admissions", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        pager.setCurrentItem(0);
        waitFor("first tab", () -> pageView(pager, 0) != null);
        RecyclerView sub = pageView(pager, 0).findViewById(R.id.postListSubCategoryRv);
        // The first tab has one sub-category and four posts; that sub-category opens on its own
        // screen with two posts.
        waitFor("sub-categories", () -> count(sub) == 1 && count(pageView(pager, 0).findViewById(R.id.postListRv)) == 4);
        clickRow(sub, 0, R.id.category_item_button);
        Intent subIntent = next(tabs, ActivityCategorySub.class);
        ActivityCategorySub kerala = Robolectric.buildActivity(ActivityCategorySub.class, subIntent).setup().get();
        assertEquals("Kerala PSC", kerala.getTitle().toString());
        waitFor("sub-category posts", () -> count(kerala.findViewById(R.id.postListRv)) == 2);
    }

    // With fewer than four recent posts all go to the slider; its timer is replaced on a
    // refresh and ends with the screen
    @Test
    public void fewRecentPostsAndTheSliderTimer() throws Exception {
        // Three posts are fetched from the site with per_page=3, and the proxy returns them as
        // page 1 of recent posts, so home gets fewer than four.
        String threePosts = new String(new URL(standin.wordpress.WordPressSite.start()
                + "wp-json/wp/v2/posts?_embed=true&per_page=3").openStream().readAllBytes(), StandardCharsets.UTF_8);
        HttpServer site = siteInFront(new CopyOnWriteArrayList<>(), "/posts?_embed=true&page=1", threePosts);
        // The number of threads with the Timer- prefix is read before home starts; it must return
        // to this number after the screen is destroyed.
        long timers = StandIns.threads("Timer-");
        try {
            ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
            ActivityHome home = controller.get();
            ViewPager slider = home.findViewById(R.id.home_slider);
            waitFor("slider", () -> slider.getAdapter() != null && slider.getAdapter().getCount() == 3);
            // All three posts go to the slider and none to the grid.
            assertEquals(0, count(home.findViewById(R.id.rvPosts)));
            Object first = slider.getAdapter();
            // Called directly to reload; a different adapter object shows the slider was rebuilt,
            // and with it its timer.
            home.loadRecentPosts();
            waitFor("refreshed", () -> slider.getAdapter() != first);
            controller.pause().stop().destroy();
            waitFor("slider timer ended", () -> StandIns.threads("Timer-") == timers);
        } finally {
            site.stop(0);
        }
    }

    // A late reply for an earlier term is dropped, and the list end asks for each page once
    @Test
    public void searchShowsTheLatestTermAndPagesOnce() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer site = siteInFront(requests, null, null);
        try {
            ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
            EditText box = search.findViewById(R.id.searchArticleEt);
            RecyclerView results = search.findViewById(R.id.articleSearchRv);
            // Two searches are started back to back, so the reply for the first term may arrive
            // after the one for the second.
            box.setText("kerala");
            search.findViewById(R.id.articleSearchBt).performClick();
            box.setText("the");
            search.findViewById(R.id.articleSearchBt).performClick();
            waitFor("both asked", () -> requests.size() >= 2);
            // The sleep lets a late reply for the first term arrive before checking that the list
            // holds ten results of the newer term.
            Thread.sleep(300);
            waitFor("page 1 of the new term", () -> count(results) == 10);
            // More scroll callbacks at the list end while page 2 is asked for
            results.scrollToPosition(9);
            shadowOf(getMainLooper()).idle();
            results.scrollBy(0, -10);
            waitFor("page 2", () -> count(results) == 12);
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
        } finally {
            site.stop(0);
        }
        // "kerala", then pages 1 and 2 of "the": none asked twice, none past the last page
        assertEquals(3, requests.size());
        // The third request is page 2 of the newer term.
        assertTrue(requests.get(2), requests.get(2).contains("page=2&search=the"));
    }

    // Search finds posts or says there are none; bookmarks are listed, opened and deleted
    @Test
    public void searchAndBookmarks() throws Exception {
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText box = search.findViewById(R.id.searchArticleEt);
        RecyclerView results = search.findViewById(R.id.articleSearchRv);
        // A two-letter term is rejected with an error on the box; a longer term finds two posts
        // and shows the list.
        box.setText("ab");
        search.findViewById(R.id.articleSearchBt).performClick();
        assertNotNull(box.getError());
        box.setText("kerala");
        search.findViewById(R.id.articleSearchBt).performClick();
        waitFor("results", () -> count(results) == 2);
        assertEquals(View.VISIBLE, results.getVisibility());
        // A term with no results hides the list, empties it and shows articleSearchEmpty.
        box.setText("no such words");
        search.findViewById(R.id.articleSearchBt).performClick();
        waitFor("nothing found", () -> search.findViewById(R.id.articleSearchEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, count(results));

        // A bookmark inserted straight into the favourites database with no image; the bookmarks
        // screen lists it when built.
        new FavouriteDbController(RuntimeEnvironment.getApplication()).insertData(104, null, "National merit scholarship applications open",
                "2026-12-14T10:45:00", "Scholarships");
        ActivityController<ActivityBookmark> controller = Robolectric.buildActivity(ActivityBookmark.class).setup();
        ActivityBookmark bookmarks = controller.get();
        RecyclerView list = bookmarks.findViewById(R.id.bookmarkRv);
        assertEquals(1, count(list));
        clickRow(list, 0, R.id.card_view_top);
        // The stored date and time is shown as day, short month name and year.
        assertEquals("14 Dec 2026", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.date_text)).getText().toString());
        assertEquals(104, next(bookmarks, ActivityArticleDetail.class).getIntExtra("post_id", 0));

        // Delete-all asks for confirmation in an AlertDialog. The positive button confirms, and
        // the two idles let the deletion and the list update run before the checks.
        bookmarks.onOptionsItemSelected(new RoboMenuItem(R.id.menus_delete_all));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.bookmarkEmpty).getVisibility());
        // The deleted bookmark is no longer shown
        assertEquals(0, list.getChildCount());
    }
}
