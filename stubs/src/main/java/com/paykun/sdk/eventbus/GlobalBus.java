// Stand-in for the PayKun payment SDK (billing, not served here): the bus that payment results are posted on.
package com.paykun.sdk.eventbus;

import org.greenrobot.eventbus.EventBus;

public class GlobalBus {

    private static EventBus bus;

    public static synchronized EventBus getBus() {
        if (bus == null) bus = EventBus.builder().build();
        return bus;
    }
}
