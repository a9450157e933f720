// Stand-in for the ad SDK's AdRequest (stubs/, see README): a request that no ad ever answers.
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
