// Stand-in for Novate's com.tamic.novate.RxApiManager (the Novate HTTP helper is not on Maven
// Central): keeps each call's subscription under its tag (the latest one per tag).
package com.tamic.novate;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class RxApiManager {
    private static final RxApiManager INSTANCE = new RxApiManager();
    private final Map<Object, Subscription> map = new HashMap<>();

    public static RxApiManager get() {
        return INSTANCE;
    }

    public synchronized void add(Object tag, Subscription subscription) {
        map.put(tag, subscription);
    }
}
