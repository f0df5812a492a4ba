// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads; ads are
// a service): an ad request carrying the test device ids added through its Builder.
package com.google.android.gms.ads.doubleclick;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PublisherAdRequest {

    private final Set<String> testDevices;

    private PublisherAdRequest(Set<String> testDevices) {
        this.testDevices = Collections.unmodifiableSet(testDevices);
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new HashSet<>(testDevices));
        }
    }
}
