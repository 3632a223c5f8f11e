// Stand-in for Google Mobile Ads' AdRequest: an empty request; no ad is ever served for it.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The failure code the stand-ins report: the network had no ad to give. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
