// Stand-in for the ad service: an ad request. No ad service runs here, so nothing reads what a
// request was built with.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
