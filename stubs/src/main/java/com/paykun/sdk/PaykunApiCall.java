// Stand-in for the PayKun payment SDK (billing, not served here): no payment can be made here, so every request
// answers unpaid, a failed PaymentMessage posted on GlobalBus on the main thread.
package com.paykun.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.paykun.sdk.eventbus.Events;
import com.paykun.sdk.eventbus.GlobalBus;
import com.paykun.sdk.helper.PaykunHelper;

import org.json.JSONObject;

public class PaykunApiCall {

    public static class Builder {

        public Builder(Activity activity) {
        }

        public void sendJsonObject(JSONObject jsonObject) {
            new Handler(Looper.getMainLooper()).post(() ->
                    GlobalBus.getBus().post(new Events.PaymentMessage(PaykunHelper.MESSAGE_FAILED, null, null)));
        }
    }
}
