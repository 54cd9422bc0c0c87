/*
 * Runs the launch sequence. After each return to the foreground it checks the Play Store listing
 * for a different version, then either shows a blocking update dialog or routes the user.
 * Signed-in users with a filled profile go through a chain of one-shot reads, each started from
 * the previous callback: ad units, sponsors, server time, article categories, then subscription
 * data, ending on the home screen; everyone else goes to the intro screen. Results are cached in
 * TinyDB for later screens. The canContinueUsing flag, true only between onResume and onPause,
 * lets most steps end the chain when the activity leaves the foreground. After a sign-out the
 * version check is skipped and a button starts the routing instead.
 */
package com.talmevel.learning.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.talmevel.learning.R;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.model.ModelArticleCategory;
import com.talmevel.learning.model.ModelSponsor;
import com.talmevel.learning.model.ModelSubscription;
import com.talmevel.learning.utility.AppUtils;
import com.talmevel.learning.utility.TinyDB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActivitySplash extends AppCompatActivity {

    RelativeLayout rootLayout;
    LinearLayout splashLoading, splashAuthenticate;
    MaterialButton splashAuthenticateBt;
    FirebaseUser firebaseUser;
    FirebaseFirestore firebaseFirestore;
    DatabaseReference dbRefAdUnit, dbRefSponsor;
    TinyDB tinyDB;
    /**
     * canContinueUsing is set in onResume and cleared in onPause; callbacks that arrive while
     * paused see false and end the chain there, and onPostResume starts it over. isFromSignOut
     * comes from the "fromSignOut" intent extra and defaults to false.
     */
    boolean canContinueUsing, isFromSignOut;
    /**
     * Filled only by getSponsorData, each from one sponsor slot, and then copied into the
     * ModelSponsor list that is cached.
     */
    String sponsorOneName, sponsorTwoName, sponsorThreeName, sponsorFourName, sponsorFiveName,sponsorSixName,
            sponsorOneUrl, sponsorTwoUrl, sponsorThreeUrl, sponsorFourUrl, sponsorFiveUrl,sponsorSixUrl,
            sponsorOneWebsite, sponsorTwoWebsite, sponsorThreeWebsite, sponsorFourWebsite, sponsorFiveWebsite,sponsorSixWebsite;

    /**
     * Reused by each run of doAfterAuthentication, which clears it before refilling so repeated
     * runs do not append duplicates.
     */
    ArrayList<ModelArticleCategory> articleCategory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tinyDB = new TinyDB(this);
        firebaseFirestore = FirebaseFirestore.getInstance();
        // The signed-in user is captured once at creation; decideIntroHomepage and both
        // subscription queries use this value rather than asking FirebaseAuth again.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        isFromSignOut = getIntent().getBooleanExtra("fromSignOut", false);

        dbRefAdUnit = FirebaseDatabase.getInstance().getReference("AppData/Ad/AdUnit");
        dbRefSponsor = FirebaseDatabase.getInstance().getReference("AppData/Ad/Sponsor");

        rootLayout = findViewById(R.id.rootLayout);
        splashLoading = findViewById(R.id.splashLoading);
        splashAuthenticate = findViewById(R.id.splashAuthenticate);
        splashAuthenticateBt = findViewById(R.id.splashAuthenticateBt);

        // After a sign-out the version check is skipped and routing waits for a tap. The 800 ms
        // delay lets onResume run first, so canContinueUsing is true if the screen is still
        // showing; if the activity was paused by then, the button is never shown.
        if (isFromSignOut) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (canContinueUsing) {
                        splashLoading.setVisibility(View.GONE);
                        splashAuthenticate.setVisibility(View.VISIBLE);

                        splashAuthenticateBt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                decideIntroHomepage();
                            }
                        });
                    }

                }
            }, 800);

        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs on every return to the foreground, so the version check and the chain
        // after it run again each time, except on the sign-out path where the button drives
        // routing.
        if (canContinueUsing && !isFromSignOut) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // AsyncTask runs doInBackground off the main thread and onPostExecute back on
                    // it, so the page fetch does not block the UI.
                    new CheckAppPlayStoreVersion().execute();
                }
            }, 1100);
        }
    }

    /**
     * App PlayStore Version Checking
     */
    class CheckAppPlayStoreVersion extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the fetch fails or no matching text is found, which onPostExecute
            // treats as up to date.
            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    // Finds elements whose own text contains the label and takes a sibling's text
                    // as the version. Because newVersion is overwritten in both loops, the result
                    // is the text of the last sibling of the last matching element.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                newVersion = sibElemet.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Swallowed so that a timeout or network error returns null and lets startup
                // continue.
                e.printStackTrace();
            }

            return newVersion;

        }

        @Override
        protected void onPostExecute(String newVersion) {
            super.onPostExecute(newVersion);
            try {
                // Plain string inequality: installed "1.2" with store "1.3" shows the dialog,
                // store "1.2" routes on, and any other difference, not only a higher number, also
                // shows the dialog.
                String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // checking same or not
                if (newVersion != null && !newVersion.isEmpty() && !newVersion.equals(currentVersion)) {
                    // Loading is hidden even when the dialog is skipped because the activity is
                    // paused; the next onPostResume runs the check again.
                    splashLoading.setVisibility(View.GONE);
                    if (canContinueUsing) {
                        showDialogAppUpdate();
                    }
                } else if (canContinueUsing) {
                    decideIntroHomepage();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If this is caught, neither the dialog nor routing happens on this pass.
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a custom-layout dialog that back or an outside tap cannot dismiss, so its two buttons
     * are the only ways out.
     */
    private void showDialogAppUpdate() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_update_app, null);
        builder.setView(viewInflated);

        final AlertDialog dialogAppUpdate = builder.create();
        dialogAppUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogAppUpdate.setCancelable(false);

        MaterialButton btExit = viewInflated.findViewById(R.id.dialogUpdateBtExit);
        MaterialButton btUpdate = viewInflated.findViewById(R.id.dialogUpdateBtUpdate);

        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAppUpdate.dismiss();
                // finishAffinity closes this activity and those below it in the task, leaving the
                // app.
                finishAffinity();
            }
        });

        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAppUpdate.dismiss();
                try {
                    // The market: scheme opens the store app; if no app handles it, the web
                    // listing opens instead. Returning from the store leaves this screen with
                    // loading hidden until onPostResume runs the check again.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });

        dialogAppUpdate.create();
        dialogAppUpdate.show();
    }

    /**
     * Both conditions must hold: a user captured in onCreate and HelperCode.isUserFilled returning
     * true. Otherwise the intro screen opens and the task is cleared, so back does not return
     * here.
     */
    private void decideIntroHomepage() {
        if (firebaseUser != null && HelperCode.isUserFilled(this)) {
            getAdUnitData();
        } else {
            startActivity(new Intent(ActivitySplash.this, ActivityIntro.class));
            finishAffinity();
        }
    }

    private void getFirebaseDateTime() {
        // Writes the server timestamp and reads it back once, so the server's clock is used
        // instead of the device's.
        DatabaseReference fbDateRef = FirebaseDatabase.getInstance().getReference().child("AppData/ServerTime");
        fbDateRef.setValue(ServerValue.TIMESTAMP);
        fbDateRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The value read back is the server's epoch milliseconds. Calendar formats it in
                // the device's default time zone; hh pads the 12-hour hour and h does not, so 9:05
                // PM is stored as "09:05:00 PM" in appServerDateTime and passed as "9:05 PM" in
                // appTime.
                Long timestamp = (Long) snapshot.getValue();
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(timestamp);
                String appDate = DateFormat.format("dd/MM/yyyy", calendar).toString();
                String appDateTime = DateFormat.format("dd/MM/yyyy hh:mm:ss a", calendar).toString();
                String appTime = DateFormat.format("dd/MM/yyyy h:mm a", calendar).toString();

                HelperCode.saveCurrentDateTime(ActivitySplash.this, appTime);

                tinyDB.putString("appServerDate", appDate);
                tinyDB.putString("appServerDateTime", appDateTime);
                tinyDB.putString("appServerTimestamp", timestamp + "");

                // Category loading runs only while in the foreground; onCancelled shows a toast
                // and ends the chain.
                if (canContinueUsing) {
                    doAfterAuthentication();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(ActivitySplash.this, "Something went wrong. Please restart app!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the category list ordered by its "order" field and caches it under "articleCategory"
     * before the subscription step. For a one-shot get every returned document is reported as an
     * ADDED change, so the type check keeps all of them.
     */
    private void doAfterAuthentication() {
        FirebaseFirestore.getInstance().collection("WordPress")
                .document("Data")
                .collection("Category")
                .orderBy("order", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            articleCategory.clear();
                            for (DocumentChange change : task.getResult().getDocumentChanges()) {
                                String id = change.getDocument().getId();
                                if (change.getType() == DocumentChange.Type.ADDED) {
                                    ModelArticleCategory category = change.getDocument().toObject(ModelArticleCategory.class).withId(id);
                                    articleCategory.add(category);
                                }
                            }
                            tinyDB.putWPCategory("articleCategory", articleCategory);
                            if (canContinueUsing) {
                                // Without a network the warning is shown on rootLayout and the
                                // chain stops until the next return to the foreground.
                                if (AppUtils.isNetworkAvailable(ActivitySplash.this)) {
                                    checkUserSubscriptionCase();
                                } else {
                                    AppUtils.noInternetWarning(rootLayout, ActivitySplash.this);
                                }
                            }
                        } else {
                            Toast.makeText(ActivitySplash.this, "Something went wrong. Please restart app!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * AdUnit Data Check Online
     */
    private void getAdUnitData() {
        // Read once. Each return to the foreground runs the chain, and so this read, again.
        dbRefAdUnit.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<String> adUnitValues = new ArrayList<>();
                // Stored in fixed order: index 0 the enabled flag as text ("true", "false", or
                // "null" when absent), index 1 banner and index 2 interstitial, each null when
                // absent. Readers of "ad_adunit" depend on these positions.
                adUnitValues.add(snapshot.child("enabled").getValue(Boolean.class) + "");
                adUnitValues.add(snapshot.child("banner").getValue(String.class));
                adUnitValues.add(snapshot.child("interstitial").getValue(String.class));
                tinyDB.putListString("ad_adunit", adUnitValues);
                if (canContinueUsing) {
                    getSponsorData();
                }
            }

            // Empty, so a cancelled read ends the chain here, leaving the loading view up with no
            // message.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Sponsor Data Check & Store Online
     */
    private void getSponsorData() {
        dbRefSponsor.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Slots one to six each have a name, url and website. A missing one is stored as
                // an empty string.
                sponsorOneName = Objects.toString(snapshot.child("one").child("name").getValue(), "");
                sponsorTwoName = Objects.toString(snapshot.child("two").child("name").getValue(), "");
                sponsorThreeName = Objects.toString(snapshot.child("three").child("name").getValue(), "");
                sponsorFourName = Objects.toString(snapshot.child("four").child("name").getValue(), "");
                sponsorFiveName = Objects.toString(snapshot.child("five").child("name").getValue(), "");
                sponsorSixName = Objects.toString(snapshot.child("six").child("name").getValue(), "");

                sponsorOneUrl = Objects.toString(snapshot.child("one").child("url").getValue(), "");
                sponsorTwoUrl = Objects.toString(snapshot.child("two").child("url").getValue(), "");
                sponsorThreeUrl = Objects.toString(snapshot.child("three").child("url").getValue(), "");
                sponsorFourUrl = Objects.toString(snapshot.child("four").child("url").getValue(), "");
                sponsorFiveUrl = Objects.toString(snapshot.child("five").child("url").getValue(), "");
                sponsorSixUrl = Objects.toString(snapshot.child("six").child("url").getValue(), "");

                sponsorOneWebsite = Objects.toString(snapshot.child("one").child("website").getValue(), "");
                sponsorTwoWebsite = Objects.toString(snapshot.child("two").child("website").getValue(), "");
                sponsorThreeWebsite = Objects.toString(snapshot.child("three").child("website").getValue(), "");
                sponsorFourWebsite = Objects.toString(snapshot.child("four").child("website").getValue(), "");
                sponsorFiveWebsite = Objects.toString(snapshot.child("five").child("website").getValue(), "");
                sponsorSixWebsite = Objects.toString(snapshot.child("six").child("website").getValue(), "");

                ArrayList<ModelSponsor> dataList = new ArrayList<>();
                // Slot one pairs with page name index 0 through slot six with index 5, so
                // HelperCode.getSponsorPageName must return at least six entries.
                dataList.add(new ModelSponsor(HelperCode.getSponsorPageName().get(0), sponsorOneName, sponsorOneUrl, sponsorOneWebsite));
                dataList.add(new ModelSponsor(HelperCode.getSponsorPageName().get(1), sponsorTwoName, sponsorTwoUrl, sponsorTwoWebsite));
                dataList.add(new ModelSponsor(HelperCode.getSponsorPageName().get(2), sponsorThreeName, sponsorThreeUrl, sponsorThreeWebsite));
                dataList.add(new ModelSponsor(HelperCode.getSponsorPageName().get(3), sponsorFourName, sponsorFourUrl, sponsorFourWebsite));
                dataList.add(new ModelSponsor(HelperCode.getSponsorPageName().get(4), sponsorFiveName, sponsorFiveUrl, sponsorFiveWebsite));
                dataList.add(new ModelSponsor(HelperCode.getSponsorPageName().get(5), sponsorSixName, sponsorSixUrl, sponsorSixWebsite));

                tinyDB.putSponsorData(dataList);
                HelperCode.manageSponsorData(ActivitySplash.this);
                // Unlike the other steps this call is not gated by canContinueUsing; the gate
                // comes inside getFirebaseDateTime before doAfterAuthentication.
                getFirebaseDateTime();
            }

            // Empty, so a cancelled read ends the chain here with no message.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Subscription Case Checking
     */
    private void checkUserSubscriptionCase() {
        // gotoHomePage sets this flag, so after the first full pass later launches skip both
        // subscription queries and keep the values already stored.
        if (tinyDB.getBoolean("splashUserSubscriptionSaved")) {
            gotoHomePage();
        } else {
            checkSubscriptionPlan();
        }
    }

    // Premium Subscription Plan
    private void checkSubscriptionPlan() {
        // Takes only the newest document by timestamp. Both branches go on to the chat check. With
        // no document, earlier stored subscription_ values stay as they were. A failed query shows
        // an error and stops.
        firebaseFirestore.collection("User")
                .document(firebaseUser.getUid())
                .collection("Subscription")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(1)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // An empty result still goes on to the chat check, so a user with no
                            // premium plan reaches the home screen.
                            if (task.getResult().size() == 0) {
                                checkSubscriptionChat();
                            } else {
                                // With limit(1) this loop stores at most one document's fields.
                                for (DocumentChange change : task.getResult().getDocumentChanges()) {
                                    if (change.getType() == DocumentChange.Type.ADDED) {
                                        ModelSubscription model = change.getDocument().toObject(ModelSubscription.class);
                                        tinyDB.putString("subscription_Date", model.getSubscriptionDate());
                                        tinyDB.putString("subscription_Expire", model.getSubscriptionExpire());
                                        tinyDB.putString("subscription_OrderID", model.getSubscriptionOrderID());
                                        tinyDB.putString("subscription_Name", model.getSubscriptionName());
                                        tinyDB.putString("subscription_Price", model.getSubscriptionPrice());
                                        tinyDB.putString("subscription_PlanID", model.getSubscriptionPlanID());
                                        tinyDB.putString("subscription_TransactionID", model.getSubscriptionTransactionID());
                                        tinyDB.putString("subscription_Timestamp", model.getTimestampString());

                                    }
                                }
                                checkSubscriptionChat();
                            }
                        } else {
                            Toast.makeText(ActivitySplash.this, "Something went wrong. Please restart app!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // Chat Subscription Plan
    private void checkSubscriptionChat() {
        // Same pattern as checkSubscriptionPlan against the Chat collection, with keys prefixed
        // subscription_Chat_ plus the start date under subscription_premium_chat_date_start. Both
        // outcomes of a successful query go home without checking canContinueUsing; a failed one
        // shows an error and stops.
        firebaseFirestore.collection("User")
                .document(firebaseUser.getUid())
                .collection("Chat")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(1)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().size() == 0) {
                                gotoHomePage();
                            } else {
                                for (DocumentChange change : task.getResult().getDocumentChanges()) {
                                    if (change.getType() == DocumentChange.Type.ADDED) {
                                        ModelSubscription model = change.getDocument().toObject(ModelSubscription.class);
                                        tinyDB.putString("subscription_Chat_Date", model.getSubscriptionDate());
                                        tinyDB.putString("subscription_premium_chat_date_start", model.getSubscriptionStart());
                                        tinyDB.putString("subscription_Chat_Expire", model.getSubscriptionExpire());
                                        tinyDB.putString("subscription_Chat_OrderID", model.getSubscriptionOrderID());
                                        tinyDB.putString("subscription_Chat_Name", model.getSubscriptionName());
                                        tinyDB.putString("subscription_Chat_Price", model.getSubscriptionPrice());
                                        tinyDB.putString("subscription_Chat_PlanID", model.getSubscriptionPlanID());
                                        tinyDB.putString("subscription_Chat_TransactionID", model.getSubscriptionTransactionID());
                                        tinyDB.putString("subscription_Chat_Timestamp", model.getTimestampString());
                                    }
                                }
                                gotoHomePage();
                            }
                        } else {
                            Toast.makeText(ActivitySplash.this, "Something went wrong. Please restart app!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void gotoHomePage() {
        // Reached only after both subscription queries succeed or when the flag is already set, so
        // a failed query never marks the data as saved.
        tinyDB.putBoolean("splashUserSubscriptionSaved", true);
        startActivity(new Intent(ActivitySplash.this, ActivityHome.class));
        // Clears the task so back from the home screen does not return to the splash.
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Closes the whole task rather than only this screen, even while the chain is still
        // running.
        finishAffinity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending callbacks check this and stop; the chain restarts from the version check in
        // onPostResume.
        canContinueUsing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before onPostResume, which needs it true to start the version check.
        canContinueUsing = true;
    }

}
