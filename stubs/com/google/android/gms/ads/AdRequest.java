package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request; Builder.build() builds it.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
