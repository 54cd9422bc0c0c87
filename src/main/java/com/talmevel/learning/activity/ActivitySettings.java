/*
 * Settings screen that keeps a notification flag and a news font size in a private preferences
 * file, opens the system app settings, policy pages and social links, and signs the user out.
 * Policy pages and most social links open in the in-app browser, with the URL passed in the
 * "browserURL" extra. The store, YouTube and WhatsApp links go to outside apps, with fallbacks.
 * Sign-out asks for confirmation and signs out of Google and then Firebase. Once Firebase reports
 * no user, it clears the local user data and restarts from the splash screen with the activity
 * stack closed.
 */
package com.talmevel.learning.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.talmevel.learning.R;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.data.preference.AppPreference;
import com.talmevel.learning.discussion.utils.Helper;
import com.talmevel.learning.utility.TinyDB;

public class ActivitySettings extends AppCompatActivity {

    /**
     * Private preferences file named "ActivitySettings", holding the settings_notification flag
     * and the appNewsFontSize index.
     */
    SharedPreferences spRef;
    TinyDB tinyDB;

    FirebaseAuth firebaseAuth;
    /**
     * Built in onCreate from options that request an ID token and the email; signOutAccount uses
     * it to sign out of Google before Firebase.
     */
    GoogleSignInClient googleSignInClient;

    // Views components
    SwitchMaterial settingsNotificationSwitch;
    LinearLayout settingsNotification, settingsPermissions, settingsFontSize, settingsPrivacyPolicy;
    LinearLayout settingsRefundPolicy, settingsCheckForUpdate, settingsTermsConditions, settingsSignOut;
    ImageView settingsSocialFacebook, settingsSocialTwitter, settingsSocialWhatsApp;
    ImageView settingsSocialTelegram, settingsSocialYouTube;

    // Other variables
    int fontSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Define objects and variables
        firebaseAuth = FirebaseAuth.getInstance();
        tinyDB = new TinyDB(ActivitySettings.this);
        spRef = getSharedPreferences("ActivitySettings", Context.MODE_PRIVATE);
        // The web client ID string resource is passed as the server client ID for the ID token
        // request.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        googleSignInClient = GoogleSignIn.getClient(ActivitySettings.this, gso);

        // Define reference to views
        settingsNotificationSwitch = findViewById(R.id.settingsNotificationSwitch);
        settingsNotification = findViewById(R.id.settingsNotification);
        settingsPermissions = findViewById(R.id.settingsPermissions);
        settingsFontSize = findViewById(R.id.settingsFontSize);
        settingsPrivacyPolicy = findViewById(R.id.settingsPrivacyPolicy);

        settingsRefundPolicy = findViewById(R.id.settingsRefundPolicy);
        settingsCheckForUpdate = findViewById(R.id.settingsCheckForUpdate);
        settingsTermsConditions = findViewById(R.id.settingsTermsConditions);
        settingsSignOut = findViewById(R.id.settingsSignOut);

        settingsSocialFacebook = findViewById(R.id.settingsSocialFacebook);
        settingsSocialTwitter = findViewById(R.id.settingsSocialTwitter);
        settingsSocialWhatsApp = findViewById(R.id.settingsSocialWhatsApp);
        settingsSocialTelegram = findViewById(R.id.settingsSocialTelegram);
        settingsSocialYouTube = findViewById(R.id.settingsSocialYouTube);

        // The switch defaults to on when nothing has been saved yet.
        settingsNotificationSwitch.setChecked(spRef.getBoolean("settings_notification", true));
        settingsNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // apply writes to disk in the background; this stores the same key that the row
                // click also writes.
                spRef.edit().putBoolean("settings_notification", isChecked).apply();
            }
        });

        settingsNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch, and the new state is saved under
                // the same key.
                settingsNotificationSwitch.setChecked(!settingsNotificationSwitch.isChecked());
                spRef.edit().putBoolean("settings_notification", settingsNotificationSwitch.isChecked()).apply();
            }
        });

        settingsFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontSizeSelector();
            }
        });

        settingsPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details page for this app, where the user can manage its
                // permissions; the package URI selects this app.
                Intent appSettingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(appSettingsIntent);
            }
        });

        settingsPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy, refund and terms pages all open in the in-app browser, each with
                // its configured URL.
                startActivity(new Intent(ActivitySettings.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.PAGE_PRIVACY_POLICY));
            }
        });

        settingsRefundPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettings.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.PAGE_REFUND_POLICY));
            }
        });

        settingsTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettings.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.PAGE_TERMS_CONDITIONS));
            }
        });

        settingsCheckForUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The market scheme is tried first; ActivityNotFoundException means no app handles
                // it, so the same details page opens as a web link.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store in a separate new task that is not kept in the
                // activity history.
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });

        settingsSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutAccount();
            }
        });

        // Social menu click listener
        settingsSocialFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettings.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.SOCIAL_FACEBOOK));
            }
        });

        settingsSocialTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettings.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.SOCIAL_TWIITER));
            }
        });

        settingsSocialTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettings.this, ActivityBrowser.class).putExtra("browserURL", ActivityConfig.SOCIAL_TELEGRAM));
            }
        });

        settingsSocialWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat link carries the configured number as the phone query parameter.
                openWhatsAppChat("https://api.whatsapp.com/send?phone=" + ActivityConfig.SOCIAL_WHATSAPP);
            }
        });

        settingsSocialYouTube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // The YouTube app is targeted first; if it is not installed, startActivity
                    // throws and the same URL is opened by any app that can handle it.
                    intent.setPackage("com.google.android.youtube");
                    intent.setData(Uri.parse(ActivityConfig.SOCIAL_YOUTUBE));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ActivityConfig.SOCIAL_YOUTUBE));
                    startActivity(intent);
                }
            }
        });
    }


    private void openWhatsAppChat(String url) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which serves
            // as the install check; in that case a toast is shown instead of opening the link.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            waIntent.setData(Uri.parse(url));
            startActivity(waIntent);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(ActivitySettings.this, "WhatsApp not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }


    }

    private void showFontSizeSelector() {

        // Defaults to 1, the middle of the three choices, when nothing has been saved.
        fontSelected = spRef.getInt("appNewsFontSize", 1); // Selected font position
        final String[] fonts = new String[]{"Small", "Medium", "Large"}; // Font size categories

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(ActivitySettings.this);
        alertDialog.setTitle("News Font Size").setPositiveButton("Set Size", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // The choice is saved only when Set Size is pressed, so cancelling the dialog
                // keeps the old size.
                SharedPreferences.Editor editor = spRef.edit();
                editor.putInt("appNewsFontSize", fontSelected);
                editor.apply();
            }
        }).setSingleChoiceItems(fonts, fontSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item clicks only record the choice in fontSelected.
                fontSelected = which;
            }
        }).setCancelable(true);

        alertDialog.create().show();
    }

    private void signOutAccount() {

        // The helper is captured by the auth listener below, where the logged-in user is cleared.
        Helper helper = new Helper(ActivitySettings.this);
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(ActivitySettings.this);
        alertDialog.setTitle("Sign out account")
                .setMessage("Are you sure you want to log out from your account and exit the app? This will make you sign in again when you reopen the application next time")
                .setPositiveButton("Stay here", null)
                .setNegativeButton("Log out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Firebase sign-out starts only after the Google sign-out task completes,
                        // whether it succeeded or failed.
                        googleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Firebase calls this listener after registration and again after
                                // signOut below; both calls see no user, so the first one removes
                                // the listener, clears local state and opens the splash once.
                                FirebaseAuth.AuthStateListener listener = new FirebaseAuth.AuthStateListener() {
                                    @Override
                                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                                        if (firebaseAuth.getCurrentUser() == null) {
                                            firebaseAuth.removeAuthStateListener(this);
                                            // Local storage, the saved logged-in user and the
                                            // cached name and email are emptied before leaving the
                                            // screen.
                                            tinyDB.clear();

                                            helper.setLoggedInUser(null);
                                            AppPreference.getInstance(ActivitySettings.this).setString("name", "");
                                            AppPreference.getInstance(ActivitySettings.this).setString("email", "");

                                            startActivity(new Intent(ActivitySettings.this, ActivitySplash.class)
                                                    .putExtra("fromSignOut", true));
                                            // finishAffinity closes this activity and every
                                            // activity below it in the task, so the splash screen
                                            // is left as the only one.
                                            finishAffinity();
                                        }
                                    }
                                };

                                firebaseAuth.addAuthStateListener(listener);
                                firebaseAuth.signOut();
                            }
                        });
                    }
                });
        alertDialog.create().show();
    }

}
