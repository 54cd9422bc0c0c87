/*
 * Runs a five-page intro pager whose last page signs the user in with Google through Firebase
 * Auth, loads or creates their profile, caches it on the device and opens the splash screen. The
 * button moves through pages 0–3, and on page 4 it either asks for storage permission (API 23–28)
 * or calls continueAfterIntro. That method starts the Google sign-in intent, which returns through
 * onActivityResult and firebaseAuthWithGoogle, or it goes straight to checkIfUserAlreadyExist when
 * a Firebase user already exists. The lookup either copies an existing Firestore profile into
 * TinyDB or writes a new Realtime Database record and a new Firestore document, then
 * continueAfterDatabase finishes. The async callbacks share the string fields, canSignIn, the
 * progress dialog and canContinueApp.
 */
package com.talmevel.learning.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talmevel.learning.R;
import com.talmevel.learning.data.preference.AppPreference;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.discussion.utils.Helper;
import com.talmevel.learning.fragment.FragmentIntroFive;
import com.talmevel.learning.fragment.FragmentIntroFour;
import com.talmevel.learning.fragment.FragmentIntroOne;
import com.talmevel.learning.fragment.FragmentIntroThree;
import com.talmevel.learning.fragment.FragmentIntroTwo;
import com.talmevel.learning.utility.IntroPager;
import com.talmevel.learning.utility.TinyDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity keeps the values that its chained async callbacks need in instance fields, so each
 * step reads what the previous step stored.
 */
public class ActivityIntro extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    GoogleSignInClient googleSignInClient;
    /**
     * Points at the "User" node of the Realtime Database. It is written only for a user with no
     * Firestore profile yet.
     */
    DatabaseReference databaseReference;
    FirebaseFirestore firebaseFirestore;

    /**
     * Filled from the FirebaseUser once the Firestore lookup succeeds, and then reused by the
     * nested write callbacks.
     */
    String stringUserID, stringUserEmail, stringUserFullName, stringUserImage;
    /**
     * These empty defaults go into Firestore unchanged for a new user; for an existing user they
     * are replaced by the stored document's values.
     */
    String stringUserDistrict = "", stringUserStandard = "", stringUserMobile = "";
    String stringCollegeState = "", stringCollegeName = "", stringCollegeCourse = "";
    String userStatus = "Life is beautiful!";
    String userBlockReason = "";
    /**
     * canSignIn starts false and is set by decideButtonText when the last page is selected, or by
     * a granted permission result.
     */
    boolean canSignIn, userBlock;

    Button btNext;
    IntroPager myViewPager;
    /**
     * Built once in createLoadingProgress and shown during every network step, so the user cannot
     * tap while a request is pending.
     */
    AlertDialog dialogProcess;
    /**
     * True between onResume and onPause; it decides whether the splash screen can open at once or
     * must wait.
     */
    boolean canContinueApp;
    TinyDB tinyDB;

    SharedPreferences myPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Must exist before onResume runs, because onResume reads the deferred-launch flag from
        // it.
        tinyDB = new TinyDB(ActivityIntro.this);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();
        databaseReference = FirebaseDatabase.getInstance().getReference("User");

        btNext = findViewById(R.id.btNext);
        myViewPager = findViewById(R.id.myViewPager);

        myPref = getSharedPreferences("ActivitySettings", MODE_PRIVATE);

        setupViewPager(myViewPager);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 0–3 advance by one; page 4 is the last page, so the else branch starts
                // sign-in.
                int getCurrentPage = myViewPager.getCurrentItem();
                if (getCurrentPage == 0 || getCurrentPage == 1 || getCurrentPage == 2 || getCurrentPage == 3) {
                    myViewPager.setCurrentItem(getCurrentPage + 1);
                } else {
                    // On page 4 a false canSignIn means decideButtonText found the storage
                    // permission missing on API 23–28.
                    if (canSignIn) {
                        continueAfterIntro();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // Request code 1 is the code onRequestPermissionsResult checks for.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            // Outside API 23–28 this permission is not requested at runtime here,
                            // so sign-in goes ahead.
                            continueAfterIntro();
                        }
                    }
                }
            }
        });

        createLoadingProgress();

    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it mid-request. The transparent
     * window background leaves only the inflated layout visible.
     */
    private void createLoadingProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityIntro.this);
        LayoutInflater mInflater = getLayoutInflater();
        builder.setView(mInflater.inflate(R.layout.dialog_loading_google_sign_in, null));
        dialogProcess = builder.create();
        dialogProcess.setCancelable(false);
        // getWindow is non-null here because builder.create has already built the dialog.
        dialogProcess.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Forces the dialog's views to be created now rather than on its first show.
        dialogProcess.create();
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragments are added in display order, so each list index equals the pager position that
        // the button handler and playPageAnimation test.
        ActivityIntro.ViewPagerAdapter adapter = new ActivityIntro.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentIntroOne(), "One");
        adapter.addFragment(new FragmentIntroTwo(), "TWO");
        adapter.addFragment(new FragmentIntroThree(), "THREE");
        adapter.addFragment(new FragmentIntroFour(), "FOUR");
        adapter.addFragment(new FragmentIntroFive(), "FIVE");
        // A limit of 5 covers every other page of the five, so no intro fragment is detached while
        // the pager is in use.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                playPageAnimation(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Pages 0–3 get the label "Next"; page 4 gets its label and canSignIn from decideButtonText.
     * Each branch then starts that page's animation through a static call.
     */
    private void playPageAnimation(int position) {
        if (position == 0) {
            btNext.setText("Next");
            FragmentIntroOne.playAnimation();
        } else if (position == 1) {
            btNext.setText("Next");
            FragmentIntroTwo.playAnimation();
        } else if (position == 2) {
            btNext.setText("Next");
            FragmentIntroThree.playAnimation();
        } else if (position == 3) {
            btNext.setText("Next");
            FragmentIntroFour.playAnimation();
        } else if (position == 4) {
            decideButtonText();
            FragmentIntroFive.playAnimation();
        }
    }

    /**
     * Example: on API 26 without the grant, canSignIn becomes false and the label reads "Let's
     * Go", so the next tap requests permission. On API 30 the check is skipped and the label reads
     * "Sign In".
     */
    private void decideButtonText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                canSignIn = false;
                btNext.setText("Let's Go");
            } else {
                canSignIn = true;
                btNext.setText("Sign In");
            }
        } else {
            canSignIn = true;
            btNext.setText("Sign In");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, canSignIn turns true while the label stays "Let's Go", and the next tap goes
        // to continueAfterIntro.
        if (requestCode == 1) {
            int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                canSignIn = true;
                btNext.setText("Let's Go");
            } else {
                // On denial the user sees a toast and is asked again with the same request code,
                // unless they chose not to be asked again; the next tap then asks once more.
                Toast.makeText(ActivityIntro.this, "Storage permission is required!", Toast.LENGTH_SHORT).show();
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code continueAfterIntro uses for the Google sign-in intent.
        if (requestCode == 123) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled. Otherwise
                // the account carries the ID token that the sign-in options requested.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.d("logSignInfo", "Error: " + e.getStatusCode());
                Log.d("logSignInfo", "Error: " + e.getMessage());
                Toast.makeText(ActivityIntro.this, "Sorry, sign in failed. Try again!", Toast.LENGTH_SHORT).show();
                // finishAffinity closes this activity and the activities below it with the same
                // affinity, so a failed sign-in leaves the intro.
                finishAffinity();
            }
        }
    }

    /**
     * With no Firebase user, it launches Google sign-in; with a signed-in user, it skips straight
     * to the profile lookup.
     */
    private void continueAfterIntro() {
        if (firebaseAuth.getCurrentUser() == null) {
            // requestIdToken with the web client ID is what makes account.getIdToken return a
            // token that firebaseAuthWithGoogle can turn into a credential.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(ActivityIntro.this, googleSignInOptions);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 123);
        } else {
            firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser user = firebaseAuth.getCurrentUser();
            checkIfUserAlreadyExist(user);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only if it is showing, so its window is not left attached to a
        // destroyed activity.
        if (dialogProcess != null) {
            if (dialogProcess.isShowing()) {
                dialogProcess.dismiss();
                dialogProcess = null;
            }
        }
    }

    /**
     * Shows the progress dialog, then trades the Google ID token for a Firebase credential; the
     * access token argument is null.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        if (dialogProcess != null) {
            if (!dialogProcess.isShowing()) {
                dialogProcess.show();
            }
        }
        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(firebaseCredential)
                .addOnCompleteListener(ActivityIntro.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = task.getResult().getUser();
                            checkIfUserAlreadyExist(user);
                        } else {
                            dismissProcessDialog();
                            Toast.makeText(ActivityIntro.this, "Sorry, failed to connect with app server. Try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Shows the dialog again because this method is also entered directly from continueAfterIntro,
     * where no dialog is showing yet. It reads Firestore User/<uid>, so user must be non-null.
     */
    private void checkIfUserAlreadyExist(FirebaseUser user) {
        if (dialogProcess != null) {
            if (!dialogProcess.isShowing()) {
                dialogProcess.show();
            }
        }
            firebaseFirestore.collection("User").document(user.getUid())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            Log.d("logActivityIntro", "Case A");
                            // A successful get also covers a missing document; whether the
                            // document exists is tested further down.
                            if (task.isSuccessful()) {
                                Log.d("logActivityIntro", "Case B");
                                stringUserID = user.getUid();
                                stringUserEmail = user.getEmail();
                                stringUserFullName = user.getDisplayName();
                                // String.valueOf turns a null photo URL into the text "null"
                                // rather than null.
                                stringUserImage = String.valueOf(user.getPhotoUrl());
                                userStatus = "Life is beautiful!";
                                // The same chat record is written to the Realtime Database for a
                                // new user and passed to setLoggedInUser on both paths.
                                User databaseFeed = new User();
                                databaseFeed.setId(stringUserID);
                                databaseFeed.setName(stringUserFullName);
                                databaseFeed.setStatus(userStatus);
                                databaseFeed.setImage(stringUserImage);
                                databaseFeed.setOnline(true);
                                databaseFeed.setTyping(false);
                                databaseFeed.setSelected(false);
                                Helper helper = new Helper(ActivityIntro.this);
                                // This local TinyDB shadows the field of the same name inside this
                                // callback.
                                TinyDB tinyDB = new TinyDB(ActivityIntro.this);
                                // Identity values are cached before the branch, so both the
                                // existing-user path and the new-user path store them.
                                tinyDB.putString("userID", stringUserID);
                                tinyDB.putString("userFullName", stringUserFullName);
                                tinyDB.putString("userImage", stringUserImage);
                                tinyDB.putString("userEmail", stringUserEmail);

                                Log.d("logActivityIntro", "Case D");

                                if (task.getResult().exists()) {
                                    Log.d("logActivityIntro", "Case E");
                                    // Each get(...).toString() expects the field to be present,
                                    // because get returns null for an absent field and toString on
                                    // null throws.
                                    stringUserDistrict = task.getResult().get("userDistrict").toString();
                                    stringUserStandard = task.getResult().get("userStandard").toString();
                                    stringUserMobile = task.getResult().get("userMobile").toString();
                                    stringCollegeState = task.getResult().get("userPreferredCollegeState").toString();
                                    stringCollegeName = task.getResult().get("userPreferredCollegeName").toString();
                                    stringCollegeCourse = task.getResult().get("userPreferredCollegeCourse").toString();
                                    // parseBoolean yields true only for the text "true" in any
                                    // letter case. Example: a missing field becomes "null" and
                                    // then false.
                                    userBlock = Boolean.parseBoolean(String.valueOf(task.getResult().get("userBlock")));
                                    userBlockReason = task.getResult().get("userBlockReason").toString();

                                    tinyDB.putString("userMobile", stringUserMobile);
                                    tinyDB.putString("userStandard", stringUserStandard);
                                    tinyDB.putString("userDistrict", stringUserDistrict);
                                    tinyDB.putString("userPreferredCollegeState", stringCollegeState);
                                    tinyDB.putString("userPreferredCollegeName", stringCollegeName);
                                    tinyDB.putString("userPreferredCollegeCourse", stringCollegeCourse);
                                    tinyDB.putBoolean("userBlock", userBlock);
                                    tinyDB.putString("userBlockReason", userBlockReason);

                                    // The existing user's profile is now cached, so the flow moves
                                    // on without writing anything to the server.
                                    continueAfterDatabase(helper, databaseFeed, stringUserFullName, stringUserEmail);
                                } else {
                                    Log.d("logActivityIntro", "Case F");
                                    // New user: first write the chat record under User/<uid> in
                                    // the Realtime Database, then create the Firestore profile. A
                                    // failed write dismisses the dialog, as a failed lookup does.
                                    databaseReference.child(stringUserID).setValue(databaseFeed)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.d("logActivityIntro", "Case G");
                                                    // The new profile stores the Google identity plus
                                                    // the empty default strings, with userBlock false
                                                    // and userBlockReason "none".
                                                    Map<String, Object> editPlanUserExpandFirebase = new HashMap<>();
                                                    editPlanUserExpandFirebase.put("userID", stringUserID);
                                                    editPlanUserExpandFirebase.put("userImage", stringUserImage);
                                                    editPlanUserExpandFirebase.put("userFullName", stringUserFullName);
                                                    editPlanUserExpandFirebase.put("userEmail", stringUserEmail);

                                                    editPlanUserExpandFirebase.put("userMobile", stringUserMobile);
                                                    editPlanUserExpandFirebase.put("userDistrict", stringUserDistrict);
                                                    editPlanUserExpandFirebase.put("userStandard", stringUserStandard);
                                                    editPlanUserExpandFirebase.put("userPreferredCollegeState", stringCollegeState);
                                                    editPlanUserExpandFirebase.put("userPreferredCollegeName", stringCollegeName);
                                                    editPlanUserExpandFirebase.put("userPreferredCollegeCourse", stringCollegeCourse);
                                                    editPlanUserExpandFirebase.put("userBlock", false);
                                                    editPlanUserExpandFirebase.put("userBlockReason", "none");
                                                    // serverTimestamp is a placeholder that the server
                                                    // replaces with its own write time.
                                                    editPlanUserExpandFirebase.put("timestamp", FieldValue.serverTimestamp());
                                                    // set replaces the whole document at User/<uid>, and
                                                    // the flow moves on only after this second write
                                                    // succeeds.
                                                    firebaseFirestore.collection("User").document(stringUserID)
                                                            .set(editPlanUserExpandFirebase)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()) {
                                                                        continueAfterDatabase(helper, databaseFeed, stringUserFullName, stringUserEmail);
                                                                    } else {
                                                                        // Dismissing the dialog lets the user tap the button
                                                                        // and retry the whole lookup.
                                                                        dismissProcessDialog();
                                                                        Toast.makeText(ActivityIntro.this, "Something went wrong. Reply again!", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    dismissProcessDialog();
                                                    Toast.makeText(ActivityIntro.this, "Something went wrong. Reply again!", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }


                            } else {
                                // The lookup itself failed, so nothing is cached beyond what
                                // earlier steps stored; the dialog is closed for a retry.
                                Log.d("logActivityIntro", "Case C");
                                dismissProcessDialog();
                                Toast.makeText(ActivityIntro.this, "Something went wrong. Reply again!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
    }

    /**
     * Hides the progress dialog after a failed step, so the user can tap the button again.
     */
    private void dismissProcessDialog() {
        if (dialogProcess != null && dialogProcess.isShowing()) {
            dialogProcess.dismiss();
        }
    }

    /**
     * The parameters shadow the fields of the same name. It hides the dialog, registers the chat
     * user through Helper, stores name and email in AppPreference, then opens the splash screen
     * now or after resume.
     */
    private void continueAfterDatabase(Helper helper, User databaseFeed, String stringUserFullName, String stringUserEmail) {
        if (dialogProcess != null) {
            if (dialogProcess.isShowing()) {
                dialogProcess.dismiss();
            }
        }

        Log.d("logActivityIntro", "Case H");

        helper.setLoggedInUser(databaseFeed);
        AppPreference.getInstance(ActivityIntro.this).setString("name", stringUserFullName);
        AppPreference.getInstance(ActivityIntro.this).setString("email", stringUserEmail);

        // If the activity is in the background, defer opening the splash screen until onResume
        if (canContinueApp) {
            Log.d("logIntroError", "Activity Exist");
            // finishAffinity after starting the splash screen removes the intro from the back
            // stack, so Back does not return to it.
            startActivity(new Intent(ActivityIntro.this, ActivitySplash.class));
            finishAffinity();
        } else {
            // onResume reads this flag and performs the launch that was skipped here.
            tinyDB.putBoolean("introJustOpenPage", true);
            Log.d("logIntroError", "Activity Closed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so a sign-in that completes while the activity is paused takes the deferred
        // branch.
        canContinueApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        canContinueApp = true;
        // The flag is reset before the launch, so a later resume does not open the splash screen a
        // second time.
        if (tinyDB.getBoolean("introJustOpenPage")) {
            tinyDB.putBoolean("introJustOpenPage", false);
            startActivity(new Intent(ActivityIntro.this, ActivitySplash.class));
            finishAffinity();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment extends together, so index
     * i refers to the same page in both.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager rather than a new one. A position past
            // the list size throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // With the five fragments added, valid positions are 0 to 4.
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same index as the fragments, for example position 1 returns
            // "TWO".
            return mFragmentTitleList.get(position);
        }

    }
}
