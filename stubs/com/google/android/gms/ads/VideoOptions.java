// Stand-in for Google native ad video options (the stand-in ads carry no video).
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
