/*
 * Sets up process-wide services once when the application process starts, before any activity
 * runs. attachBaseContext installs multidex first; onCreate then installs the emoji provider and
 * stores the application context in a static field. It also configures push notifications so that
 * opening one relaunches the splash screen, creates the sponsor and chat folders, and initializes
 * the downloader and the mobile ads SDK. Other classes read the stored context through
 * getAppContext, which returns null until onCreate has run.
 */
package com.talmevel.learning;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.talmevel.learning.activity.ActivityConfig;
import com.talmevel.learning.activity.ActivitySplash;
import com.talmevel.learning.app.HelperCode;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.io.File;
import java.util.Map;

public class ActivityApp extends Application {

    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext rather than onCreate because this hook comes earlier, so
        // secondary dex files are available before any other setup touches their classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        EmojiManager.install(new GoogleEmojiProvider());
        // The application context, not an activity, is kept in the static field, so the reference
        // lasts as long as the process without holding any screen alive.
        context = getApplicationContext();

        // One Signal Notification
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ActivityConfig.ONESIGNAL_APP_ID);
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                // Open the app from the splash screen
                Intent intent = new Intent(getApplicationContext(), ActivitySplash.class);
                // NEW_TASK is needed because the start comes from the application context, which
                // has no task of its own. REORDER_TO_FRONT brings an existing splash instance
                // forward instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // Empty VM policy, so no VM violations are reported
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // if is not existing then generate the download folder for sponsor
        File sponsorFolder = new File(HelperCode.getAppFolderForSponsor(this));
        // mkdirs also creates missing parent folders. Its boolean result is ignored, so a folder
        // that cannot be created goes unreported here.
        if (!sponsorFolder.exists()){
            //noinspection ResultOfMethodCallIgnored
            sponsorFolder.mkdirs();
        }

        // if is not existing then generate the download folder for chat
        File chatFolder = new File(HelperCode.getAppFolderForChat(this));
        if (!chatFolder.exists()){
            //noinspection ResultOfMethodCallIgnored
            chatFolder.mkdirs();
        }

        // Init download library PRDownloader
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        // Initialization must come before cleanUp, which works on the download records that the
        // enabled database keeps.
        PRDownloader.initialize(this, config);
        PRDownloader.cleanUp(10); // clears downloads left unused for 10 days

        // Initialize the Google's Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Runs once the SDK finishes starting. Each adapter's description and latency are
                // only logged; nothing else reads them.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("logActivityApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
    }

    // get App Context
    public static Context getAppContext() {
        // Returns null if called before onCreate has set the field.
        return context;
    }
}
