/*
 * Static helpers for an Android learning app: fixed admin chat users, ad-unit and plan-id lookups,
 * folder paths under the app's external files directory, and profile and subscription checks that
 * read string keys stored through TinyDB. Plan and chat dates are kept as strings in the
 * "dd/MM/yyyy h:mm a" pattern; getCountOfDays turns a start and expiry pair into whole days left,
 * and the premium chat checks compare a stored start against a cached server time.
 * getFirebaseDateTimeAndContinue refreshes that cached time asynchronously, so the premium chat
 * checks read whatever value the last completed fetch saved. Sponsor content flows from
 * manageSponsorData, which downloads missing files one at a time and prunes extras, to
 * displaySponsorView, which turns a downloaded file into an image or looping video view. The
 * static player field links displaySponsorView and sponsoredContentDestroy.
 */
package com.talmevel.learning.app;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityVideoPlayer;
import com.talmevel.learning.browser.activity.ActivityBrowser;
import com.talmevel.learning.discussion.model.User;
import com.talmevel.learning.model.ModelSponsor;
import com.talmevel.learning.utility.TinyDB;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, so callers use it without an instance; the player field is the only
 * shared state.
 */
public class HelperCode {

    /**
     * Holds the player built by the most recent video sponsor view; each new video view overwrites
     * it, and sponsoredContentDestroy stops whichever player it holds at that moment.
     */
    public static SimpleExoPlayer simpleExoPlayer;

    /**
     * Builds three fresh User objects on each call and returns one by index: 0 gives the free
     * admin, 1 the premium admin, 2 the group admin; any other index makes the list lookup throw
     * IndexOutOfBoundsException.
     */
    public static User getAdminChat(int type) {
        final User adminUser = new User();
        adminUser.setId("AdminFree");
        adminUser.setName("Admin Free");
        adminUser.setStatus("Free doubt and question sessions");
        adminUser.setImage("https://storage.example/AppData%2FChat%2FNotification%2Fnotification_icon.png?alt=media&token=YOUR_TOKEN");
        adminUser.setOnline(true);
        adminUser.setTyping(false);
        adminUser.setSelected(false);

        final User adminPremium = new User();
        adminPremium.setId("AdminPremium");
        adminPremium.setName("Admin Premium");
        adminPremium.setStatus("Premium doubt and question sessions");
        adminPremium.setImage("https://storage.example/AppData%2FChat%2FNotification%2Fnotification_icon.png?alt=media&token=YOUR_TOKEN");
        adminPremium.setOnline(true);
        adminPremium.setTyping(false);
        adminPremium.setSelected(false);

        final User adminGroup = new User();
        adminGroup.setId("AdminGroup");
        adminGroup.setName("Group Admin");
        adminGroup.setStatus("We manage the groups and answer your questions!");
        adminGroup.setImage("https://storage.example/AppData%2FChat%2FNotification%2Fnotification_icon.png?alt=media&token=YOUR_TOKEN");
        adminGroup.setOnline(true);
        adminGroup.setTyping(false);
        adminGroup.setSelected(false);


        List<User> listOfAdmin = new ArrayList<>();
        listOfAdmin.add(adminUser);
        listOfAdmin.add(adminPremium);
        listOfAdmin.add(adminGroup);

        return listOfAdmin.get(type);
    }

    /**
     * Reads the stored "ad_adunit" list by position; entry 0 is the enable flag checked by
     * isAdUnitsEnabled, so ad unit ids sit at positions from 1 upward, and an out-of-range
     * position throws.
     */
    public static String getAdUnitId(Context mContext, int position) {
        return new TinyDB(mContext).getListString("ad_adunit").get(position);
    }

    /**
     * Ads count as enabled only when the first stored entry is exactly the text "true"; the list
     * must hold at least one entry.
     */
    public static boolean isAdUnitsEnabled(Context mContext) {
        return new TinyDB(mContext).getListString("ad_adunit").get(0).equals("true");
    }

    /**
     * validityDay must be a decimal integer string, or Integer.parseInt throws
     * NumberFormatException. The values 7, 30 and 90 map to plan ids whatever isChat is, while 24
     * and 48 map only when isChat is true. Any other value returns "", so for example "24" with
     * isChat false returns "".
     */
    public static String getSubscriptionPlanId(String validityDay, boolean isChat) {
        if (Integer.parseInt(validityDay) == 7) return "plan_week_one";
        else if (Integer.parseInt(validityDay) == 30) return "plan_month_one";
        else if (Integer.parseInt(validityDay) == 90) return "plan_month_three";
        else if (isChat) {
            // Reached only for chat lookups whose value matched none of 7, 30 and 90.
            if (Integer.parseInt(validityDay) == 24) return "plan_chat_premium_one_day";
            else if (Integer.parseInt(validityDay) == 48) return "plan_chat_premium_two_day";
            else return "";
        } else return "";
    }

    // Sponsor file-name prefixes, indexed by page number
    public static ArrayList<String> getSponsorPageName() {
        ArrayList<String> modelSponsorPage = new ArrayList<>();
        modelSponsorPage.add("SKVZ");
        modelSponsorPage.add("SBEX");
        modelSponsorPage.add("SZSS");
        modelSponsorPage.add("SFML");
        modelSponsorPage.add("SKQA");
        modelSponsorPage.add("SOWR");
        return modelSponsorPage;
    }

    /**
     * Same base folder as the download list, with a trailing separator so a file name can be
     * appended directly.
     */
    public static String getAppFolder(Context context) {
        return getAppFolderForDownloadList(context) + File.separator;
    }

    public static String getAppFolderForDownloader(Context context) {
        return getAppFolderForDownloadList(context);
    }

    /**
     * Sponsor files are downloaded into, listed from and deleted in this "Temp" folder, so every
     * sponsor method must build paths from this call.
     */
    public static String getAppFolderForSponsor(Context context) {
        return "" + context.getExternalFilesDir("Temp");
    }

    public static String getAppFolderForChat(Context context) {
        return "" + context.getExternalFilesDir("Media");
    }

    /**
     * Passing "" makes getExternalFilesDir return the app's root external files folder; the other
     * folder helpers build on it or on its named subfolders.
     */
    public static String getAppFolderForDownloadList(Context context) {
        return "" + context.getExternalFilesDir("");
    }

    /**
     * Opens the in-app browser screen, passing the address under the "browserURL" extra that
     * ActivityBrowser is started with.
     */
    public static void openWebBrowser(Context context, String url) {
        Intent mIntent = new Intent(context, ActivityBrowser.class);
        mIntent.putExtra("browserURL", url);
        context.startActivity(mIntent);
    }

    /**
     * A stored user id counts as filled only when it is longer than 8 characters: a 9-character id
     * passes, an 8-character one fails.
     */
    public static boolean isUserFilled(Context context) {
        String userId = new TinyDB(context).getString("userID");
        return userId != null && !userId.isEmpty() && userId.length() > 8;
    }

    /**
     * Adds the mobile number rule to the user id rule: the number must be exactly 10 characters
     * long, so 9 or 11 characters fail.
     */
    public static boolean isProfileFilled(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        String userId = tinyDB.getString("userID");
        String mobileNumber = tinyDB.getString("userMobile");
        return userId != null && !userId.isEmpty() && userId.length() > 8 && (mobileNumber != null && mobileNumber.length() == 10);
    }

    /**
     * Does nothing when no view has focus, because the keyboard is hidden through the focused
     * view's window token.
     */
    public static void hideDeviceKeyboard(Activity activity) {
        View viewD = activity.getCurrentFocus();
        if (viewD != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(viewD.getWindowToken(), 0);
        }
    }

    /**
     * Caches a formatted server time under "appTimeServerHelper"; getFirebaseDateTimeAndContinue
     * writes it and the premium chat checks read it through getCurrentDateTime.
     */
    public static void saveCurrentDateTime(Context context, String dateTime) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putString("appTimeServerHelper", dateTime);
    }

    public static String getCurrentDateTime(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return tinyDB.getString("appTimeServerHelper");
    }

    /**
     * Any non-empty "subscription_Date" means a plan was bought at some point, whether or not it
     * has expired.
     */
    public static boolean isSubscribedPlanAtLeastOnce(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        String subscriptionDate = tinyDB.getString("subscription_Date");
        return subscriptionDate != null && !subscriptionDate.equals("");
    }

    /**
     * Stricter than the plan check: the chat start date must also be longer than 8 characters.
     */
    public static boolean isChatSubscribedAtLeastOnce(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        String chatDate = tinyDB.getString("subscription_Chat_Date");
        return chatDate != null && !chatDate.equals("") && chatDate.length() > 8;
    }

    /**
     * Returns the stored premium chat start with letters upper-cased and outer spaces removed, so
     * a stored "10:05 pm" ends as "10:05 PM".
     */
    public static String premiumChatSubscriptionDate(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        String planDate = tinyDB.getString("subscription_premium_chat_date_start");
        return planDate.toUpperCase().trim();
    }

    /**
     * Compares the stored premium chat start with the cached server time, not the device clock, so
     * the result depends on the last completed getFirebaseDateTimeAndContinue.
     */
    public static boolean isPremiumChattingAvailable(Context context) {

        TinyDB tinyDB = new TinyDB(context);
        // This pattern must match the one used by getFirebaseDateTimeAndContinue and
        // getPlanExpireDate, or parsing fails and the method reports unavailable.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a");
        String planDate = tinyDB.getString("subscription_premium_chat_date_start");
        String currentDate = getCurrentDateTime(context);
        boolean status = false;

        // No recorded start means no session has begun yet, so chatting is reported as available.
        if (planDate == null || planDate.equals("")) return true;
        else {
            Date dateStart = null, dateEnd = null;
            try {
                dateStart = inputFormat.parse(planDate);
                dateEnd = inputFormat.parse(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (dateEnd != null && dateStart != null) {
                long differenceInMillis = dateEnd.getTime() - dateStart.getTime();
                Log.d("logHelperCodeData", "Date A - " + dateEnd.getTime());
                Log.d("logHelperCodeData", "Date B - " + dateStart.getTime());
                Log.d("logHelperCodeData", "Difference - " + differenceInMillis);
                // The window is 86,400,000 ms (24 h). A difference of exactly 0, meaning the same
                // minute as the start, counts as available. If either date fails to parse, the
                // result is unavailable.
                if (differenceInMillis >= 0 && differenceInMillis < (1000 * 60 * 60L * 24L)) status = true;
                else status = false;
            } else {
                Log.d("logHelperCodeData", "Date Case B");
            }
        }
        return status;
    }

    /**
     * The server fetch started here completes later, so the start time stored below is the value
     * an earlier fetch cached, not the one being requested now.
     */
    public static void startPremiumChatNow(Context context) {
        getFirebaseDateTimeAndContinue(context);
        String currentDate = getCurrentDateTime(context);
        new TinyDB(context).putString("subscription_premium_chat_date_start", currentDate);
    }

    /**
     * Returns one of three fixed messages. The upper bound here is inclusive, so a gap of exactly
     * 24 hours reads as "Chat is still active", while isPremiumChattingAvailable already treats
     * that gap as unavailable.
     */
    public static String getRemainingSubscriptionChat(Context context) {

        TinyDB tinyDB = new TinyDB(context);
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a");
        String planDate = tinyDB.getString("subscription_premium_chat_date_start");
        String currentDate = getCurrentDateTime(context);
        boolean status = false;

        // With no recorded start the full 24 hours are reported as available, matching the true
        // result of isPremiumChattingAvailable.
        if (planDate == null || planDate.equals("")) return "24 Hours available";
        else {
            Date dateStart = null, dateEnd = null;
            try {
                dateStart = inputFormat.parse(planDate);
                dateEnd = inputFormat.parse(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long differenceInMillis = dateEnd.getTime() - dateStart.getTime();
            long minutesInMilli = differenceInMillis / (60 * 1000);
            long minutes = minutesInMilli % 60;
            long hoursInMilli = differenceInMillis / (60 * 60 * 1000);
            long hours = hoursInMilli % 24;
            // Active when the cached server time is at or after the start and at most 86,400,000
            // ms later; a current time before the start gives a negative gap and reads as expired.
            if (differenceInMillis >= 0 && differenceInMillis <= (1000 * 60 * 60 * 24L))
                status = true;
            else status = false;
            return status ? "Chat is still active" : "Chat session expired!";
        }
    }

    /**
     * Adds validityDay calendar days to the current device time and keeps the clock time. For
     * example, 30 gives the moment exactly 30 days ahead, formatted in the same pattern that
     * getCountOfDays parses.
     */
    public static String getPlanExpireDate(int validityDay) {
        Calendar todayDate = GregorianCalendar.getInstance();
        todayDate.setTime(new Date());
        todayDate.add(Calendar.DAY_OF_YEAR, validityDay);
        Date convertExpiryDate = todayDate.getTime();
        // The US locale fixes the AM/PM marker text so the stored string parses the same way
        // later.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.US);
        return dateFormat.format(convertExpiryDate);
    }

    public static boolean isSubscriptionPlanActive(Context context) {
        boolean status = true;
        // A user who never subscribed is inactive. Otherwise a remaining count of 0 or below
        // (expired) marks the plan inactive.
        if (!isSubscribedPlanAtLeastOnce(context)) return false;
        else {
            // Days run from the later of the plan start or now to the expiry date. For example, an
            // expiry tomorrow gives 1 and keeps the plan active, and an expiry today gives 0 and
            // ends it.
            int days = getValidityRemainingDays(context);
            if (days <= 0) status = false;
        }
        return status;
    }

    /**
     * Returns 0 unless both stored chat dates are at least 3 characters long; otherwise it returns
     * the whole days left from getCountOfDays, which is computed twice, once for the log and once
     * for the result.
     */
    public static int getValidityPremiumChat(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        String dateStartSub = tinyDB.getString("subscription_Chat_Date");
        String dateEndSub = tinyDB.getString("subscription_Chat_Expire");
        Log.d("logChatSubscription", "Chat Date Start: " + dateStartSub);
        Log.d("logChatSubscription", "Chat Date Expir: " + dateEndSub);
        if (dateStartSub != null && dateStartSub.length() >= 3 && dateEndSub != null && dateEndSub.length() >= 3) {
            Log.d("logChatSubscription", "Chat Remaining : " + getCountOfDays(dateStartSub, dateEndSub));
            return getCountOfDays(dateStartSub, dateEndSub);
        } else {
            return 0;
        }
    }

    /**
     * Remaining plan days from the stored plan start and expiry strings.
     */
    public static int getValidityRemainingDays(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        return getCountOfDays(tinyDB.getString("subscription_Date"), tinyDB.getString("subscription_Expire"));
    }

    /**
     * Counts whole calendar days from the later of the created date or now up to the expiry date.
     * Both ends are reduced to the date alone, so clock times are dropped. For example, a start
     * already in the past and an expiry seven days ahead give 7, and an expiry yesterday gives -1.
     */
    public static int getCountOfDays(String createdDateString, String expireDateString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy h:mm a", Locale.getDefault());
        Date createdConvertedDate = null, expireCovertedDate = null, todayWithZeroTime = null;
        try {
            createdConvertedDate = dateFormat.parse(createdDateString);
            expireCovertedDate = dateFormat.parse(expireDateString);
            // Formatting now and parsing it back drops seconds and milliseconds, leaving the
            // current time at minute precision in the same pattern as the stored dates.
            todayWithZeroTime = dateFormat.parse(dateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int cYear = 0, cMonth = 0, cDay = 0;
        // A start date still in the future is counted from, so days before the plan begins are not
        // included in the result.
        if (createdConvertedDate.after(todayWithZeroTime)) {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(createdConvertedDate);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar cCal = Calendar.getInstance();
            cCal.setTime(todayWithZeroTime);
            cYear = cCal.get(Calendar.YEAR);
            cMonth = cCal.get(Calendar.MONTH);
            cDay = cCal.get(Calendar.DAY_OF_MONTH);
        }

        Calendar eCal = Calendar.getInstance();
        eCal.setTime(expireCovertedDate);
        int eYear = eCal.get(Calendar.YEAR);
        int eMonth = eCal.get(Calendar.MONTH);
        int eDay = eCal.get(Calendar.DAY_OF_MONTH);
        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();
        date1.clear();
        // clear() before set() leaves hour, minute and second at zero, so both calendars stand at
        // midnight of their dates and the difference is whole days.
        date1.set(cYear, cMonth, cDay);
        date2.clear();
        date2.set(eYear, eMonth, eDay);
        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();
        Log.d("logHelperSubData", "Date 2: " + date2.getTimeInMillis());
        Log.d("logHelperSubData", "Date 1: " + date1.getTimeInMillis());
        Log.d("logHelperSubData", "Diff -: " + diff);
        // Dividing by 86,400,000 ms gives days as a float; the int cast truncates toward zero, so
        // 6.9 becomes 6 and -0.5 becomes 0.
        float dayCount = ((float) diff / (24 * 60 * 60 * 1000));
        Log.d("logHelperSubData", "Day Lf: " + dayCount);
        return (int) dayCount;
    }

    /**
     * Downloads at most one file per call, so repeated calls fetch the missing sponsor files one
     * after another in list order.
     */
    public static void manageSponsorData(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        ArrayList<ModelSponsor> sponsorData = tinyDB.getSponsorData();
        // Start downloading only the first missing sponsor file
        for (int i = 0; i < sponsorData.size(); i++) {
            ModelSponsor model = sponsorData.get(i);
            String content = model.getName();
            File imgFile = new File(getAppFolderForSponsor(context) + File.separator + content);
            if (!imgFile.exists()) {
                downloadSponsoredContent(context, content, model.getUrl());
                break;
            }
        }
        // Pruning runs whether or not a download was started, so files no longer in the sponsor
        // list are removed on each call.
        deleteRedundantFile(context);
    }

    /**
     * The download number comes from the second underscore-separated part of the name with its
     * last 7 characters cut. For example, "ABCD_42xxxxxxx" gives the part "42xxxxxxx", which is
     * cut to "42", so the id is 42. A name without an underscore, or with fewer than 7 characters
     * in that part, throws.
     */
    public static void downloadSponsoredContent(Context context, String content, String sponsorUrl) {
        // The download id is embedded in the file name after the first underscore
        String downloadIdPart = content.split("_")[1];
        downloadIdPart = downloadIdPart.substring(0, downloadIdPart.length() - 7);
        int downloadID = Integer.parseInt(downloadIdPart);
        // A download already paused under that number is resumed instead of being started a second
        // time.
        if (PRDownloader.getStatus(downloadID) == (Status.PAUSED))
            PRDownloader.resume(downloadID);
        else {
            // Saves under the sponsor folder with the sponsor name as the file name, which is the
            // same path manageSponsorData checks for existence; no listener is attached.
            PRDownloader.download(sponsorUrl, getAppFolderForSponsor(context), content)
                    .build()
                    .start(null);
        }
    }

    /**
     * Deletes each file in the sponsor folder whose name is not in the stored sponsor list. For
     * example, if the folder holds A and B and the list names only A, then B is deleted. Nothing
     * happens when the folder does not exist.
     */
    public static void deleteRedundantFile(Context context) {
        TinyDB tinyDB = new TinyDB(context);
        ArrayList<ModelSponsor> sponsorData = tinyDB.getSponsorData();
        File mFile = new File(getAppFolderForSponsor(context));
        if (mFile.exists()) {
            ArrayList<String> sponsorFileNames = new ArrayList<>();
            for (ModelSponsor modelSponsor : sponsorData) {
                sponsorFileNames.add(modelSponsor.getName());
            }
            ArrayList<String> folderFileNames = new ArrayList<>();
            // Names are collected first and files are deleted in a second pass, so the folder is
            // not changed while it is being listed.
            for (File file : mFile.listFiles()) folderFileNames.add(file.getName());
            for (String fileName : folderFileNames) {
                if (!sponsorFileNames.contains(fileName)) {
                    File fileToDelete = new File(getAppFolderForSponsor(context)
                            + File.separator + fileName);
                    if (fileToDelete.exists()) {
                        Log.d("logHelperCode", "Delete: " + fileName);
                        fileToDelete.delete();
                    }
                }
            }
        }
    }

    /**
     * Builds the view for the first sponsor whose name starts with the prefix for pageNumber. The
     * file type is chosen by extension. Returns the empty view when no sponsor matches or when the
     * type (unknown for a name without a known extension) is neither image nor video.
     */
    public static RelativeLayout displaySponsorView(final Context context, final int pageNumber) {
        TinyDB tinyDB = new TinyDB(context);
        // The simple class name of the hosting context decides behaviour: only the screen named
        // "ActivityVideoPlayer" plays with sound, plays once, hides the overlay buttons and shows
        // the visit panel when playback ends.
        final String activityName = context.getClass().getSimpleName();
        final ArrayList<ModelSponsor> sponsorData = tinyDB.getSponsorData();
        final RelativeLayout finalImagePlayerView = new RelativeLayout(context);
        File imgFile;
        File directory = new File(getAppFolderForSponsor(context));
        ArrayList<File> files = new ArrayList<>(Arrays.asList(directory.listFiles()));
        ArrayList<String> fileNames = new ArrayList<>();
        for (File file : files) fileNames.add(file.getName());
        for (final ModelSponsor sponsorSingle : sponsorData) {
            // pageNumber indexes the six prefixes from getSponsorPageName, so valid pages are 0 to
            // 5 and any other value throws. Only the first sponsor whose name matches and whose
            // type is image or video produces a view.
            if (sponsorSingle.getName().startsWith(getSponsorPageName().get(pageNumber))) {
                imgFile = new File(getAppFolderForSponsor(context) + File.separator + sponsorSingle.getName());
                // String.valueOf turns a null type into the text "null", which matches neither
                // branch, so such a sponsor is skipped and the loop goes on to the next one.
                if (String.valueOf(getFileType(imgFile.toString())).startsWith("image/")) {
                    ImageView mImageView = new ImageView(context);
                    mImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    mImageView.setAdjustViewBounds(true);
                    mImageView.setImageURI(Uri.fromFile(imgFile));
                    // The click is set on the whole container, and the website opens only when it
                    // is longer than 8 characters; otherwise a tap does nothing.
                    finalImagePlayerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (sponsorSingle.getWebsite() != null
                                    && !sponsorSingle.getWebsite().isEmpty()
                                    && sponsorSingle.getWebsite().length() > 8)
                                visitSponsorWebsite(context, sponsorSingle.getWebsite());
                        }
                    });
                    finalImagePlayerView.addView(mImageView);
                    return finalImagePlayerView;
                } else if (String.valueOf(getFileType(imgFile.toString())).startsWith("video/")) {
                    // Each video sponsor view creates a new player and overwrites the shared
                    // static reference; each player is released when its view leaves the window,
                    // as its screen is destroyed.
                    simpleExoPlayer = new SimpleExoPlayer.Builder(context).build();
                    // The local copy keeps hold of this view's own player, so the detach listener
                    // releases it even after a later video view has replaced the static field.
                    final SimpleExoPlayer viewPlayer = simpleExoPlayer;
                    finalImagePlayerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                            viewPlayer.release();
                        }
                    });
                    View layoutPlayer = LayoutInflater.from(context).inflate(R.layout.item_sponsored_video, finalImagePlayerView, false);
                    PlayerView sponsoredPlayerView = layoutPlayer.findViewById(R.id.sponsoredPlayer);
                    ConstraintLayout sponsoredPlayerHolder = layoutPlayer.findViewById(R.id.sponsoredPlayerHolder);
                    sponsoredPlayerView.setPlayer(simpleExoPlayer);
                    MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(imgFile));
                    simpleExoPlayer.setMediaItem(mediaItem);
                    simpleExoPlayer.setPlayWhenReady(true);
                    sponsoredPlayerView.setUseController(false);
                    // Every screen other than the video player screen starts the video muted.
                    if (!activityName.equals("ActivityVideoPlayer"))
                        simpleExoPlayer.setVolume(0f);
                    simpleExoPlayer.prepare();
                    // The video loops on other screens; the video player screen switches to
                    // playing once so that the end of playback can trigger the visit panel.
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    if (activityName.equals("ActivityVideoPlayer"))
                        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);

                    //Player Controls
                    View layoutPlayerControl = LayoutInflater.from(context).inflate(R.layout.item_player_control, finalImagePlayerView, false);
                    RelativeLayout layoutPlayerVisit = new RelativeLayout(context);
                    View layoutPlayerVisitLayout = LayoutInflater.from(context).inflate(R.layout.item_player_visit, layoutPlayerVisit, false);
                    TextView playerControlVisit = layoutPlayerVisitLayout.findViewById(R.id.playerControlVisit);
                    TextView playerControlTempTxOne = layoutPlayerVisitLayout.findViewById(R.id.playerControlTempTxOne);
                    TextView playerControlTempTxTwo = layoutPlayerVisitLayout.findViewById(R.id.playerControlTempTxTwo);
                    playerControlVisit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            visitSponsorWebsite(context, sponsorSingle.getWebsite());
                        }
                    });
                    TextView pcVisit = layoutPlayerControl.findViewById(R.id.playerControlVisit);
                    ImageView pcFullscreen = layoutPlayerControl.findViewById(R.id.playerControlFullscreen);
                    if (activityName.equals("ActivityVideoPlayer")) {
                        pcVisit.setVisibility(View.GONE);
                        pcFullscreen.setVisibility(View.GONE);
                        LinearLayout.LayoutParams paramsForVisit = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsForVisit.setMargins(0, 0, 0, 0);
                        pcVisit.setLayoutParams(paramsForVisit);
                        // Zero-duration animations move the visit panel and its texts 800 pixels
                        // down at once, so they can slide up into place when playback ends.
                        ObjectAnimator.ofFloat(layoutPlayerVisitLayout, "translationY", 800).setDuration(0).start();
                        ObjectAnimator.ofFloat(playerControlVisit, "translationY", 800).setDuration(0).start();
                        ObjectAnimator.ofFloat(playerControlTempTxOne, "translationY", 800).setDuration(0).start();
                        ObjectAnimator.ofFloat(playerControlTempTxTwo, "translationY", 800).setDuration(0).start();
                    }
                    // The visit and fullscreen controls start shifted 300 pixels right and left
                    // respectively, and are slid back to their place after playback becomes ready.
                    ObjectAnimator.ofFloat(pcVisit, "translationX", 300).setDuration(0).start();
                    ObjectAnimator.ofFloat(pcFullscreen, "translationX", -300).setDuration(0).start();

                    // When the player becomes ready, the volume is muted again outside the video
                    // player screen, and after a 2000 ms delay the controls slide in over 1000 ms
                    // and 600 ms. When playback ends, the video player screen adds the visit panel
                    // and raises its parts with staggered 600 to 1200 ms animations, while other
                    // screens prepare the player again.
                    simpleExoPlayer.addListener(new Player.Listener() {
                        @Override
                        public void onPlaybackStateChanged(int playbackState) {
                            if (playbackState == Player.STATE_READY) {
                                if (!activityName.equals("ActivityVideoPlayer")) simpleExoPlayer.setVolume(0f);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObjectAnimator.ofFloat(pcVisit, "translationX", 0).setDuration(1000).start();
                                        ObjectAnimator.ofFloat(pcFullscreen, "translationX", 0).setDuration(600).start();
                                    }
                                }, 2000);
                            } else if (playbackState == Player.STATE_ENDED) {
                                // The visit panel is added to the container only here, so it
                                // appears only after playback ends on the video player screen.
                                if (activityName.equals("ActivityVideoPlayer")) {
                                    finalImagePlayerView.addView(layoutPlayerVisitLayout);
                                    ObjectAnimator.ofFloat(layoutPlayerVisitLayout, "translationY", 0).setDuration(600).start();
                                    ObjectAnimator.ofFloat(playerControlVisit, "translationY", 0).setDuration(900).start();
                                    ObjectAnimator.ofFloat(playerControlTempTxOne, "translationY", 0).setDuration(1100).start();
                                    ObjectAnimator.ofFloat(playerControlTempTxTwo, "translationY", 0).setDuration(1200).start();
                                } else {
                                    Log.d("logHelperCode", "Called A");
                                    simpleExoPlayer.prepare();
                                }
                            }
                        }
                    });
                    // Opens the video player screen with the same page number, so that screen can
                    // build its own view for the same sponsor.
                    pcFullscreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ActivityVideoPlayer.class)
                                    .putExtra("pageNumber", pageNumber));
                        }
                    });
                    pcVisit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            visitSponsorWebsite(context, sponsorSingle.getWebsite());
                        }
                    });
                    finalImagePlayerView.addView(sponsoredPlayerHolder);
                    finalImagePlayerView.addView(layoutPlayerControl);
                    return finalImagePlayerView;
                }
            }
        }
        // When no sponsor matches, the caller receives an empty container with no children and no
        // click listener.
        return finalImagePlayerView;
    }

    /**
     * Only the player currently held by the static field is stopped, and only while it is playing;
     * earlier players are released when their views detach from the window.
     */
    public static void sponsoredContentDestroy() {
        if (simpleExoPlayer != null && simpleExoPlayer.isPlaying()) {
            simpleExoPlayer.stop();
        }
    }

    /**
     * Derives a MIME type from the extension at the end of the path. For example, "clip.mp4" gives
     * "video/mp4" and "pic.png" gives "image/png"; an unknown or missing extension gives null.
     */
    public static String getFileType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Unlike the image click, this opens the browser without checking the website string first.
     */
    public static void visitSponsorWebsite(Context context, String website) {
        Intent mIntent = new Intent(context, ActivityBrowser.class);
        mIntent.putExtra("browserURL", website);
        context.startActivity(mIntent);
    }

    /**
     * Runs asynchronously: callers that read getCurrentDateTime straight after this call still get
     * the previously cached value.
     */
    public static void getFirebaseDateTimeAndContinue(Context context) {
        FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        DatabaseReference serverTime = mDatabase.getReference().child("AppData/ServerTime");
        // Writing the server timestamp placeholder makes the database store its own clock value at
        // this path, and the single read below then returns that time in milliseconds.
        serverTime.setValue(ServerValue.TIMESTAMP);
        serverTime.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The read value is the server's epoch milliseconds, formatted in the shared
                // "dd/MM/yyyy h:mm a" pattern before it is cached.
                Long mTime = (Long) snapshot.getValue();
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(mTime);
                String date = DateFormat.format("dd/MM/yyyy h:mm a", calendar).toString();
                saveCurrentDateTime(context, date);
            }

            // On a cancelled read nothing is saved, so the previously cached time stays in place.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


}
