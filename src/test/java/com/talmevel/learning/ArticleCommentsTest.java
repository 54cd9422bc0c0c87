/*
 * Robolectric tests that drive the article detail screen, the in-app browser and the comment
 * screens against the WordPress site started in setUp and the Firestore instance, checking both
 * what each screen shows and what it writes back. setUp signs a user in and fills the TinyDB
 * profile before every test, and most tests then start from openPost101, which waits until the
 * post and its comment count have both arrived. Screens are chained the way the framework would
 * chain them: the intent one activity started is taken from its shadow, the next activity is built
 * from it, and that activity's result intent is handed back with receiveResult. Comment counts are
 * read from the site through siteComments rather than fixed, because comments posted by one test
 * stay on the site for the tests after it.
 */
package com.talmevel.learning;

import static android.os.Looper.getMainLooper;
import static com.talmevel.learning.StandIns.text;
import static com.talmevel.learning.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;
import com.talmevel.learning.activity.ActivityArticleDetail;
import com.talmevel.learning.activity.ActivityComment;
import com.talmevel.learning.activity.ActivityCommentAdd;
import com.talmevel.learning.activity.ActivityCommentReply;
import com.talmevel.learning.activity.ActivityConfig;
import com.talmevel.learning.api.http.ApiUtils;
import com.talmevel.learning.api.models.posts.post.CommentsAndReplies;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.data.sqlite.FavouriteDbController;
import com.talmevel.learning.discussion.activities.ActivityImageViewer;
import com.talmevel.learning.fragment.FragmentCommentAdd;
import com.talmevel.learning.model.ModelBase;
import com.talmevel.learning.utility.TinyDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Article detail, the in-app browser and the comment screens against the WordPress stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleCommentsTest {

    /**
     * Title the site returns for post 101; openPost101 waits for it in the title view, and the
     * bookmark and the shared and spoken text are compared against it.
     */
    private static final String POST_101 = "NEET 2027 exam dates announced";

    @Before
    public void setUp() {
        // WORDPRESS_URL is a shared static that some tests below point at another server, so it is
        // set again from WordPressSite.start() before every test; siteComments and every screen
        // build their request addresses from it.
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        StandIns.reset();
        // The returned user gives the UID stored as userID; the screens read the profile from
        // these four TinyDB keys, and rejectedCommentShowsTheSiteMessage later blanks userEmail
        // and userMobile to reach the refusal and profile paths.
        FirebaseUser user = StandIns.signIn("Asha Nair", "asha@example.com");
        // The profile as the app keeps it after sign-in and profile edit
        TinyDB tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
        tinyDB.putString("userID", user.getUid());
        tinyDB.putString("userFullName", "Asha Nair");
        tinyDB.putString("userEmail", "asha@example.com");
        tinyDB.putString("userMobile", "9876543210");
        // What the splash stores: ad units and the sponsor slots
        StandIns.putAdUnitsAndPageSponsors(tinyDB);
    }

    /**
     * Reads the item count straight from the adapter, so no layout is needed; it throws
     * NullPointerException if the activity has no rvComments view or its adapter is not set yet.
     */
    private static int count(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvComments);
        return rv.getAdapter().getItemCount();
    }

    /**
     * RecyclerView only creates view holders during layout, so the list is measured 1080 px wide
     * and at most 4000 px tall and laid out before the row is looked up; a position outside the
     * laid-out rows gives a null holder and a NullPointerException.
     */
    private static void clickRow(Activity activity, int position, int viewId) {
        RecyclerView rv = activity.findViewById(R.id.rvComments);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** The comments of the post as the site lists them now. */
    private static List<CommentsAndReplies> siteComments() throws Exception {
        // Uses the app's own API interface to fetch the comments of post 101 (top-level and
        // replies alike) and executes the call synchronously on the test thread; the assertions
        // built on it compare against the site's current list.
        return ApiUtils.getApiInterface().getCommentsAndReplies(
                ActivityConfig.WORDPRESS_URL + "wp-json/wp/v2/comments?post=101", 100).execute().body();
    }

    /**
     * Builds the article screen with post_id 101 through setup() and blocks in waitFor until the
     * title matches and the "View More (" text is shown, so both the post request and the comment
     * request have finished before the caller asserts anything.
     */
    private static ActivityArticleDetail openPost101() throws InterruptedException {
        ActivityArticleDetail detail = Robolectric.buildActivity(ActivityArticleDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityArticleDetail.class).putExtra("post_id", 101))
                .setup().get();
        waitFor("post 101 and its comments", () -> POST_101.equals(text(detail, R.id.title_text))
                && text(detail, R.id.homeAnnouncementBtMore).startsWith("View More ("));
        return detail;
    }

    /**
     * Takes the next activity started for a result from the shadow's queue and checks its target
     * class; each call consumes one entry, and the returned IntentForResult carries the request
     * code and the intent that receiveResult needs later.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> expected) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("started " + expected.getSimpleName(), started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    // A post from the site with read time, views, likes, bookmark, share, read aloud, image viewer and comment preview
    @Test
    public void articleDetailShowsPost101AndBookmarksIt() throws Exception {
        // News font size "Large" from the settings screen
        RuntimeEnvironment.getApplication().getSharedPreferences("ActivitySettings", 0).edit()
                .putInt("appNewsFontSize", 2).commit();
        ActivityArticleDetail detail = openPost101();
        WebView webView = detail.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        // The post body is loaded with loadDataWithBaseURL rather than a URL, so the check reads
        // the data of the last such call.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("National Testing Agency"));
        // The font size 2 written just above is expected to show as a text zoom of 120.
        assertEquals(120, webView.getSettings().getTextZoom());
        assertTrue(text(detail, R.id.post_mins_read).endsWith("Read"));
        assertTrue(text(detail, R.id.date_text).startsWith("Published On "));
        // The page has loaded: the placeholder goes
        web.getWebViewClient().onPageFinished(webView, null);
        assertEquals(View.GONE, detail.findViewById(R.id.articleDetailShimmer).getVisibility());

        // Views and likes live in the Firestore stand-in: the first visit counts one view
        waitFor("views", () -> "1 Views".equals(text(detail, R.id.post_views)));
        waitFor("likes", () -> "0".equals(text(detail, R.id.post_like_count)));
        detail.findViewById(R.id.post_like_add).performClick();
        waitFor("liked", () -> "1".equals(text(detail, R.id.post_like_count)));

        // Comment preview: three top-level comments of four
        List<CommentsAndReplies> site = siteComments();
        // The button shows the size of the site's whole comment list for the post, so it follows
        // comments other tests have posted, while the preview list stays at three rows.
        assertEquals("View More (" + site.size() + ")", text(detail, R.id.homeAnnouncementBtMore));
        assertEquals(3, count(detail));

        // Bookmark
        detail.findViewById(R.id.imgBtnFavourite).performClick();
        // The bookmark is read back through FavouriteDbController; exactly one row shows that a
        // single click stored one bookmark, with the post's ID and title.
        List<ModelBase> bookmarks = new FavouriteDbController(detail).getAllData();
        assertEquals(1, bookmarks.size());
        assertEquals(101, bookmarks.get(0).getPostId());
        assertEquals(POST_101, bookmarks.get(0).getPostTitle());

        // Share: title and text in a chooser
        detail.findViewById(R.id.imgBtnShare).performClick();
        // The share button starts a chooser; the share intent itself sits inside it as
        // EXTRA_INTENT, and its text must begin with the title and a blank line.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(POST_101 + "\n\n"));

        // Read aloud: title and text are spoken, and a second tap stops
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ImageButton speaker = detail.findViewById(R.id.imgBtnSpeaker);
        speaker.performClick();
        // Idling the main looper runs what the click posted, so the TextToSpeech instance exists
        // before getLastTextToSpeechInstance reads it.
        shadowOf(getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never calls the init listener by itself; calling onInit with SUCCESS is what
        // lets the screen start speaking.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(POST_101 + "."));
        // The icon is checked by the resource it was created from: voice-off while speaking, and
        // voice-on again after the second tap shuts the engine down.
        assertEquals(R.drawable.ic_post_voice_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        speaker.performClick();
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(R.drawable.ic_post_voice_on, shadowOf(speaker.getDrawable()).getCreatedFromResId());

        // Featured image: tapping it opens the image viewer with its address
        waitFor("image loaded", () -> detail.findViewById(R.id.post_img).hasOnClickListeners());
        detail.findViewById(R.id.post_img).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityImageViewer.class.getName(), viewer.getComponent().getClassName());
        // The image comes from the local site, so its address begins with WORDPRESS_URL; the
        // viewer is then built from the same intent and must end up showing a drawable.
        assertTrue(viewer.getStringExtra("imageUrl").startsWith(ActivityConfig.WORDPRESS_URL));
        ActivityImageViewer imageViewer = Robolectric.buildActivity(ActivityImageViewer.class, viewer).setup().get();
        ImageView photo = imageViewer.findViewById(R.id.photo_view);
        waitFor("image shown", () -> photo.getDrawable() != null);
    }

    // A device counts one view per article, and a second tap on like takes the like back
    @Test
    public void viewsCountOncePerDeviceAndLikeToggles() throws Exception {
        // The article's counters are stored under WordPress/Data/Article/101; reading that
        // document checks the stored numbers, not only the text on screen.
        DocumentReference article = FirebaseFirestore.getInstance().collection("WordPress")
                .document("Data").collection("Article").document("101");
        ActivityArticleDetail first = openPost101();
        waitFor("first view", () -> "1 Views".equals(text(first, R.id.post_views)));
        ActivityArticleDetail again = openPost101();
        // A second screen for the same post on the same device must still show 1, and the stored
        // contentViews must stay 1.
        waitFor("views of the second visit", () -> "1 Views".equals(text(again, R.id.post_views)));
        // The stored value is cast to Number and compared as a long, so the check passes whether
        // the document holds an Integer or a Long.
        assertEquals(1L, ((Number) article.get().getResult().get("contentViews")).longValue());

        waitFor("likes", () -> "0".equals(text(again, R.id.post_like_count)));
        again.findViewById(R.id.post_like_add).performClick();
        waitFor("liked", () -> "1".equals(text(again, R.id.post_like_count)));
        // A second tap on the same screen takes the like back; both the shown count and the stored
        // contentLikes return to 0.
        again.findViewById(R.id.post_like_add).performClick();
        waitFor("like taken back", () -> "0".equals(text(again, R.id.post_like_count)));
        assertEquals(0L, ((Number) article.get().getResult().get("contentLikes")).longValue());
    }

    // An article whose featured image has no media details is bookmarked without an image; its
    // banner ad is added once, however often the screen resumes
    @Test
    public void bookmarkWithoutMediaDetailsAndOneBanner() throws Exception {
        // The local site's address is kept so the finally block can put it back once the one-off
        // server is stopped.
        String standIn = ActivityConfig.WORDPRESS_URL;
        // The post JSON is fetched once from the local site and edited: removing media_details
        // from the first embedded featured media gives a post whose image carries no size data.
        JSONObject post = new JSONObject(new String(new URL(standIn + "wp-json/wp/v2/posts/101?_embed=true")
                .openStream().readAllBytes(), StandardCharsets.UTF_8));
        post.getJSONObject("_embedded").getJSONArray("wp:featuredmedia").getJSONObject(0).remove("media_details");
        byte[] body = post.toString().getBytes(StandardCharsets.UTF_8);
        // A JDK HttpServer on the loopback address, port 0 letting the system pick a free port,
        // answers every path with that single edited body, so any request the screen makes
        // receives the edited post.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The content length is the byte length of the UTF-8 body, not the length of the JSON
            // string.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        site.start();
        // Pointing the shared address at this server sends the article screen's requests to it
        // instead of to the local site.
        ActivityConfig.WORDPRESS_URL = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
        try {
            ActivityController<ActivityArticleDetail> controller = Robolectric.buildActivity(ActivityArticleDetail.class,
                    new Intent(RuntimeEnvironment.getApplication(), ActivityArticleDetail.class).putExtra("post_id", 101)).setup();
            ActivityArticleDetail detail = controller.get();
            waitFor("post 101", () -> POST_101.equals(text(detail, R.id.title_text)));
            detail.findViewById(R.id.imgBtnFavourite).performClick();
            ModelBase bookmark = new FavouriteDbController(detail).getAllData().get(0);
            assertEquals(101, bookmark.getPostId());
            // With no media details the bookmark is stored with a null image URL rather than
            // failing.
            assertNull(bookmark.getPostImageUrl());

            // Two pause and resume cycles follow the first resume; the banner holder must still
            // hold a single child, so the banner is not added again on each resume.
            controller.pause().resume().pause().resume();
            assertEquals(1, ((ViewGroup) detail.findViewById(R.id.admobBanner)).getChildCount());
        } finally {
            // stop(0) closes the server without waiting for open exchanges; both steps sit in
            // finally so a failed assertion still stops the server and restores the address.
            site.stop(0);
            ActivityConfig.WORDPRESS_URL = standIn;
        }
    }

    // The in-app browser shows the page it is given (here a sponsor's site), and a page that fails shows the empty view
    @Test
    public void browserShowsItsUrl() throws Exception {
        // The sponsor shown on an article opens its website here
        ActivityArticleDetail detail = openPost101();
        ((ViewGroup) detail.findViewById(R.id.adSponsor)).getChildAt(0).performClick();
        // The first child of the adSponsor slot comes from the sponsor data written in setUp, and
        // tapping it must start ActivityBrowser.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityBrowser.class.getName(), intent.getComponent().getClassName());
        // Address the sponsor slot of this page is expected to carry from the data stored by
        // putAdUnitsAndPageSponsors.
        String page = "https://www.example.org/SKVZ";
        ActivityBrowser browser = Robolectric.buildActivity(ActivityBrowser.class, intent).setup().get();
        WebView webView = browser.findViewById(R.id.browserWebView);
        // The browser loads the address from its intent and shows it as the title until the page
        // reports a title of its own.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals(page, text(browser, R.id.browserTitle));

        // As the page loads: its title, then the loader goes
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "About");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertEquals("About", text(browser, R.id.browserTitle));
        assertEquals(View.GONE, browser.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.noDataView).getVisibility());

        // A page that can't be reached: the empty view stays after the page finishes
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, page, null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loadingView).getVisibility());
        client.onReceivedError(webView, mainFrame(page), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        client.onPageFinished(webView, page);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.noDataView).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.loadingView).getVisibility());
    }

    /**
     * Describes a plain GET of the given address for the main frame, with no redirect, no gesture
     * and an empty header map.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    // The comment list, its replies, and a new comment posted to the site and shown
    @Test
    public void commentsListAndAddingACommentPostsToTheSite() throws Exception {
        ActivityArticleDetail detail = openPost101();
        // Taken from the site now, since earlier tests may already have added comments to post
        // 101.
        int before = siteComments().size();

        detail.findViewById(R.id.homeAnnouncementBtMore).performClick();
        // The article opens the comment list for a result with request code 0; the list screen is
        // then built from that same intent.
        ShadowActivity.IntentForResult list = nextForResult(detail, ActivityComment.class);
        assertEquals(0, list.requestCode);
        ActivityComment comments = Robolectric.buildActivity(ActivityComment.class, list.intent).setup().get();
        int rows = count(comments);
        // The list holds one row per top-level comment on the site, those whose parent is 0.
        assertEquals(rows, siteComments().stream().filter(c -> c.getParent() == 0).count());

        // Replies of Fathima's comment (202)
        List<CommentsAndReplies> shown = list.intent.getParcelableArrayListExtra("zero_parent_comments");
        int fathima = 0;
        while (!"Fathima K".equals(shown.get(fathima).getAuthorName())) fathima++;
        // Tapping the row's list_item opens the reply screen for a result, built here from the
        // started intent.
        clickRow(comments, fathima, R.id.list_item);
        Intent replyIntent = nextForResult(comments, ActivityCommentReply.class).intent;
        ActivityCommentReply reply = Robolectric.buildActivity(ActivityCommentReply.class, replyIntent).setup().get();
        assertEquals("Fathima K", text(reply, R.id.comnt_author_name));
        // Replies may have been added by other tests: the site's count is the one shown
        long replies = siteComments().stream().filter(c -> c.getParent() == 202).count();
        assertTrue(replies >= 1);
        assertEquals(replies + " Replies", text(reply, R.id.commentReplyCount));
        assertEquals(replies, count(reply));

        // A new comment through the dialog
        comments.findViewById(R.id.commentAddBtNew).performClick();
        shadowOf(getMainLooper()).idle();
        FragmentCommentAdd dialog = (FragmentCommentAdd) comments.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        ((EditText) dialog.getView().findViewById(R.id.commentAddEtComment)).setText("Where do I register?");
        dialog.getView().findViewById(R.id.commentAddBtPublish).performClick();
        // Polls until the list holds one row more than before posting, which follows the site
        // accepting the comment.
        waitFor("comment shown", () -> count(comments) == rows + 1);
        assertEquals("Your comment has been posted", ShadowToast.getTextOfLatestToast());
        List<CommentsAndReplies> site = siteComments();
        assertEquals(before + 1, site.size());
        // Index 0 is checked because the assertion takes the site's list as newest first, making
        // the first entry the comment just posted by the signed-in user.
        assertEquals("Asha Nair", site.get(0).getAuthorName());
        assertTrue(site.get(0).getContent().getRendered().contains("Where do I register?"));

        // The result comes back to the article, which loads the comments again
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        shadowOf(detail).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        waitFor("article shows the new count", () -> ("View More (" + (before + 1) + ")").equals(text(detail, R.id.homeAnnouncementBtMore)));
    }

    // The form screen's result (key and request code) reaches the reply screen and the article
    @Test
    public void commentFormResultReachesItsCallers() throws Exception {
        ActivityArticleDetail detail = openPost101();
        int before = siteComments().size();
        // A copy of the site's list goes in as all_comment and the comment with ID 202 as
        // clicked_comment; get() on the Optional throws if 202 is not on the site.
        ArrayList<CommentsAndReplies> all = new ArrayList<>(siteComments());
        CommentsAndReplies fathima = all.stream().filter(c -> c.getID() == 202).findFirst().get();
        ActivityCommentReply reply = Robolectric.buildActivity(ActivityCommentReply.class,
                new Intent(detail, ActivityCommentReply.class).putParcelableArrayListExtra("all_comment", all)
                        .putExtra("clicked_comment", fathima).putExtra("post_id", 101)).setup().get();

        // A reply: the form opens with request code 0, the one the reply screen handles
        reply.findViewById(R.id.commentReplyAdd).performClick();
        ShadowActivity.IntentForResult form = nextForResult(reply, ActivityCommentAdd.class);
        // From the reply screen the form opens with request code 0 and carries 202 as comment_id,
        // the comment being replied to.
        assertEquals(0, form.requestCode);
        assertEquals(202, form.intent.getIntExtra("comment_id", 0));
        ActivityCommentAdd add = Robolectric.buildActivity(ActivityCommentAdd.class, form.intent).setup().get();
        EditText field = add.findViewById(R.id.commentAddEtComment);
        // A one-character reply is refused with the error "Enter valid reply!" on the input
        // layout, and nothing is sent.
        field.setText("a");
        add.findViewById(R.id.commentAddBtPublish).performClick();
        assertEquals("Enter valid reply!", ((com.google.android.material.textfield.TextInputLayout)
                add.findViewById(R.id.commentAddEtCommentLayout)).getError().toString());
        field.setText("Thank you!");
        add.findViewById(R.id.commentAddBtPublish).performClick();
        // Polls until the form sets a result intent, which it does once the site has taken the
        // reply.
        waitFor("reply sent", () -> shadowOf(add).getResultIntent() != null);
        assertEquals("Your reply has been sent...", ShadowToast.getTextOfLatestToast());
        // The form's result must read as successful; once replayed to the reply screen, that
        // screen must pass a successful RESULT_OK on to its own caller.
        assertTrue(ActivityCommentReply.wasCommentSuccessful(shadowOf(add).getResultIntent()));
        assertEquals(Integer.valueOf(202), siteComments().get(0).getParent());
        shadowOf(reply).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertTrue(ActivityComment.wasCommentSuccessful(shadowOf(reply).getResultIntent()));

        // A comment from the article: request code 123, and the article loads its comments again
        detail.findViewById(R.id.postDetailCommentAdd).performClick();
        form = nextForResult(detail, ActivityCommentAdd.class);
        // From the article the form uses request code 123 and comment_id -1 for a top-level
        // comment; the default 0 in getIntExtra cannot match -1, so the extra must really be set.
        assertEquals(123, form.requestCode);
        assertEquals(-1, form.intent.getIntExtra("comment_id", 0));
        ActivityCommentAdd add2 = Robolectric.buildActivity(ActivityCommentAdd.class, form.intent).setup().get();
        ((EditText) add2.findViewById(R.id.commentAddEtComment)).setText("Very useful");
        add2.findViewById(R.id.commentAddBtPublish).performClick();
        waitFor("comment sent", () -> shadowOf(add2).getResultIntent() != null);
        shadowOf(detail).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(add2).getResultIntent());
        // before + 2 counts the reply sent above and this comment.
        waitFor("article shows both", () -> ("View More (" + (before + 2) + ")").equals(text(detail, R.id.homeAnnouncementBtMore)));
    }

    // Comments the site refuses or can't take: its message or the error toast, nothing added
    @Test
    public void rejectedCommentShowsTheSiteMessage() throws Exception {
        int before = siteComments().size();
        ArrayList<CommentsAndReplies> all = new ArrayList<>(siteComments());
        ArrayList<CommentsAndReplies> top = new ArrayList<>();
        for (CommentsAndReplies c : all) if (c.getParent() == 0) top.add(c);
        // A blank email makes the site refuse the comment, and the screen must show the site's own
        // message as the toast.
        new TinyDB(RuntimeEnvironment.getApplication()).putString("userEmail", "");
        ActivityComment comments = Robolectric.buildActivity(ActivityComment.class,
                new Intent().putParcelableArrayListExtra("all_comment", all)
                        .putParcelableArrayListExtra("zero_parent_comments", top).putExtra("post_id", 101)).setup().get();

        comments.findViewById(R.id.commentAddBtNew).performClick();
        shadowOf(getMainLooper()).idle();
        FragmentCommentAdd dialog = (FragmentCommentAdd) comments.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        ((EditText) dialog.getView().findViewById(R.id.commentAddEtComment)).setText("Hello there");
        dialog.getView().findViewById(R.id.commentAddBtPublish).performClick();
        waitFor("site message", () -> "Creating a comment requires valid author name and email values."
                .equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the list keeps its rows, the dialog stays added so the text can be sent
        // again, and the result does not report success.
        assertEquals(top.size(), count(comments));
        assertTrue(dialog.isAdded());
        assertFalse(ActivityComment.wasCommentSuccessful(shadowOf(comments).getResultIntent()));

        // The site can't be reached: the error toast
        ShadowToast.reset();
        new TinyDB(RuntimeEnvironment.getApplication()).putString("userEmail", "asha@example.com");
        // The email is filled again and the address points at loopback port 1, where no server is
        // expected to listen, so the request fails to connect and the screen shows its error
        // toast.
        ActivityConfig.WORDPRESS_URL = "http://127.0.0.1:1/";
        dialog.getView().findViewById(R.id.commentAddBtPublish).performClick();
        waitFor("error toast", () -> comments.getString(R.string.toast_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(top.size(), count(comments));
        // The local site's address is set again before reading it; a count equal to before shows
        // that neither attempt added a comment.
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        assertEquals(before, siteComments().size());

        // Without a filled profile the article sends the user to the profile first
        new TinyDB(RuntimeEnvironment.getApplication()).putString("userMobile", "");
        ActivityArticleDetail detail = openPost101();
        detail.findViewById(R.id.postDetailCommentAdd).performClick();
        assertEquals("Please setup your profile to post comments!", ShadowToast.getTextOfLatestToast());
        assertEquals(com.talmevel.learning.activity.ActivityProfileEdit.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
