// Stand-in for Google Mobile Ads' AdRequest: an empty request, as the stand-in serves no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
