/*
 * Drives the app's start, sign-in and account screens under Robolectric against the local Firebase
 * and sign-in screens from StandIns, and checks both the screen each step opens and the records
 * left in Firestore, the Realtime Database and the TinyDB store. Each test starts from setUp,
 * which resets Firebase, sends outside https calls to a dead local proxy and opens the store over
 * the application context. signedInWithProfile is the common starting point: it signs in and
 * writes the same filled profile remotely and locally. Screens never hand results to each other
 * here, so the tests pass results back with receiveResult and let time run with idle or
 * waitForStart.
 */
package com.talmevel.learning;

import static com.talmevel.learning.StandIns.idle;
import static com.talmevel.learning.StandIns.next;
import static com.talmevel.learning.StandIns.nextPastIntro;
import static com.talmevel.learning.StandIns.tapDrawerItem;
import static com.talmevel.learning.StandIns.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talmevel.learning.activity.ActivityAbout;
import com.talmevel.learning.activity.ActivityConfig;
import com.talmevel.learning.activity.ActivityFAQ;
import com.talmevel.learning.activity.ActivityHome;
import com.talmevel.learning.activity.ActivityIntro;
import com.talmevel.learning.activity.ActivityProfile;
import com.talmevel.learning.activity.ActivityProfileEdit;
import com.talmevel.learning.activity.ActivitySettings;
import com.talmevel.learning.activity.ActivitySplash;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.utility.TinyDB;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** App start, onboarding and sign-in, profile edit, profile and plans, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    /**
     * The app's local key-value store, rebuilt for each test; tests seed it before building a
     * screen and read back what the screen saved.
     */
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        // Reset runs first, so users and data written by an earlier test are gone before any
        // helper signs in.
        StandIns.reset();
        // The store page check and other outside https calls fail at once, as offline, without
        // reaching the internet
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // Opened after the reset, over the application context, so it is ready for the helpers and
        // the screens built below.
        tinyDB = new TinyDB(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the proxy must be cleared or later
        // test classes would stay offline too.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void splashChainOpensHomeForAFilledProfileAndOffersAuthenticateAfterSignOut() throws Exception {
        // The filled profile lets the splash chain end at Home rather than at the intro or the
        // profile edit screen.
        signedInWithProfile();
        // A sponsor slot without its website still lets the start go on
        FirebaseDatabase.getInstance().getReference("AppData/Ad/Sponsor/six/website").setValue(null);
        // setup() takes the screen through create, start and resume, which begins the splash's
        // loading chain.
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertStarted(ActivityHome.class, waitForStart(splash));
        // A later write of the server time doesn't run the chain to Home again
        FirebaseDatabase.getInstance().getReference("AppData/ServerTime").setValue(1700000000000L);
        // One second of looper time after the second server time write: no second start shows the
        // chain runs to Home only once.
        idle(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // What the chain stored for later screens: ads enabled as the first ad unit entry, six
        // sponsor slots despite the missing website, the server date, the article categories and
        // the subscription flag.
        assertEquals("true", tinyDB.getListString("ad_adunit").get(0));
        assertEquals(6, tinyDB.getSponsorData().size());
        assertFalse(tinyDB.getString("appServerDate").isEmpty());
        assertFalse(tinyDB.getWPCategory("articleCategory").isEmpty());
        assertTrue(tinyDB.getBoolean("splashUserSubscriptionSaved"));

        // Signed out with an empty store, the splash has no user and no cached data to go on.
        FirebaseAuth.getInstance().signOut();
        tinyDB.clear();
        splash = Robolectric.buildActivity(ActivitySplash.class,
                new Intent().putExtra("fromSignOut", true)).setup().get();
        // Even after three seconds nothing starts by itself; with fromSignOut the splash hides its
        // loader and waits for the Authenticate tap.
        idle(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.GONE, splash.findViewById(R.id.splashLoading).getVisibility());
        View authenticate = splash.findViewById(R.id.splashAuthenticateBt);
        assertTrue(authenticate.isShown());
        authenticate.performClick();
        assertStarted(ActivityIntro.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void introSignInThroughTheStandInScreenMakesTheUserRecords() throws Exception {
        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // Five Next taps reach the last intro page; with no user signed in, the screen it starts
        // is the sign-in screen.
        Intent signIn = nextPastIntro(intro);
        assertStarted(GoogleSignInActivity.class, signIn);

        Activity screen = Robolectric.buildActivity(GoogleSignInActivity.class, signIn).setup().get();
        // The sign-in screen's fields are picked out in touchable order, first name then email;
        // the array holds two, so a screen with a third field would throw here.
        EditText[] fields = new EditText[2];
        int i = 0;
        for (View v : screen.getWindow().getDecorView().getTouchables())
            if (v instanceof EditText) fields[i++] = (EditText) v;
        fields[0].setText("Asha Nair");
        fields[1].setText("asha.nair@example.com");
        // Any touchable text view reading Sign in is clicked, which sets the sign-in screen's
        // result.
        for (View v : screen.getWindow().getDecorView().getTouchables())
            if (v instanceof TextView && "Sign in".contentEquals(((TextView) v).getText())) v.performClick();
        // Robolectric doesn't route results between screens, so the sign-in screen's code and data
        // are handed to the intro by hand.
        shadowOf(intro).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertStarted(ActivitySplash.class, waitForStart(intro));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("asha.nair@example.com", user.getEmail());
        // Sign-in must store the Firebase uid locally and create both a Firestore profile with an
        // empty mobile and a Realtime Database user node with the name.
        assertEquals(user.getUid(), tinyDB.getString("userID"));
        DocumentSnapshot profile = userDocument(user.getUid());
        assertEquals("Asha Nair", profile.get("userFullName"));
        assertEquals("", profile.get("userMobile"));
        assertEquals("Asha Nair", readDatabase("User/" + user.getUid()).child("name").getValue());
    }

    @Test
    public void profileEditValidatesThenUploadsTheCroppedImageAndSavesEverywhere() throws Exception {
        String uid = signedInWithProfile();
        // A blocked user's own save keeps the block
        FirebaseFirestore.getInstance().collection("User").document(uid).update("userBlock", true, "userBlockReason", "Spam");
        // Clears the locally stored mobile before the edit screen is built.
        tinyDB.putString("userMobile", "");
        Activity edit = Robolectric.buildActivity(ActivityProfileEdit.class,
                new Intent().putExtra("isContinue", true)).setup().get();
        // Five digits are too short: Save must stop on the mobile error rather than go on.
        type(edit, R.id.profileUserMobileEditText, "98470");
        type(edit, R.id.profileUserCollegeNameEditText, "Govt Medical College");
        type(edit, R.id.profileUserCollegeCourseNameEditText, "MBBS");
        edit.findViewById(R.id.profileBtSave).performClick();
        assertEquals("Enter your mobile number!",
                ((TextInputLayout) edit.findViewById(R.id.profileUserMobileLayout)).getError());
        type(edit, R.id.profileUserMobileEditText, "9847012345");
        // An address without an @ fails the email check on the next Save.
        type(edit, R.id.profileUserEmailEditText, "ravi.kumar.example.com");
        edit.findViewById(R.id.profileBtSave).performClick();
        assertEquals("Enter your email address!",
                ((TextInputLayout) edit.findViewById(R.id.profileUserEmailLayout)).getError());
        type(edit, R.id.profileUserEmailEditText, "ravi.kumar@example.com");
        ((android.widget.RadioButton) edit.findViewById(R.id.rbFemale)).setChecked(true);

        // With no picture, Save asks; "Pick image" hands the screen back and opens the picker
        edit.findViewById(R.id.profileBtSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A short run of the looper lets the dialog's action finish before the button and progress
        // bar are checked.
        idle(50);
        assertTrue(edit.findViewById(R.id.profileBtSave).isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.profileEditPb).getVisibility());
        // Answer the picker, then the crop screen as uCrop does with its output file
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A small file in the cache directory becomes the picker's answer, and its Uri is what the
        // screen passes on to the crop screen.
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertStarted(UCropActivity.class, crop);
        // A crop whose file can't be uploaded hands Save back with a message
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File(edit.getCacheDir(), "gone.png"))));
        // Saving with the unreadable crop must fail upload, re-enable Save, hide the progress bar
        // and toast the error.
        edit.findViewById(R.id.profileBtSave).performClick();
        idle(500);
        assertTrue(edit.findViewById(R.id.profileBtSave).isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.profileEditPb).getVisibility());
        assertEquals("Something went wrong, try again!", ShadowToast.getTextOfLatestToast());
        // The second crop answer points at the file that exists, so the screen now shows the image
        // and its remove button.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.profileUserImageRemove).getVisibility());

        // Half a second lets the upload and both writes complete; the screen finishes only after a
        // successful save.
        edit.findViewById(R.id.profileBtSave).performClick();
        idle(500);
        assertTrue(edit.isFinishing());
        DocumentSnapshot profile = userDocument(uid);
        assertEquals("9847012345", profile.get("userMobile"));
        assertEquals("MBBS", profile.get("userPreferredCollegeCourse"));
        assertEquals("female", profile.get("userGender"));
        // The block and its reason set at the start are still there after the user's own save.
        assertEquals(true, profile.get("userBlock"));
        assertEquals("Spam", profile.get("userBlockReason"));
        String image = (String) profile.get("userImage");
        // The stored image link must be the upload's address on the local host and must match the
        // Realtime Database copy.
        assertTrue(image, image.startsWith("http://127.0.0.1"));
        assertEquals(image, readDatabase("User/" + uid).child("image").getValue());
        assertEquals("9847012345", tinyDB.getString("userMobile"));
        assertTrue(HelperCode.isProfileFilled(edit));
    }

    @Test
    public void profileShowsPlansAPurchaseEndsUnpaidAndSignOutReturnsToSplash() throws Exception {
        String uid = signedInWithProfile();
        Activity profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        // Half a second lets the plan data load before the plan texts are read.
        idle(500);
        assertEquals("Week Pass", StandIns.text(profile, R.id.profilePlanWeekOneName));
        assertEquals("₹49", StandIns.text(profile, R.id.profilePlanWeekOnePrice));
        assertEquals("7 Days", StandIns.text(profile, R.id.profilePlanWeekOneValidity));
        assertTrue(profile.findViewById(R.id.profileSubscriptionPaymentChat).isShown());

        // The month plan's purchase fails, so the test expects the failure toast, no plan ever
        // bought and no Subscription documents.
        profile.findViewById(R.id.profilePlanMonthOneSubscribe).performClick();
        idle(500);
        assertEquals("Sorry, transaction failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(HelperCode.isSubscribedPlanAtLeastOnce(profile));
        assertEquals(0, FirebaseFirestore.getInstance().collection("User").document(uid)
                .collection("Subscription").get().getResult().size());

        profile.findViewById(R.id.profileBtFAQ).performClick();
        assertStarted(ActivityFAQ.class, shadowOf(profile).getNextStartedActivity());

        // Profile's sign-out goes through the same confirm dialog as Settings, checked by
        // assertSignsOutToSplash.
        profile.findViewById(R.id.profileBtSignOut).performClick();
        assertSignsOutToSplash(profile);
    }

    @Test
    public void settingsAndAboutKeepChoicesOpenLinksAndSignOut() throws Exception {
        signedInWithProfile();
        Activity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The screen keeps its choices in shared preferences named ActivitySettings, read here
        // directly.
        SharedPreferences prefs = settings.getSharedPreferences("ActivitySettings", Activity.MODE_PRIVATE);
        settings.findViewById(R.id.settingsNotification).performClick();
        // The default passed is true, so reading false proves the tap wrote the setting off.
        assertFalse(prefs.getBoolean("settings_notification", true));

        settings.findViewById(R.id.settingsFontSize).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third font size entry; its index, 2, is the value that must be stored, and the
        // default of 1 rules out an unwritten key.
        fonts.getListView().performItemClick(null, 2, 2);
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(2, prefs.getInt("appNewsFontSize", 1));

        settings.findViewById(R.id.settingsPrivacyPolicy).performClick();
        assertBrowser(ActivityConfig.PAGE_PRIVACY_POLICY, shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.settingsSocialTelegram).performClick();
        assertBrowser(ActivityConfig.SOCIAL_TELEGRAM, shadowOf(settings).getNextStartedActivity());
        // Check for update opens the store's market link for this package id.
        settings.findViewById(R.id.settingsCheckForUpdate).performClick();
        assertEquals("market://details?id=com.talmevel.learning",
                shadowOf(settings).getNextStartedActivity().getDataString());
        // Installing a package with the messaging app's name makes the screen take its installed
        // path; the link opened is the api link built from the configured number.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(settings.getPackageManager()).installPackage(whatsApp);
        settings.findViewById(R.id.settingsSocialWhatsApp).performClick();
        String whatsAppLink = "https://api.whatsapp.com/send?phone=" + ActivityConfig.SOCIAL_WHATSAPP;
        assertEquals(whatsAppLink, shadowOf(settings).getNextStartedActivity().getDataString());

        // About is opened from Home's drawer, More Info
        ActivityConfig.WORDPRESS_URL = standin.wordpress.WordPressSite.start();
        StandIns.putAdUnitsAndPageSponsors(tinyDB);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        tapDrawerItem(home.findViewById(R.id.navigationView), "About app");
        // About is built from the intent Home actually started, so the drawer item and its target
        // are checked together.
        Activity about = Robolectric.buildActivity(ActivityAbout.class, next(home, ActivityAbout.class)).setup().get();
        assertEquals("About app", about.getTitle().toString());
        about.findViewById(R.id.imgSocialWhatsApp).performClick();
        assertEquals(whatsAppLink, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.imgSocialYouTube).performClick();
        assertEquals(ActivityConfig.SOCIAL_YOUTUBE, shadowOf(about).getNextStartedActivity().getDataString());

        // The settings screen is still alive, so its sign-out is exercised after About.
        settings.findViewById(R.id.settingsSignOut).performClick();
        assertSignsOutToSplash(settings);
    }

    @Test
    public void planIsActiveOnlyBeforeItsExpiryAndProfileNeedsATenDigitMobile() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertFalse(HelperCode.isSubscriptionPlanActive(context));
        // With a start date in place, an expiry from getPlanExpireDate(10) counts as active, -3 as
        // ended and 0 as ended too.
        tinyDB.putString("subscription_Date", HelperCode.getPlanExpireDate(-40));
        tinyDB.putString("subscription_Expire", HelperCode.getPlanExpireDate(10));
        assertTrue(HelperCode.isSubscriptionPlanActive(context));
        tinyDB.putString("subscription_Expire", HelperCode.getPlanExpireDate(-3));
        assertFalse(HelperCode.isSubscriptionPlanActive(context));
        tinyDB.putString("subscription_Expire", HelperCode.getPlanExpireDate(0));
        assertFalse(HelperCode.isSubscriptionPlanActive(context));

        // A short user id fails both checks even with a ten-digit mobile; the 28-character id then
        // passes the profile check.
        tinyDB.putString("userID", "short");
        tinyDB.putString("userMobile", "9847012345");
        assertFalse(HelperCode.isUserFilled(context));
        assertFalse(HelperCode.isProfileFilled(context));
        tinyDB.putString("userID", "a1b2c3d4e5f6a1b2c3d4e5f6a1b2");
        assertTrue(HelperCode.isProfileFilled(context));
        // Nine digits fail the profile check while the user check still passes, so only the
        // profile check depends on the mobile's length.
        tinyDB.putString("userMobile", "984701234");
        assertFalse(HelperCode.isProfileFilled(context));
        assertTrue(HelperCode.isUserFilled(context));
    }

    @Test
    public void introRestoresAnExistingProfileAndACancelledSignInEndsTheIntro() throws Exception {
        String uid = signedInWithProfile();
        // The store is emptied but the Firebase user stays signed in, so the intro has to restore
        // the profile from Firestore.
        tinyDB.clear();
        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        // Already signed in: the last Next looks the profile up instead of opening sign-in
        assertStarted(ActivitySplash.class, nextPastIntro(intro));
        assertEquals(uid, tinyDB.getString("userID"));
        assertEquals("9847012345", tinyDB.getString("userMobile"));
        assertEquals("Kochi Medical College", tinyDB.getString("userPreferredCollegeName"));

        FirebaseAuth.getInstance().signOut();
        intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        Intent signIn = nextPastIntro(intro);
        // A cancelled sign-in with no data must end the intro, leave nobody signed in and toast
        // the failure.
        shadowOf(intro).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(intro.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sorry, sign in failed. Try again!", ShadowToast.getTextOfLatestToast());
    }

    /** A signed-in user with a filled profile in Firestore and the local store; returns the uid. */
    private String signedInWithProfile() {
        // Signs in through the local Google credential path, so the uid is the one Firebase made
        // for this user.
        String uid = StandIns.signIn("Ravi Kumar", "ravi.kumar@example.com").getUid();
        java.util.Map<String, Object> profile = new java.util.HashMap<>();
        // Each pair goes both to the Firestore map and to the local store, so remote and local
        // profiles agree at the start.
        String[][] fields = {{"userID", uid}, {"userFullName", "Ravi Kumar"}, {"userEmail", "ravi.kumar@example.com"},
                {"userImage", "none"}, {"userMobile", "9847012345"}, {"userDistrict", "Ernakulam"},
                {"userStandard", "Plus Two"}, {"userPreferredCollegeState", "Kerala"},
                {"userPreferredCollegeName", "Kochi Medical College"}, {"userPreferredCollegeCourse", "MBBS"},
                {"userBlockReason", "none"}};
        for (String[] field : fields) {
            profile.put(field[0], field[1]);
            tinyDB.putString(field[0], field[1]);
        }
        // The block flag is a boolean, not a string, so it is added outside the loop.
        profile.put("userBlock", false);
        // set replaces the whole user document with this map.
        FirebaseFirestore.getInstance().collection("User").document(uid).set(profile);
        return uid;
    }

    private static void assertSignsOutToSplash(Activity screen) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that signs out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent splash = waitForStart(screen);
        assertStarted(ActivitySplash.class, splash);
        assertTrue(splash.getBooleanExtra("fromSignOut", false));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // More looper time with no second start shows the splash is opened only once.
        idle(500);
        assertNull("splash opened once", shadowOf(screen).getNextStartedActivity());
        // A fresh TinyDB over the screen must read an empty userID after sign-out.
        assertEquals("", new TinyDB(screen).getString("userID"));
    }

    private static void assertBrowser(String url, Intent intent) {
        assertStarted(ActivityBrowser.class, intent);
        // The browser screen takes its address in the browserURL extra.
        assertEquals(url, intent.getStringExtra("browserURL"));
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        // Compares class names, so the check holds for intents built with either a class or a
        // component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static DocumentSnapshot userDocument(String uid) {
        // getResult is read straight away, so the Firestore task must already be complete when get
        // returns.
        return FirebaseFirestore.getInstance().collection("User").document(uid).get().getResult();
    }

    private static DataSnapshot readDatabase(String path) {
        // A one-slot array carries the snapshot out of the anonymous listener, whose captured
        // locals must be effectively final.
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is answered through the main looper, so it runs only once time is idled; if
        // no answer comes within 100 ms, or the read is cancelled, the result is null.
        idle(100);
        return read[0];
    }
}
