// Stand-in for Google Mobile Ads (AdMob, not served here): the status handed to the initialization callback.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
