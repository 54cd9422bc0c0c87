/*
 * Shows the signed-in user's profile and sells subscription plans through a payment SDK, recording
 * each purchase in Firestore and in local TinyDB keys. In onCreate the screen shows a blocking
 * progress dialog, then reads a server timestamp from the Realtime Database. Only after that does
 * it fill the subscription cards from TinyDB, load plan prices from AppData/Plan and wire the buy
 * buttons. A buy click stores the chosen plan in the PLAN_SELECT_* fields, refreshes server time
 * and opens the payment flow. The result comes back on the event bus, is saved locally, and is
 * written to the user's Chat and/or Subscription collections.
 */
package com.talmevel.learning.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.paykun.sdk.PaykunApiCall;
import com.paykun.sdk.eventbus.Events;
import com.paykun.sdk.eventbus.GlobalBus;
import com.paykun.sdk.helper.PaykunHelper;
import com.talmevel.learning.R;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.data.preference.AppPreference;
import com.talmevel.learning.discussion.utils.Helper;
import com.talmevel.learning.utility.TinyDB;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {
    //init
    FirebaseAuth firebaseAuth;
    FirebaseFirestore firebaseFirestore;
    /**
     * Points at AppData/Plan, the node whose WeekOne, MonthOne, MonthThree and ChatPremium
     * children supply plan names, prices and validity days.
     */
    DatabaseReference databaseReference;
    /**
     * Local key-value store holding the profile fields read by getProfileInfo and the
     * subscription_* keys written by purchaseCompleted; sign-out clears all of it.
     */
    TinyDB tinyDB;
    /**
     * Startup dialog that stays up until server time arrives; the 6-second timeout in
     * showProgressDialog checks isShowing to decide whether to close the screen.
     */
    ProgressDialog progressDialog;

    //vars
    static boolean isPageActive, canScrollDown;
    /**
     * Read from TinyDB by getProfileInfo; userID picks the Firestore user document, and the name,
     * email and mobile go into the payment request.
     */
    String userID, userEmail, userImage, userFullName, userMobile;
    /**
     * The plan picked by the last buy click; purchaseSubscription and purchaseCompleted read these
     * later, so a new click before the payment result arrives replaces them.
     */
    String PLAN_SELECT_NAME, PLAN_SELECT_PRICE, PLAN_SELECT_VALIDITY, PLAN_SELECT_ID;
    /**
     * SUPPORT_CHAT marks plans that include premium chat; SUPPORT_CHAT_ONLY marks the chat-only
     * plan. Together they pick which TinyDB keys and Firestore collections purchaseCompleted
     * writes.
     */
    boolean PLAN_SELECT_SUPPORT_CHAT_ONLY, PLAN_SELECT_SUPPORT_CHAT;
    /**
     * Server time in milliseconds as a decimal string, updated each time a server-time read
     * completes.
     */
    String PLAN_SUBSCRIPTION_TIMESTAMP;

    //Plan Data
    String stringPlanWeekOneName, stringPlanWeekOnePrice, stringPlanWeekOneValidity;
    /**
     * Filled by getPlanDataFromDatabase and read when a buy button is clicked; they stay null
     * until the plan data has arrived.
     */
    String stringPlanMonthOneName, stringPlanMonthOnePrice, stringPlanMonthOneValidity;
    String stringPlanMonthThreeName, stringPlanMonthThreePrice, stringPlanMonthThreeValidity;
    String stringPlanChatPremiumName, stringPlanChatPremiumPrice, stringPlanChatPremiumValidity;

    //Views
    ScrollView profileScroll;
    /**
     * Built in showPaymentProcessDialog on a successful payment and dismissed by the Firestore
     * write callbacks.
     */
    AlertDialog dialogPaymentOnGoing;
    MaterialButton profileBtFAQ;
    MaterialButton profileBtSignOut;
    MaterialButton profileBtEditProfile;
    CircleImageView profileUserImage;
    TextView profileFullName;
    TextView profileEmail;
    GoogleSignInClient googleSignInClient;

    /**
     * profileSubscribedMain wraps the plan and chat cards and is made visible when either card is
     * shown; it is never hidden here.
     */
    LinearLayout profileSubscribedMain, profileSubscribedChat, profileSubscribedPlan;

    TextView profileSubscribedPlanName, profileSubscribedPlanDateStart, profileSubscribedPlanDateExpire;
    TextView profileSubscribedPlanDateRemaining, profileSubscribedPlanNotice;
    ProgressBar profilePlanPb;
    TextView profileSubscribedChatDateStart, profileSubscribedChatDateEnd, profileSubscribedChatDateStatus;

    /**
     * Plan purchase sections stay hidden until plan prices are loaded from the database.
     */
    LinearLayout profileSubscriptionPaymentPlan;
    LinearLayout profileSubscriptionPaymentChat;
    TextView profilePlanWeekOneSubscribe, profilePlanMonthOneSubscribe, profilePlanMonthThreeSubscribe, profilePlanChatPremiumSubscribe;
    TextView planWeekOneName, planWeekOnePrice, planWeekOneValidity;
    TextView profilePlanChatPremiumName, profilePlanChatPremiumPrice, profilePlanChatPremiumValidity;
    TextView planMonthOneName, planMonthOnePrice, planMonthOneValidity;
    TextView planMonthThreeName, planMonthThreePrice, planMonthThreeValidity;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views are bound before getProfileInfo writes into them, and
        // isPageActive is set before the async server-time read, whose callback does nothing while
        // it is false.
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while plan and
        // payment details are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        //set the window to always kept on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_profile);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        // Field-level reference reused by getPlanDataFromDatabase; the server-time methods use
        // their own local references.
        databaseReference = FirebaseDatabase.getInstance().getReference("AppData/Plan");
        tinyDB = new TinyDB(this);
        // When the caller passes "scrollDown" as true, the screen scrolls to the bottom once plan
        // data has loaded; it defaults to false.
        canScrollDown = getIntent().getBooleanExtra("scrollDown", false);

        // Google sign-in client used here only by signOutAccount to end the Google session before
        // the Firebase one.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        profileScroll = findViewById(R.id.profileScroll);
        profileBtFAQ = findViewById(R.id.profileBtFAQ);
        profilePlanPb = findViewById(R.id.profilePlanPb);
        profileEmail = findViewById(R.id.profileUserEmail);
        profileBtSignOut = findViewById(R.id.profileBtSignOut);
        profileUserImage = findViewById(R.id.profileUserImage);
        profileFullName = findViewById(R.id.profileUserFullName);
        profileBtEditProfile = findViewById(R.id.profileBtEditProfile);

        profileSubscriptionPaymentPlan = findViewById(R.id.profileSubscriptionPaymentPlan);
        profileSubscriptionPaymentChat = findViewById(R.id.profileSubscriptionPaymentChat);
        profileSubscribedMain = findViewById(R.id.profileSubscribedMain);
        profileSubscribedChat = findViewById(R.id.profileSubscribedChat);
        profileSubscribedPlan = findViewById(R.id.profileSubscribedPlan);
        profileSubscribedPlanName = findViewById(R.id.profileSubscribedPlanName);
        profileSubscribedPlanNotice = findViewById(R.id.profileSubscribedPlanNotice);
        profileSubscribedPlanDateStart = findViewById(R.id.profileSubscribedPlanDateStart);
        profileSubscribedPlanDateExpire = findViewById(R.id.profileSubscribedPlanDateExpire);
        profileSubscribedPlanDateRemaining = findViewById(R.id.profileSubscribedPlanDateRemaining);

        profileSubscribedChatDateStart = findViewById(R.id.profileSubscribedChatDateStart);
        profileSubscribedChatDateEnd = findViewById(R.id.profileSubscribedChatDateEnd);
        profileSubscribedChatDateStatus = findViewById(R.id.profileSubscribedChatDateStatus);
        profilePlanWeekOneSubscribe = findViewById(R.id.profilePlanWeekOneSubscribe);
        profilePlanMonthOneSubscribe = findViewById(R.id.profilePlanMonthOneSubscribe);
        profilePlanMonthThreeSubscribe = findViewById(R.id.profilePlanMonthThreeSubscribe);
        profilePlanChatPremiumSubscribe = findViewById(R.id.profilePlanChatPremiumSubscribe);
        planWeekOneName = findViewById(R.id.profilePlanWeekOneName);
        planWeekOnePrice = findViewById(R.id.profilePlanWeekOnePrice);
        planWeekOneValidity = findViewById(R.id.profilePlanWeekOneValidity);
        profilePlanChatPremiumName = findViewById(R.id.profilePlanChatPremiumName);
        profilePlanChatPremiumPrice = findViewById(R.id.profilePlanChatPremiumPrice);
        profilePlanChatPremiumValidity = findViewById(R.id.profilePlanChatPremiumValidity);
        planMonthOneName = findViewById(R.id.profilePlanMonthOneName);
        planMonthOnePrice = findViewById(R.id.profilePlanMonthOnePrice);
        planMonthOneValidity = findViewById(R.id.profilePlanMonthOneValidity);
        planMonthThreeName = findViewById(R.id.profilePlanMonthThreeName);
        planMonthThreePrice = findViewById(R.id.profilePlanMonthThreePrice);
        planMonthThreeValidity = findViewById(R.id.profilePlanMonthThreeValidity);

        profileBtSignOut.setOnClickListener(view -> signOutAccount());

        // Opens the edit screen with "isContinue" set; the no-profile branch of each buy button
        // also comes here through callOnClick.
        profileBtEditProfile.setOnClickListener(view ->
                startActivity(new Intent(ActivityProfile.this, ActivityProfileEdit.class)
                        .putExtra("isContinue", true)));

        profileBtFAQ.setOnClickListener(view -> startActivity(new Intent(this, ActivityFAQ.class)));

        // Fills userID and the contact fields that the purchase path needs, then shows name, email
        // and photo.
        getProfileInfo();


        isPageActive = true;
        //fetch the time var
        showProgressDialog();
        getFirebaseDateTimeAndContinue();
    }

    /**
     * Non-cancellable dialog, so the user cannot act on the page before subscription state and
     * plan data are being loaded.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Collecting basic info...");
        progressDialog.setCancelable(false);
        progressDialog.create();
        progressDialog.show();

        // After 6000 ms the dialog still showing means the server-time callback has not run yet.
        // The screen then gives up and finishes. isPageActive being false (screen stopped) skips
        // this.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPageActive && progressDialog != null && progressDialog.isShowing()) {

                    Toast.makeText(ActivityProfile.this, "Sorry, time out!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    finish();
                }
            }
        }, 6000);
    }

    /**
     * Writes the ServerValue.TIMESTAMP placeholder to AppData/ServerTime and reads the node back
     * once. The value used therefore comes from the database's clock, not the device clock.
     */
    private void getFirebaseDateTimeAndContinue() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("AppData/ServerTime");
        databaseReference.setValue(ServerValue.TIMESTAMP);
        //addListenerForSingleValueEvent getting value single time
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Server timestamps arrive as milliseconds since the epoch, so the value is read
                // as a Long.
                Long timestamp = (Long) dataSnapshot.getValue();
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTimeInMillis(timestamp);
                // Pattern gives a two-digit day and month, a four-digit year, a 12-hour hour
                // without a leading zero, minutes and an AM/PM marker, e.g. "… 9:05 PM".
                String formattedDate = DateFormat.format("dd/MM/yyyy h:mm a", cal).toString();
                HelperCode.saveCurrentDateTime(ActivityProfile.this, formattedDate);

                PLAN_SUBSCRIPTION_TIMESTAMP = timestamp.toString();

                // Local subscription cards come first, then plan prices from the database. Button
                // listeners are set last, and they read the plan fields only at click time.
                if (isPageActive) {
                    setupSubscriptionPlan();
                    setupSubscriptionChat();
                    getPlanDataFromDatabase();
                    setupSubscriptionButtons();
                }

                // Dismissing here also stops the timeout runnable, because it only acts while the
                // dialog is showing.
                if (isPageActive && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Without server time the screen cannot continue, so it closes instead of leaving
                // the progress dialog up.
                Toast.makeText(ActivityProfile.this, "Something went wrong. Reopen the page!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Shows the plan card only when HelperCode reports both that a plan was bought at least once
     * and that it is active; otherwise only the plan card is hidden. Dates come from the TinyDB
     * keys written by purchaseCompleted.
     */
    private void setupSubscriptionPlan() {
        if (isPageActive) {
            if (HelperCode.isSubscribedPlanAtLeastOnce(this) &&
                    HelperCode.isSubscriptionPlanActive(this)) {

                String planName = tinyDB.getString("subscription_Name");
                // Upper-casing shows the AM/PM marker in capitals; trim drops surrounding spaces.
                String planDateStart = tinyDB.getString("subscription_Date").toUpperCase().trim();
                String planDateExpire = tinyDB.getString("subscription_Expire").toUpperCase().trim();
                profileSubscribedPlanName.setText(planName);
                profileSubscribedPlanDateStart.setText(planDateStart);
                profileSubscribedPlanDateExpire.setText(planDateExpire);
                // For 12 remaining days this shows "12 Days left". Zero or a negative count shows
                // the expired message instead.
                profileSubscribedPlanDateRemaining.setText(
                        HelperCode.getValidityRemainingDays(this) > 0 ?
                                (HelperCode.getValidityRemainingDays(this) + " Days left") :
                                "Your plan has expired!"
                );
                profileSubscribedPlanNotice.setVisibility(View.VISIBLE);

                //and show
                profileSubscribedMain.setVisibility(View.VISIBLE);
                profileSubscribedPlan.setVisibility(View.VISIBLE);
            } else {
                profileSubscribedPlan.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chat card is shown when HelperCode reports more than zero days of premium chat left. It is
     * called again after a chat-only purchase so the card updates without reopening the screen.
     */
    private void setupSubscriptionChat() {
        if (HelperCode.getValidityPremiumChat(this) > 0) {
            Log.d("logChatSubscription", "Chat active");
            String dateStart = tinyDB.getString("subscription_Chat_Date");
            String dateEnd = tinyDB.getString("subscription_Chat_Expire");
            profileSubscribedChatDateStart.setText(dateStart);
            profileSubscribedChatDateEnd.setText(dateEnd);

            //update status
            profileSubscribedChatDateStatus.setText("Chat session is active");
            // Green status text and a renew label on the chat button mark an active session; the
            // inactive branch leaves both unchanged.
            profileSubscribedChatDateStatus.setTextColor(getResources().getColor(R.color.green));
            profilePlanChatPremiumSubscribe.setText("Renew chat and extend time");

            //and show
            profileSubscribedChat.setVisibility(View.VISIBLE);
            profileSubscribedMain.setVisibility(View.VISIBLE);
        } else {
            Log.d("logChatSubscription", "Chat inactive");
            profileSubscribedChat.setVisibility(View.GONE);
        }
    }

    /**
     * Each of the four buttons copies its plan's name, price and validity into the PLAN_SELECT_*
     * fields, then refreshes server time with canContinue true to start payment. If HelperCode
     * says the profile is not filled, it opens the edit screen instead.
     */
    private void setupSubscriptionButtons() {
        profilePlanWeekOneSubscribe.setOnClickListener(view -> {
            if (HelperCode.isProfileFilled(this)) {
                PLAN_SELECT_NAME = stringPlanWeekOneName;
                PLAN_SELECT_PRICE = stringPlanWeekOnePrice;
                PLAN_SELECT_VALIDITY = stringPlanWeekOneValidity;
                // The plan id is derived by HelperCode from the validity string; false marks a
                // non-chat plan.
                PLAN_SELECT_ID = HelperCode.getSubscriptionPlanId(PLAN_SELECT_VALIDITY, false);
                PLAN_SELECT_SUPPORT_CHAT = false;
                PLAN_SELECT_SUPPORT_CHAT_ONLY = false;
                //call purchase
                getFirebaseDateTime(true);
            } else {
                Toast.makeText(this, "You need to setup your account first!", Toast.LENGTH_SHORT).show();
                profileBtEditProfile.callOnClick();
            }
        });

        profilePlanMonthOneSubscribe.setOnClickListener(view -> {
            if (HelperCode.isProfileFilled(this)) {
                PLAN_SELECT_NAME = stringPlanMonthOneName;
                PLAN_SELECT_PRICE = stringPlanMonthOnePrice;
                PLAN_SELECT_VALIDITY = stringPlanMonthOneValidity;
                PLAN_SELECT_ID = HelperCode.getSubscriptionPlanId(PLAN_SELECT_VALIDITY, false);
                PLAN_SELECT_SUPPORT_CHAT = false;
                PLAN_SELECT_SUPPORT_CHAT_ONLY = false;
                //call purchase
                getFirebaseDateTime(true);
            } else {
                Toast.makeText(this, "You need to setup your account first!", Toast.LENGTH_SHORT).show();
                profileBtEditProfile.callOnClick();
            }
        });

        profilePlanMonthThreeSubscribe.setOnClickListener(view -> {
            if (HelperCode.isProfileFilled(this)) {
                PLAN_SELECT_NAME = stringPlanMonthThreeName;
                PLAN_SELECT_PRICE = stringPlanMonthThreePrice;
                PLAN_SELECT_VALIDITY = stringPlanMonthThreeValidity;
                PLAN_SELECT_ID = HelperCode.getSubscriptionPlanId(PLAN_SELECT_VALIDITY, false);
                // MonthThree is the only full plan that also includes premium chat, so
                // purchaseCompleted will record it in both the Chat and Subscription collections.
                PLAN_SELECT_SUPPORT_CHAT = true;
                PLAN_SELECT_SUPPORT_CHAT_ONLY = false;
                //call purchase
                getFirebaseDateTime(true);
            } else {
                Toast.makeText(this, "You need to setup your account first!", Toast.LENGTH_SHORT).show();
                profileBtEditProfile.callOnClick();
            }
        });

        profilePlanChatPremiumSubscribe.setOnClickListener(view -> {
            if (HelperCode.isProfileFilled(this)) {
                PLAN_SELECT_NAME = stringPlanChatPremiumName;
                PLAN_SELECT_PRICE = stringPlanChatPremiumPrice;
                PLAN_SELECT_VALIDITY = stringPlanChatPremiumValidity;
                // true tells HelperCode this is the chat plan, and CHAT_ONLY below limits the
                // purchase to chat keys and the Chat collection.
                PLAN_SELECT_ID = HelperCode.getSubscriptionPlanId(PLAN_SELECT_VALIDITY, true);
                PLAN_SELECT_SUPPORT_CHAT = true;
                PLAN_SELECT_SUPPORT_CHAT_ONLY = true;
                //call purchase
                getFirebaseDateTime(true);
            } else {
                Toast.makeText(this, "You need to setup your account first!", Toast.LENGTH_SHORT).show();
                profileBtEditProfile.callOnClick();
            }
        });
    }


    /**
     * Same write-then-read of server time as at startup. It also stores date-only,
     * seconds-precision and timestamp strings in TinyDB under the appServerDate, appServerDateTime
     * and appServerTimestamp keys. canContinue true starts the payment; false only refreshes the
     * stored values.
     */
    private void getFirebaseDateTime(boolean canContinue) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("AppData/ServerTime");
        databaseReference.setValue(ServerValue.TIMESTAMP);
        //addListenerForSingleValueEvent getting value single time
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long timestamp = (Long) dataSnapshot.getValue();
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                cal.setTimeInMillis(timestamp);
                String formattedDateOnly = DateFormat.format("dd/MM/yyyy", cal).toString();
                // "hh" keeps a two-digit hour and adds seconds, unlike the short "h:mm a" form
                // saved through HelperCode.
                String formattedDateTimeSec = DateFormat.format("dd/MM/yyyy hh:mm:ss a", cal).toString();
                String formattedDateTimeShort = DateFormat.format("dd/MM/yyyy h:mm a", cal).toString();
                HelperCode.saveCurrentDateTime(ActivityProfile.this, formattedDateTimeShort);

                PLAN_SUBSCRIPTION_TIMESTAMP = timestamp.toString();
                tinyDB.putString("appServerDate", formattedDateOnly);
                tinyDB.putString("appServerDateTime", formattedDateTimeSec);
                tinyDB.putString("appServerTimestamp", PLAN_SUBSCRIPTION_TIMESTAMP);

                if (canContinue) {
                    purchaseSubscription();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read no payment is started; the user only sees the toast and can tap
                // the button again.
                Toast.makeText(ActivityProfile.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Persistent listener: it runs once plan data loads and again on every later change to
     * AppData/Plan, rewriting the texts and the plan fields used by the buy buttons. Values are
     * read with toString, so numeric or string prices both work.
     */
    private void getPlanDataFromDatabase() {
        profilePlanPb.setVisibility(View.VISIBLE);
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //Week One Plan Data
                stringPlanWeekOneName = snapshot.child("WeekOne").child("name").getValue().toString();
                stringPlanWeekOnePrice = snapshot.child("WeekOne").child("price").getValue().toString();
                stringPlanWeekOneValidity = snapshot.child("WeekOne").child("validity").getValue().toString();

                planWeekOneName.setText(stringPlanWeekOneName);
                // Price is the rupee symbol resource followed by the stored value, e.g. 199
                // becomes the symbol plus "199".
                planWeekOnePrice.setText(getString(R.string.symbol_rupee) + stringPlanWeekOnePrice);
                // Validity is a day count; 30 is shown as "30 Days", and the raw string is later
                // parsed as an int in purchaseCompleted.
                planWeekOneValidity.setText(stringPlanWeekOneValidity + " Days");

                //Month One Plan Data
                stringPlanMonthOneName = snapshot.child("MonthOne").child("name").getValue().toString();
                stringPlanMonthOnePrice = snapshot.child("MonthOne").child("price").getValue().toString();
                stringPlanMonthOneValidity = snapshot.child("MonthOne").child("validity").getValue().toString();

                planMonthOneName.setText(stringPlanMonthOneName);
                planMonthOnePrice.setText(getString(R.string.symbol_rupee) + stringPlanMonthOnePrice);
                planMonthOneValidity.setText(stringPlanMonthOneValidity + " Days");

                //Month Three Plan Data
                stringPlanMonthThreeName = snapshot.child("MonthThree").child("name").getValue().toString();
                stringPlanMonthThreePrice = snapshot.child("MonthThree").child("price").getValue().toString();
                stringPlanMonthThreeValidity = snapshot.child("MonthThree").child("validity").getValue().toString();

                planMonthThreeName.setText(stringPlanMonthThreeName);
                planMonthThreePrice.setText(getString(R.string.symbol_rupee) + stringPlanMonthThreePrice);
                planMonthThreeValidity.setText(stringPlanMonthThreeValidity + " Days");

                //Chat Premium Plan Data
                stringPlanChatPremiumName = snapshot.child("ChatPremium").child("name").getValue().toString();
                stringPlanChatPremiumPrice = snapshot.child("ChatPremium").child("price").getValue().toString();
                stringPlanChatPremiumValidity = snapshot.child("ChatPremium").child("validity").getValue().toString();

                profilePlanChatPremiumName.setText(stringPlanChatPremiumName);
                profilePlanChatPremiumPrice.setText(getString(R.string.symbol_rupee) + stringPlanChatPremiumPrice);
                profilePlanChatPremiumValidity.setText(stringPlanChatPremiumValidity + " Days");

                // Purchase sections are revealed only now, so buttons cannot be seen before their
                // plan fields hold values.
                profileSubscriptionPaymentChat.setVisibility(View.VISIBLE);
                profileSubscriptionPaymentPlan.setVisibility(View.VISIBLE);
                profilePlanPb.setVisibility(View.GONE);

                if (canScrollDown) {
                    Log.d("LogScrollData", "Case A");
                    // Posting defers fullScroll until this callback has returned, after the
                    // just-shown sections were made visible, so the scroll can reach the new
                    // bottom.
                    profileScroll.post(() -> {
                        Log.d("LogScrollData", "Case B");
                        profileScroll.fullScroll(View.FOCUS_DOWN);
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Confirmation dialog where "Stay here" only dismisses. "Log out" signs out of Google, then of
     * Firebase. Local data is cleared and the app restarts at the splash screen only once Firebase
     * reports no current user.
     */
    private void signOutAccount() {
        // Created up front so the nested listeners can clear its logged-in user after sign-out.
        Helper helper = new Helper(this);
        new MaterialAlertDialogBuilder(this)
                .setTitle("Sign out account")
                .setMessage("Are you sure you want to log out from your account and exit the app?" +
                        " This will make you sign in again when you reopen the application next time")
                .setPositiveButton("Stay here", null)
                .setNegativeButton("Log out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                //add listener to check if the user is actually logged out or not
                                FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                                    @Override
                                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                                        // An AuthStateListener is also called once when it is
                                        // added, while the user is still signed in. The null check
                                        // skips that call and acts only on the signed-out state.
                                        if (firebaseAuth.getCurrentUser() == null) {
                                            //now we are logged out
                                            firebaseAuth.removeAuthStateListener(this);
                                            //clear the shared preferences
                                            tinyDB.clear();
                                            // Clears every local store that holds the user:
                                            // TinyDB, the helper's logged-in user and the saved
                                            // name and email preferences.
                                            helper.setLoggedInUser(null);
                                            AppPreference.getInstance(ActivityProfile.this).setString("name", "");
                                            AppPreference.getInstance(ActivityProfile.this).setString("email", "");
                                            //move to intro screen
                                            startActivity(new Intent(ActivityProfile.this, ActivitySplash.class)
                                                    .putExtra("fromSignOut", true));
                                            // finishAffinity closes every activity in this task,
                                            // so back cannot return to signed-in screens.
                                            finishAffinity();
                                        }
                                    }
                                };

                                // Added before signOut so the change to a signed-out state is not
                                // missed.
                                firebaseAuth.addAuthStateListener(authStateListener);
                                firebaseAuth.signOut();
                            }
                        });
                    }
                }).create().show();
    }


    @Override
    protected void onPostResume() {
        // Re-reads the profile on each resume so edits made in the edit screen show when the user
        // returns.
        super.onPostResume();
        getProfileInfo();
    }

    //get profile data
    private void getProfileInfo() {
        // These fields feed both the header views and the payment request built in
        // purchaseSubscription.
        userID = tinyDB.getString("userID");
        userEmail = tinyDB.getString("userEmail");
        userImage = tinyDB.getString("userImage");
        userMobile = tinyDB.getString("userMobile");

        userFullName = tinyDB.getString("userFullName");
        //capitalize the first letter, if there is one
        String finalName = userFullName.isEmpty() ? userFullName
                : userFullName.substring(0, 1).toUpperCase() + userFullName.substring(1);
        //set the values on ui
        profileFullName.setText(finalName);
        // Only the first character is upper-cased, e.g. "ab cd" becomes "Ab cd". An empty name is
        // kept as is, which avoids substring on an empty string.
        profileEmail.setText(userEmail);
        //set the image
        Glide.with(this).load(userImage).placeholder(R.drawable.ic_user).into(profileUserImage);
    }

    /**
     * Builds the payment request from config values, the user's contact fields and the selected
     * plan, then hands it to the payment SDK. The outcome arrives later through getResults.
     * order_no uses the current milliseconds, so separate attempts get different numbers. If a put
     * throws, the stack trace is printed and the partly filled object is still sent.
     */
    private void purchaseSubscription() {
        JSONObject mainJSONObject = new JSONObject();
        try {
            mainJSONObject.put("isLive", ActivityConfig.APP_PAYMENT_REAL);
            mainJSONObject.put("merchant_id", ActivityConfig.APP_PAYMENT_MERCHANT_ID);
            mainJSONObject.put("access_token", ActivityConfig.APP_PAYMENT_ACCESS_TOKEN);
            mainJSONObject.put("customer_name", userFullName);
            mainJSONObject.put("customer_email", userEmail);
            mainJSONObject.put("customer_phone", userMobile);
            mainJSONObject.put("product_name", PLAN_SELECT_NAME);
            mainJSONObject.put("order_no", System.currentTimeMillis());
            mainJSONObject.put("amount", PLAN_SELECT_PRICE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new PaykunApiCall.Builder(this).sendJsonObject(mainJSONObject);
    }

    //callback
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getResults(Events.PaymentMessage paymentMessage) {

        // Runs on the main thread, so it can show toasts and dialogs. Being sticky, it also
        // receives the last posted payment result when the screen registers again in onStart.
        // Results are matched case-insensitively; a success without a transaction id does nothing.
        if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_SUCCESS)) {
            if (!TextUtils.isEmpty(paymentMessage.getTransactionId())) {
                showPaymentProcessDialog();
                // The blocking dialog goes up before the Firestore writes start, and is closed by
                // whichever write callback finishes the flow.
                purchaseCompleted(paymentMessage.getTransactionId(), paymentMessage.getTransactionDetail().order.orderId);

            }
        } else if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_FAILED)) {
            // Failed, server-issue and no-network results tell the user. The missing-token,
            // missing-merchant and invalid-request branches below only log.
            Toast.makeText(this, "Sorry, transaction failed!", Toast.LENGTH_SHORT).show();
            Log.d("orderInfoData", "Your Transaction is failed");
            Log.d("orderInfoData", "Your Transaction is failed");

        } else if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_SERVER_ISSUE)) {
            Toast.makeText(this, PaykunHelper.MESSAGE_SERVER_ISSUE, Toast.LENGTH_SHORT).show();

            Log.d("orderInfoData", "" + PaykunHelper.MESSAGE_SERVER_ISSUE);

        } else if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_ACCESS_TOKEN_MISSING)) {

            Log.d("orderInfoData", "Access Token missing");

        } else if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_MERCHANT_ID_MISSING)) {


            Log.d("orderInfoData", "Merchant Id is missing");

        } else if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_INVALID_REQUEST)) {

            Log.d("orderInfoData", "Invalid Request - " + paymentMessage.getResults());
        } else if (paymentMessage.getResults().equalsIgnoreCase(PaykunHelper.MESSAGE_NETWORK_NOT_AVAILABLE)) {
            Toast.makeText(this, "Purchase failed. No internet available!", Toast.LENGTH_SHORT).show();

            Log.d("orderInfoData", "Network is not available Request");
        }
    }

    private void purchaseCompleted(String stringTransactionID, String stringOrderID) {
        // Refreshes the stored server time without continuing to payment. The read completes
        // later, so the subscription_*Timestamp keys below get the value already in
        // PLAN_SUBSCRIPTION_TIMESTAMP from the read made before payment.
        getFirebaseDateTime(false);
        // Start date uses the device clock and default locale. The end date is computed by
        // HelperCode from the validity days, e.g. "30" parsed as 30.
        String startDate = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String endDate = HelperCode.getPlanExpireDate(Integer.parseInt(PLAN_SELECT_VALIDITY));

        Log.d("logActivityProfile", "Start Date: " + startDate);
        Log.d("logActivityProfile", "Expir Date: " + endDate);

        //collect data to upload to firebase database
        Map<String, Object> mapDataToDB = new HashMap<>();
        // One map is built and reused for every Firestore write of this purchase.
        // subscriptionStart is stored empty, and timestamp is filled with server time by
        // Firestore.
        mapDataToDB.put("subscriptionName", PLAN_SELECT_NAME);
        mapDataToDB.put("subscriptionStart", "");
        mapDataToDB.put("subscriptionDate", startDate);
        mapDataToDB.put("subscriptionExpire", endDate);

        mapDataToDB.put("subscriptionOrderID", stringOrderID);
        mapDataToDB.put("subscriptionPrice", PLAN_SELECT_PRICE);
        mapDataToDB.put("subscriptionPlanID", PLAN_SELECT_ID);
        mapDataToDB.put("subscriptionTransactionID", stringTransactionID);
        mapDataToDB.put("timestamp", FieldValue.serverTimestamp());

        //update locally
        if (PLAN_SELECT_SUPPORT_CHAT_ONLY) {
            //chat only subscribed
            tinyDB.putString("subscription_Chat_Date", startDate);
            // Chat-only purchase writes only the subscription_Chat_* keys, so any existing plan
            // keys stay untouched, and registers in the Chat collection alone.
            tinyDB.putString("subscription_premium_chat_date_start", "");
            tinyDB.putString("subscription_Chat_Expire", endDate);
            tinyDB.putString("subscription_Chat_OrderID", stringOrderID);
            tinyDB.putString("subscription_Chat_Name", PLAN_SELECT_NAME);
            tinyDB.putString("subscription_Chat_Price", PLAN_SELECT_PRICE);
            tinyDB.putString("subscription_Chat_PlanID", PLAN_SELECT_ID);
            tinyDB.putString("subscription_Chat_TransactionID", stringTransactionID);
            tinyDB.putString("subscription_Chat_Timestamp", PLAN_SUBSCRIPTION_TIMESTAMP);
            //finally
            registerUserChatSubscriptionOnDb(mapDataToDB);
        } else {
            //not chat  only subscription
            tinyDB.putString("subscription_Date", startDate);
            // Full plan: plan keys are always written. A chat-including plan also writes the chat
            // keys and goes through the Chat collection before Subscription; otherwise only
            // Subscription is written.
            tinyDB.putString("subscription_Expire", endDate);
            tinyDB.putString("subscription_OrderID", stringOrderID);
            tinyDB.putString("subscription_Name", PLAN_SELECT_NAME);
            tinyDB.putString("subscription_Price", PLAN_SELECT_PRICE);
            tinyDB.putString("subscription_PlanID", PLAN_SELECT_ID);
            tinyDB.putString("subscription_TransactionID", stringTransactionID);
            tinyDB.putString("subscription_Timestamp", PLAN_SUBSCRIPTION_TIMESTAMP);

            if (PLAN_SELECT_SUPPORT_CHAT) {
                tinyDB.putString("subscription_Chat_Date", startDate);
                tinyDB.putString("subscription_premium_chat_date_start", "");
                tinyDB.putString("subscription_Chat_Expire", endDate);
                tinyDB.putString("subscription_Chat_OrderID", stringOrderID);
                tinyDB.putString("subscription_Chat_Name", PLAN_SELECT_NAME);
                tinyDB.putString("subscription_Chat_Price", PLAN_SELECT_PRICE);
                tinyDB.putString("subscription_Chat_PlanID", PLAN_SELECT_ID);
                tinyDB.putString("subscription_Chat_TransactionID", stringTransactionID);
                tinyDB.putString("subscription_Chat_Timestamp", PLAN_SUBSCRIPTION_TIMESTAMP);

                //finally
                registerUserChatSubscriptionOnDb(mapDataToDB);
            } else {
                //finally
                registerUserSubscriptionOnDb(mapDataToDB);
            }
        }
    }

    /**
     * Adds the purchase as a new auto-id document under User/{userID}/Chat. A chat-only purchase
     * ends here: the dialog closes and the chat card refreshes in place. A plan with chat chains
     * on to registerUserSubscriptionOnDb with the same map.
     */
    private void registerUserChatSubscriptionOnDb(Map<String, Object> mapData) {
        firebaseFirestore.collection("User").document(userID)
                .collection("Chat").add(mapData)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            if (PLAN_SELECT_SUPPORT_CHAT_ONLY) {
                                //completed
                                dialogPaymentOnGoing.dismiss();
                                setupSubscriptionChat();
                            } else {
                                //the plan includes premium chat, so register the plan too
                                registerUserSubscriptionOnDb(mapData);
                            }
                        } else {
                            // On a failed write only a toast is shown; the locally saved keys from
                            // purchaseCompleted remain.
                            Toast.makeText(ActivityProfile.this, "Sorry, payment Error-PT429!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adds the purchase under User/{userID}/Subscription. On success it waits 4600 ms, closes the
     * dialog, greets the user and restarts the app from the splash screen, clearing this task with
     * finishAffinity.
     */
    private void registerUserSubscriptionOnDb(Map<String, Object> mapData) {
        firebaseFirestore.collection("User").document(userID)
                .collection("Subscription").add(mapData)
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            //completed
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dialogPaymentOnGoing.dismiss();
                                    Toast.makeText(ActivityProfile.this, "Welcome to premium membership!", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(ActivityProfile.this, ActivitySplash.class));
                                    finishAffinity();
                                }
                            }, 4600);
                        } else {
                            Toast.makeText(ActivityProfile.this, "Sorry, payment Error-PT429!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Stored in a field so the Firestore callbacks can dismiss it. The transparent window
     * background leaves only the inflated layout visible. Setting it non-cancellable keeps back
     * presses from closing it while writes are running.
     */
    private void showPaymentProcessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_loading_subscribing, null));
        dialogPaymentOnGoing = builder.create();
        dialogPaymentOnGoing.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogPaymentOnGoing.setCancelable(false);
        dialogPaymentOnGoing.create();
        dialogPaymentOnGoing.show();
    }


    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop limits payment events to the visible
        // screen. Sticky events posted while stopped are delivered on the next start.
        super.onStart();
        isPageActive = true;
        GlobalBus.getBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the shared flag on resume keeps the startup callbacks acting after the screen
        // returns to the foreground.
        isPageActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // isPageActive false makes the startup timeout and the server-time callback skip their UI
        // work while this screen is stopped.
        isPageActive = false;
        GlobalBus.getBus().unregister(this);
    }
}
