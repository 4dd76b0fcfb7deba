/*
 * Stand-in for Google Mobile Ads' AdRequest: the ads SDK (play-services-ads 8.4.0) can't run beside
 * the play-services 17 libraries the app needs, and no ad network can be reached here. Called members only.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
