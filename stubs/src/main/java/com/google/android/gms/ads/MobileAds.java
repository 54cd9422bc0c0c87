// Stand-in for Google Mobile Ads (AdMob, not served here): initialization answers at once, with no ad network behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) return;
        final AdapterStatus status = new AdapterStatus() {
            @Override
            public String getDescription() {
                return "Stand-in: no ad network here";
            }

            @Override
            public int getLatency() {
                return 0;
            }
        };
        final Map<String, AdapterStatus> map = Collections.singletonMap(MobileAds.class.getName(), status);
        // The callback comes on a later main-looper pass with one made-up adapter entry, whereas
        // the real SDK starts its mediation adapters and reports each one's state.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(() -> map));
    }
}
