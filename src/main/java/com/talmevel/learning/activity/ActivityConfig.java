package com.talmevel.learning.activity;

/**
 * The app's settings: keys and ids of the outside services, the pages and social links it opens,
 * and the address of the WordPress site that the articles come from.
 */
public class ActivityConfig {

    // WordPress site (REST API under wp-json/wp/v2/); a setting, so runs here can point it at a local site
    public static String WORDPRESS_URL = "https://talmevel.example/";

    // OneSignal push notifications
    public static final String ONESIGNAL_APP_ID = "00000000-0000-0000-0000-000000000000";
    public static String ONESIGNAL_PLAYER_ID = "";

    // Social links
    public static final String SOCIAL_FACEBOOK = "https://www.facebook.com/talmevel";
    public static final String SOCIAL_TWIITER = "https://twitter.com/talmevel";
    public static final String SOCIAL_TELEGRAM = "https://t.me/talmevel";
    public static final String SOCIAL_WHATSAPP = "910000000000";
    public static final String SOCIAL_YOUTUBE = "https://www.youtube.com/c/talmevel";

    // Pages of the site shown in the in-app browser
    public static final String PAGE_ABOUT = "https://talmevel.example/about/";
    public static final String PAGE_PRIVACY_POLICY = "https://talmevel.example/privacy-policy/";
    public static final String PAGE_REFUND_POLICY = "https://talmevel.example/refund-policy/";
    public static final String PAGE_TERMS_CONDITIONS = "https://talmevel.example/terms-and-conditions/";

    // PayKun payments
    public static final boolean APP_PAYMENT_REAL = false;
    public static final String APP_PAYMENT_MERCHANT_ID = "";
    public static final String APP_PAYMENT_ACCESS_TOKEN = "";

    // YouTube
    public static final String YOUTUBE_API_KEY = "";
    public static final String PLAYLIST_ID = "";
}
