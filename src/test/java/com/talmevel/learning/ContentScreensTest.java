/*
 * Robolectric tests for the content screens (announcements, colleges, websites, exams, FAQ,
 * downloads and YouTube) and for the sponsor slots, banner holders and fullscreen-ad gate those
 * screens share. setUp resets StandIns and stores the ad units and six ModelSponsor entries in
 * TinyDB, and putSponsors lets a test rewrite those entries with other file names. Lists fill from
 * asynchronous Firestore reads, so tests wait on the adapter count and then reach rows through
 * row, which lays the RecyclerView out so view holders exist. Some tests count running threads by
 * name prefix to check that timers and players end with their screens, and activatePlan stores
 * subscription dates so that HelperCode treats a plan as active.
 */
package com.talmevel.learning;

import static android.os.Looper.getMainLooper;
import static com.talmevel.learning.StandIns.count;
import static com.talmevel.learning.StandIns.next;
import static com.talmevel.learning.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.standin.LocalFirebase;
import com.talmevel.learning.activity.ActivityAnnouncement;
import com.talmevel.learning.activity.ActivityArticleDetail;
import com.talmevel.learning.activity.ActivityCollege;
import com.talmevel.learning.activity.ActivityCollegeDetail;
import com.talmevel.learning.activity.ActivityConfig;
import com.talmevel.learning.activity.ActivityDownload;
import com.talmevel.learning.activity.ActivityExam;
import com.talmevel.learning.activity.ActivityFAQ;
import com.talmevel.learning.activity.ActivityHome;
import com.talmevel.learning.activity.ActivityVideoPlayer;
import com.talmevel.learning.activity.ActivityWebsite;
import com.talmevel.learning.activity.ActivityYouTube;
import com.talmevel.learning.activity.ActivityYouTubePlayer;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.model.ModelSponsor;
import com.talmevel.learning.utility.SliderPager;
import com.talmevel.learning.utility.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Announcements, colleges, websites, exams, FAQ, downloads and YouTube; sponsor
 * slots and banners. Lists come from the Firebase stand-in's sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Sponsor file names in slot order; putSponsors always takes each file URL from this array by
     * index, so a test can change the stored names while the files they point at stay the same.
     */
    static final String[] SPONSOR_FILES = {"SKVZ_1kvz.jpg", "SBEX_2bex.jpg", "SZSS_3zss.jpg", "SFML_4fml.jpg", "SKQA_5kqa.jpg", "SOWR_6owr.mp4"};
    /**
     * Application context and its TinyDB, created again in setUp before each test and used by the
     * helpers below.
     */
    Context context;
    TinyDB tinyDB;

    @Before
    public void setUp() {
        StandIns.reset();
        context = RuntimeEnvironment.getApplication();
        tinyDB = new TinyDB(context);
        // What the splash stores: the ad units (enabled) and the six sponsor slots
        StandIns.putAdUnits(tinyDB);
        putSponsors(SPONSOR_FILES);
    }

    /**
     * Entry i gets the i-th page name from HelperCode.getSponsorPageName(), the given name, the
     * URL of SPONSOR_FILES[i] under AppData/Sponsor and a website ending in i; fewer names than
     * six fill only the first slots, and more than SPONSOR_FILES holds throws an index exception.
     */
    private void putSponsors(String... names) {
        ArrayList<ModelSponsor> sponsors = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            sponsors.add(new ModelSponsor(HelperCode.getSponsorPageName().get(i), names[i],
                    LocalFirebase.filesUrl() + "/AppData/Sponsor/" + SPONSOR_FILES[i], "https://www.example.org/sponsor" + i));
        tinyDB.putSponsorData(sponsors);
    }

    /** The row at the position, after a layout tall enough to hold the whole list. */
    private static View row(RecyclerView rv, int position) {
        // A fixed 480 by 4000 px layout gives every row of these short lists a holder; each call
        // lays out again, so the returned view shows the adapter's current binding, and a position
        // that does not fit fails the assertNotNull with the position in its message.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * Throws ClassCastException if the view with that ID is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Stores a plan starting today (0 days) and ending 30 days later, both formatted by
     * HelperCode.getPlanExpireDate, then checks that HelperCode sees it as active, so a plan that
     * does not take effect stops the test here.
     */
    private void activatePlan() {
        tinyDB.putString("subscription_Date", HelperCode.getPlanExpireDate(0));
        tinyDB.putString("subscription_Expire", HelperCode.getPlanExpireDate(30));
        assertTrue(HelperCode.isSubscriptionPlanActive(context));
    }

    // The announcement page lists every announcement, newest first; one opens its article
    @Test
    public void announcementOpensItsArticle() throws Exception {
        ActivityAnnouncement page = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
        RecyclerView list = page.findViewById(R.id.announcementRv);
        // The sample data holds five announcements; the shimmer must be gone once they are shown.
        waitFor("announcements", () -> count(list) == 5);
        assertEquals(View.GONE, page.findViewById(R.id.announcementShimmer).getVisibility());
        View first = row(list, 0);
        // Numbering starts at #1, and the last of the five rows (index 4) holds the oldest
        // announcement.
        assertEquals("#1", text(first, R.id.itemNo));
        assertEquals("NEET 2027 exam dates announced", text(first, R.id.itemTitle));
        assertEquals("Kerala PSC exam calendar for January", text(row(list, 4), R.id.itemTitle));
        first.performClick();
        // The first row opens the article screen for post 101.
        assertEquals(101, next(page, ActivityArticleDetail.class).getIntExtra("post_id", 0));
    }

    // Colleges newest first, a search by tag, an unknown tag, and a college's detail
    @Test
    public void collegesBrowseSearchAndDetail() throws Exception {
        ActivityCollege colleges = Robolectric.buildActivity(ActivityCollege.class).setup().get();
        RecyclerView list = colleges.findViewById(R.id.collegeRv);
        waitFor("colleges", () -> count(list) == 4);
        assertEquals("Kerala - Thiruvananthapuram", text(row(list, 0), R.id.itemLocation));

        EditText search = colleges.findViewById(R.id.collegeSearchEt);
        // Searching with an empty field sets an error on the field instead of running a search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter valid search term!", search.getError().toString());
        search.setText("nursing");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two colleges carry the tag searched for; the second row is checked by its title.
        waitFor("nursing colleges", () -> count(list) == 2);
        assertEquals("Christian Medical College, Vellore", text(row(list, 1), R.id.itemTitle));
        search.setText("astronomy");
        colleges.findViewById(R.id.collegeSearchBt).performClick();
        // A tag no college has empties the list: the empty view shows, the list hides and the
        // toast says so.
        waitFor("none found", () -> count(list) == 0);
        assertEquals(View.VISIBLE, colleges.findViewById(R.id.collegeEmpty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No colleges added!", ShadowToast.getTextOfLatestToast());
        search.setText("engineering");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("engineering colleges", () -> count(list) == 2);
        // A later search that finds colleges hides the empty view again.
        assertEquals(View.GONE, colleges.findViewById(R.id.collegeEmpty).getVisibility());
        // One banner however many searches found colleges
        assertEquals(1, ((ViewGroup) colleges.findViewById(R.id.admobBanner)).getChildCount());

        row(list, 0).performClick();
        Intent open = next(colleges, ActivityCollegeDetail.class);
        // Threads whose names start with "Timer-" are counted before the detail screen opens, so
        // the checks are relative to whatever is already running.
        long timers = StandIns.threads("Timer-");
        ActivityController<ActivityCollegeDetail> screen = Robolectric.buildActivity(ActivityCollegeDetail.class, open).setup();
        ActivityCollegeDetail detail = screen.get();
        assertEquals("College of Engineering, Trivandrum", text(detail.getWindow().getDecorView(), R.id.itemTitle));
        assertEquals(3, count(detail.findViewById(R.id.itemCourseRv)));
        SliderPager slider = detail.findViewById(R.id.itemImageSlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The college's slider holds two images, and tapping the phone field copies the number to
        // the clipboard.
        assertEquals(2, slider.getAdapter().getCount());
        detail.findViewById(R.id.itemPhone).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0471 2515500", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The slider's timer thread ends with the screen
        assertEquals(timers + 1, StandIns.threads("Timer-"));
        screen.destroy();
        // Thread shutdown after destroy is asynchronous, so the count is polled until it drops
        // back.
        waitFor("slider timer ended", () -> StandIns.threads("Timer-") == timers);
    }

    // Useful websites in their order; a website and the notice open in the browser
    @Test
    public void websitesOpenInTheBrowser() throws Exception {
        ActivityWebsite websites = Robolectric.buildActivity(ActivityWebsite.class).setup().get();
        RecyclerView list = websites.findViewById(R.id.websiteRv);
        waitFor("websites", () -> count(list) == 4);
        // Websites keep their stored order; the fourth row (index 3) is checked by its title.
        assertEquals("Commissioner for Entrance Examinations", text(row(list, 3), R.id.itemTitle));
        // The card of a row, not the row itself, is tapped; the browser receives the website's
        // address as browserURL.
        row(list, 1).findViewById(R.id.itemCard).performClick();
        assertEquals("https://www.keralapsc.gov.in", next(websites, ActivityBrowser.class).getStringExtra("browserURL"));
        websites.findViewById(R.id.websiteNotice).performClick();
        // The notice opens the privacy policy page from ActivityConfig in the same browser.
        assertEquals(ActivityConfig.PAGE_PRIVACY_POLICY, next(websites, ActivityBrowser.class).getStringExtra("browserURL"));
    }

    // Exams newest first open their article; FAQ in its order opens and closes an answer
    @Test
    public void examsAndFaq() throws Exception {
        // An exam with only a title and a timestamp 1000 ms after the epoch: it sorts last (index
        // 4 of five, newest first) and has no date field.
        Map<String, Object> undated = new HashMap<>();
        undated.put("title", "State Scholarship Test");
        undated.put("timestamp", new java.util.Date(1000L));
        FirebaseFirestore.getInstance().collection("Exam").document("exam05").set(undated);
        ActivityExam exams = Robolectric.buildActivity(ActivityExam.class).setup().get();
        RecyclerView examList = exams.findViewById(R.id.examRv);
        waitFor("exams", () -> count(examList) == 5);
        assertEquals("Kerala PSC LDC Preliminary", text(row(examList, 1), R.id.itemTitle));
        // The date is shown as day/month/year.
        assertEquals("14/02/2027", text(row(examList, 1), R.id.itemDate));
        // A dated row reused for the exam without a date shows no date
        RecyclerView.ViewHolder reused = examList.findViewHolderForAdapterPosition(1);
        examList.getAdapter().bindViewHolder(reused, 4);
        assertEquals("State Scholarship Test", text(reused.itemView, R.id.itemTitle));
        assertEquals("", text(reused.itemView, R.id.itemDate));
        // row() lays the list out again, binding position 1 back to its own exam, which opens post
        // 102.
        row(examList, 1).performClick();
        assertEquals(102, next(exams, ActivityArticleDetail.class).getIntExtra("post_id", 0));

        ActivityFAQ faq = Robolectric.buildActivity(ActivityFAQ.class).setup().get();
        RecyclerView faqList = faq.findViewById(R.id.faqRv);
        waitFor("faq", () -> count(faqList) == 4);
        View first = row(faqList, 0);
        assertEquals("How do I buy a plan?", text(first, R.id.itemFaqHeadingTitle));
        // The answer text is trimmed before comparing, since surrounding whitespace is not part of
        // the check.
        assertEquals("Open Profile, pick a plan under Plans and complete the payment.", text(first, R.id.itemFaqDescriptionDesc).trim());
        View answer = first.findViewById(R.id.itemFaqDescription);
        // The answer starts collapsed, and each tap on the heading toggles it between shown and
        // hidden.
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.itemFaqHeading).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        first.findViewById(R.id.itemFaqHeading).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    /**
     * Finds a row by its title, laying the list out again for each position; a missing title fails
     * with an AssertionError naming it.
     */
    private static int rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < count(list); i++) if (text(row(list, i), R.id.itemTitle).equals(title)) return i;
        throw new AssertionError("no row " + title);
    }

    /**
     * Taps the row's menu button, idles the main looper so the dialog is shown, and returns the
     * view with that ID from the latest dialog, which is null if the dialog has no such item.
     */
    private static View menuItem(RecyclerView list, int position, int itemId) {
        row(list, position).findViewById(R.id.itemMenu).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(itemId);
    }

    // The download folder's files are listed (not its folders); open, share, rename, delete
    @Test
    public void downloadsOpenShareRenameDelete() throws Exception {
        // The files are written before the screen is created, and the count is checked right after
        // setup without waiting, so the list must be read from the folder when the screen is
        // created.
        File folder = new File(HelperCode.getAppFolderForDownloadList(context));
        Files.write(new File(folder, "notes.pdf").toPath(), "pdf".getBytes());
        Files.write(new File(folder, "timetable.txt").toPath(), "txt".getBytes());
        ActivityDownload downloads = Robolectric.buildActivity(ActivityDownload.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.downloadRv);
        assertEquals(2, count(list));
        int notes = rowTitled(list, "notes");
        // Titles are shown without the extension ("notes"), with the extension in its own view.
        assertEquals("pdf", text(row(list, notes), R.id.itemExt));

        // A tap opens the file with ACTION_VIEW, its file URI and a MIME type matching its
        // extension.
        row(list, notes).performClick();
        Intent open = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(folder, "notes.pdf")), open.getData());
        assertEquals("application/pdf", open.getType());

        // A long press shows the menu only; the file is not opened as well
        View pressed = row(list, notes);
        // A long press is built from a DOWN event, 1000 ms of idling (longer than the platform's
        // long-press timeout) and an UP at the same point; the null check shows the UP did not
        // also open the file.
        long down = android.os.SystemClock.uptimeMillis();
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        StandIns.idle(1000);
        pressed.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.itemRename));
        assertNull(shadowOf(downloads).getNextStartedActivity());

        // Share starts a chooser whose inner ACTION_SEND intent carries the file URI as
        // EXTRA_STREAM.
        menuItem(list, notes, R.id.itemShare).performClick();
        Intent chooser = shadowOf(downloads).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(folder, "notes.pdf")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Rename keeps the extension; the renamed file is the one opened afterwards
        menuItem(list, notes, R.id.itemRename).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = rename.findViewById(R.id.dialogDownloadRenameEt);
        // The rename field starts with the name without its extension; an empty name is refused
        // with a toast and the dialog stays open.
        assertEquals("notes", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.dialogDownloadRenameSave).performClick();
        assertEquals("Enter valid file name", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        // A name taken by another file is refused; that file is kept
        Files.write(new File(folder, "syllabus.pdf").toPath(), "syllabus".getBytes());
        name.setText("syllabus");
        rename.findViewById(R.id.dialogDownloadRenameSave).performClick();
        assertTrue(rename.isShowing());
        assertEquals("syllabus", new String(Files.readAllBytes(new File(folder, "syllabus.pdf").toPath())));
        assertTrue(new File(folder, "notes.pdf").exists());
        // "exam" becomes exam.pdf, keeping the extension; the row at the same index shows the new
        // title and opens the renamed file.
        name.setText("exam");
        rename.findViewById(R.id.dialogDownloadRenameSave).performClick();
        assertFalse(rename.isShowing());
        assertTrue(new File(folder, "exam.pdf").exists());
        assertFalse(new File(folder, "notes.pdf").exists());
        assertEquals("exam", text(row(list, notes), R.id.itemTitle));
        row(list, notes).performClick();
        assertEquals(Uri.fromFile(new File(folder, "exam.pdf")), shadowOf(downloads).getNextStartedActivity().getData());

        // Delete asks first, then removes the file and its row
        menuItem(list, notes, R.id.itemDelete).performClick();
        // Delete first asks for confirmation; after the positive button and an idle, the file is
        // gone and only the other file's row remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(folder, "exam.pdf").exists());
        assertEquals(1, count(list));
        assertEquals("timetable", text(row(list, 0), R.id.itemTitle));
    }

    // The playlist can't be fetched here, so the list stays empty and the user is told;
    // the player can't start either and closes
    @Test
    public void youTubeListAndPlayerFailurePaths() throws Exception {
        // The playlist is opened from Home's drawer
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.action_youtube, 0);
        Intent playlist = next(home, ActivityYouTube.class);
        // Send the Data API request to a closed loopback port (as a proxy), so it fails at once
        int closedPort;
        // A ServerSocket on port 0 takes a free port and try-with-resources closes it at once,
        // leaving a port with nothing listening; used as the HTTPS proxy it makes the request fail
        // straight away instead of reaching the network.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + closedPort);
        // The fetch runs at once on this thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            ActivityYouTube youTube = Robolectric.buildActivity(ActivityYouTube.class, playlist).setup().get();
            shadowOf(getMainLooper()).idle();
            assertEquals(0, count(youTube.findViewById(R.id.youtubeList)));
            assertEquals(View.GONE, youTube.findViewById(R.id.youtubeProgress).getVisibility());
            assertEquals("Something went wrong. Please try again!", ShadowToast.getTextOfLatestToast());
        } finally {
            // The proxy properties are JVM-wide, so they are cleared in finally to keep later
            // HTTPS connections in the same run off the closed port.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }

        // A player screen started with a video ID must fail here, show its toast and finish.
        Intent play = new Intent(context, ActivityYouTubePlayer.class).putExtra("videoID", "abc123");
        ActivityYouTubePlayer player = Robolectric.buildActivity(ActivityYouTubePlayer.class, play).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Failed to play video!", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    // The downloaded sponsor image of the page shows (and visits the sponsor) for a user
    // without a plan, and not for one with an active plan
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sponsorImageShowsWithoutPlanOnly() throws Exception {
        File sponsor = new File(HelperCode.getAppFolderForSponsor(context), "SFML_4fml.jpg");
        // The file of the fourth entry (index 3), the slot this page shows, is downloaded into the
        // sponsor folder, and the test waits until it is non-empty.
        HelperCode.downloadSponsoredContent(context, "SFML_4fml.jpg", tinyDB.getSponsorData().get(3).getUrl());
        waitFor("sponsor downloaded", () -> sponsor.length() > 0);

        ActivityAnnouncement page = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
        ViewGroup slot = page.findViewById(R.id.adSponsor);
        assertEquals(View.VISIBLE, slot.getVisibility());
        ViewGroup sponsorView = (ViewGroup) slot.getChildAt(0);
        assertTrue(sponsorView.getChildAt(0) instanceof ImageView);
        assertNotNull(((ImageView) sponsorView.getChildAt(0)).getDrawable());
        // Tapping the sponsor opens the browser with the website of entry 3, the address
        // putSponsors gives the fourth entry.
        sponsorView.performClick();
        assertEquals("https://www.example.org/sponsor3", next(page, ActivityBrowser.class).getStringExtra("browserURL"));

        // With an active plan the same page leaves its sponsor slot hidden and adds nothing to it.
        activatePlan();
        ActivityAnnouncement paid = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
        ViewGroup paidSlot = paid.findViewById(R.id.adSponsor);
        assertEquals(View.GONE, paidSlot.getVisibility());
        assertEquals(0, paidSlot.getChildCount());
    }

    // A video sponsor plays muted in its slot; fullscreen opens the player screen, which
    // plays it without the slot's buttons
    @Test
    public void videoSponsorFullscreenOpensThePlayer() throws Exception {
        // The fourth entry is renamed with an .mp4 extension, so the sponsor slot the college page
        // shows becomes a video.
        putSponsors("SKVZ_1kvz.jpg", "SBEX_2bex.jpg", "SZSS_3zss.jpg", "SFML_4fml.mp4", "SKQA_5kqa.jpg", "SOWR_6owr.mp4");
        // The sixth entry's video is copied from the local Firebase storage folder into the
        // sponsor folder under the fourth entry's name, so nothing has to be downloaded.
        Files.copy(new File(LocalFirebase.dataFile().getParentFile(), "storage/AppData/Sponsor/SOWR_6owr.mp4").toPath(),
                new File(HelperCode.getAppFolderForSponsor(context), "SFML_4fml.mp4").toPath());

        long players = StandIns.threads("ExoPlayer:Playback");
        ActivityController<ActivityCollege> college = Robolectric.buildActivity(ActivityCollege.class).setup();
        ActivityCollege colleges = college.get();
        ViewGroup slot = colleges.findViewById(R.id.adSponsor);
        PlayerView player = slot.findViewById(R.id.sponsoredPlayer);
        assertNotNull(player);
        // HelperCode.simpleExoPlayer is a shared static: in the slot it reads volume 0, and once
        // the player screen is up the same field reads volume 1.
        assertEquals(0f, HelperCode.simpleExoPlayer.getVolume(), 0f);
        slot.findViewById(R.id.playerControlFullscreen).performClick();
        Intent fullscreen = next(colleges, ActivityVideoPlayer.class);
        // The fullscreen intent names slot 3, the college page's sponsor position.
        assertEquals(3, fullscreen.getIntExtra("pageNumber", 0));

        ActivityController<ActivityVideoPlayer> screen = Robolectric.buildActivity(ActivityVideoPlayer.class, fullscreen).setup();
        View content = screen.get().findViewById(android.R.id.content);
        assertNotNull(content.findViewById(R.id.sponsoredPlayer));
        assertEquals(View.GONE, content.findViewById(R.id.playerControlFullscreen).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.playerControlVisit).getVisibility());
        assertEquals(1f, HelperCode.simpleExoPlayer.getVolume(), 0f);
        // Each screen's player is released with it, the slot's as well as the player screen's
        assertEquals(players + 2, StandIns.threads("ExoPlayer:Playback"));
        screen.destroy();
        college.destroy();
        waitFor("players released", () -> StandIns.threads("ExoPlayer:Playback") == players);
    }

    // A sponsor file of no known type leaves the page's sponsor slot empty
    @Test
    public void sponsorOfUnknownTypeLeavesTheSlotEmpty() {
        // The fourth name has no extension, so the page's slot view exists but holds no image or
        // player.
        putSponsors("SKVZ_1kvz.jpg", "SBEX_2bex.jpg", "SZSS_3zss.jpg", "SFML_4fml", "SKQA_5kqa.jpg", "SOWR_6owr.mp4");
        ActivityAnnouncement page = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
        ViewGroup slot = page.findViewById(R.id.adSponsor);
        assertEquals(0, ((ViewGroup) slot.getChildAt(0)).getChildCount());
    }

    // The banner stand-in answers no fill: Announcement and Website hide their holders; a
    // plan hides both unasked
    @Test
    public void bannerNoFillHolders() throws Exception {
        ActivityAnnouncement announcements = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
        ActivityWebsite websites = Robolectric.buildActivity(ActivityWebsite.class).setup().get();
        waitFor("lists", () -> count(announcements.findViewById(R.id.announcementRv)) == 5
                && count(websites.findViewById(R.id.websiteRv)) == 4);
        ViewGroup announcementBanner = announcements.findViewById(R.id.admobBanner);
        ViewGroup websiteBanner = websites.findViewById(R.id.admobBanner);
        // Each holder gets its banner view as one child but is hidden when no ad fills it; with a
        // plan active the holder is hidden without any banner being added.
        assertEquals(1, announcementBanner.getChildCount());
        assertEquals(View.GONE, announcementBanner.getVisibility());
        assertEquals(1, websiteBanner.getChildCount());
        assertEquals(View.GONE, websiteBanner.getVisibility());

        activatePlan();
        ActivityWebsite paid = Robolectric.buildActivity(ActivityWebsite.class).setup().get();
        ViewGroup paidBanner = paid.findViewById(R.id.admobBanner);
        assertEquals(View.GONE, paidBanner.getVisibility());
        assertEquals(0, paidBanner.getChildCount());
    }

    /**
     * Reads the private isFirstResume flag by reflection; getDeclaredField only looks in the
     * activity's own class, so a flag declared in a superclass throws NoSuchFieldException.
     */
    private static boolean firstResume(Activity activity) throws Exception {
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("isFirstResume");
        field.setAccessible(true);
        return field.getBoolean(activity);
    }

    // The fullscreen ad is loaded 1.2 s after a counted resume only while the screen is still in
    // front (isPageActive); leaving earlier skips it
    @Test
    public void fullscreenAdLoadsOnlyWhileThePageIsActive() throws Exception {
        // Counters for each screen's fullscreen ad; College starts at 1 and must be at 2 after its
        // counted resume, while Websites stays unchecked.
        tinyDB.putInt("canDisplayFullScreenAd_ActivityCollege", 1);
        tinyDB.putInt("canDisplayFullScreenAd_ActivityWebsite", 2);
        // Websites left (paused) before its window showed
        ActivityController<ActivityWebsite> website = Robolectric.buildActivity(ActivityWebsite.class).create().start().postCreate(null).resume();
        website.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(firstResume(website.get()));
        ActivityCollege college = Robolectric.buildActivity(ActivityCollege.class).setup().get();
        // College, fully set up and left in front for 1300 ms, clears isFirstResume and moves its
        // counter from 1 to 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(firstResume(college));
        assertEquals(2, tinyDB.getInt("canDisplayFullScreenAd_ActivityCollege"));
    }

    // Colleges come 16 to a page; reaching the bottom of the scroll view loads the next page
    @Test
    public void collegesPageAtTheBottom() throws Exception {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Fourteen extra colleges plus the four sample ones make 18; timestamps of 0 to 13 s make
        // College 0 the oldest, so it ends up last, at index 17.
        for (int i = 0; i < 14; i++) {
            Map<String, Object> college = new HashMap<>();
            college.put("title", "College " + i);
            college.put("listImage", Arrays.asList("image"));
            college.put("listTag", Arrays.asList("extra"));
            college.put("timestamp", new java.util.Date(1000L * i));
            firestore.collection("College").document("extra" + i).set(college);
        }
        ActivityCollege colleges = Robolectric.buildActivity(ActivityCollege.class).setup().get();
        RecyclerView list = colleges.findViewById(R.id.collegeRv);
        // The first page holds 16 of the 18 colleges.
        waitFor("first page", () -> count(list) == 16);
        androidx.core.widget.NestedScrollView scroll = colleges.findViewById(R.id.collegeNested);
        // The scroll goes far past the end, and the ViewTreeObserver's dispatchOnScrollChanged,
        // which is not public, is invoked by reflection so listeners registered there see the
        // scroll and load the next page.
        scroll.scrollTo(0, 100000);
        java.lang.reflect.Method scrolled = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(scroll.getViewTreeObserver());
        waitFor("second page", () -> count(list) == 18);
        assertEquals("College 0", text(row(list, 17), R.id.itemTitle));
    }

    // With no announcements the page says so and closes
    @Test
    public void emptyAnnouncementsClose() throws Exception {
        // Deleting all five sample announcements leaves the collection empty; the screen must then
        // show its toast and finish on its own.
        for (String id : new String[]{"ann01", "ann02", "ann03", "ann04", "ann05"})
            FirebaseFirestore.getInstance().collection("Announcement").document(id).delete();
        ActivityAnnouncement page = Robolectric.buildActivity(ActivityAnnouncement.class).setup().get();
        waitFor("closed", page::isFinishing);
        assertEquals("There is no announcements as of now!", ShadowToast.getTextOfLatestToast());
    }
}
