// Stand-in for a Google Mobile Ads request: carries nothing, the stand-in network fills every request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
