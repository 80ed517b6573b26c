// Stand-in for a Facebook Audience Network error; the stand-in network fills every request, so it makes none.
package com.facebook.ads;

public abstract class AdError {

    public abstract String getErrorMessage();
}
