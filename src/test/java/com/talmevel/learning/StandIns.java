package com.talmevel.learning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.standin.LocalFirebase;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.model.ModelSponsor;
import com.talmevel.learning.utility.TinyDB;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the Firebase and Google Sign-In stand-ins. Robolectric keeps static state
 * between the tests of one JVM, so each test that touches Firebase starts with reset().
 * Also the looper, screen and splash-store helpers the tests share.
 */
public final class StandIns {

    private StandIns() {
    }

    /** Fresh Firebase (Realtime DB, Firestore, Storage) from stubs/data/firebase.json, signed out. */
    public static void reset() {
        LocalFirebase.reset();
    }

    /**
     * Signs in as the app does after Google sign-in: the stand-in's id token (JSON of name and
     * email) through GoogleAuthProvider.getCredential and signInWithCredential.
     */
    public static FirebaseUser signIn(String name, String email) {
        try {
            String idToken = new JSONObject().put("name", name).put("email", email).toString();
            return FirebaseAuth.getInstance()
                    .signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                    .getResult().getUser();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ~10 s (Retrofit and the stand-ins
     * answer on their own threads), then asserts it.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(what, condition.getAsBoolean());
    }

    /** Runs the main looper's clock forward by the given time. */
    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock and the background work for up to 20 s, until the screen starts another. */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    /** Pages through the intro; Next on its last page goes on: the screen started then. */
    public static Intent nextPastIntro(Activity intro) throws InterruptedException {
        for (int i = 0; i < 5; i++) intro.findViewById(R.id.btNext).performClick();
        return waitForStart(intro);
    }

    /** The screen the activity started next, which must be the expected one. */
    public static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("started " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The number of items of the list's adapter, 0 while it has none. */
    public static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the item of a drawer submenu (the categories, More Info) with the given title. */
    public static void tapDrawerItem(NavigationView drawer, String title) {
        Menu menu = drawer.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) {
                Menu sub = menu.getItem(i).getSubMenu();
                for (int j = 0; j < sub.size(); j++) {
                    if (title.contentEquals(sub.getItem(j).getTitle())) {
                        ((MenuBuilder) menu).performItemAction(sub.getItem(j), 0);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** What the splash stores for the ads: the ad units, enabled. */
    public static void putAdUnits(TinyDB tinyDB) {
        tinyDB.putListString("ad_adunit", new ArrayList<>(Arrays.asList("true", "banner-unit", "interstitial-unit")));
    }

    /** The ad units and a sponsor slot for each sponsor page, named after the page. */
    public static void putAdUnitsAndPageSponsors(TinyDB tinyDB) {
        putAdUnits(tinyDB);
        ArrayList<ModelSponsor> sponsors = new ArrayList<>();
        for (String page : HelperCode.getSponsorPageName()) {
            sponsors.add(new ModelSponsor(page, page + "_1.jpg", "", "https://www.example.org/" + page));
        }
        tinyDB.putSponsorData(sponsors);
    }

    /** The number of live threads whose name starts with the prefix (a Timer's, a player's). */
    public static long threads(String namePrefix) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(namePrefix)).count();
    }
}
