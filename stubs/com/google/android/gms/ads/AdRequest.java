// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served to this
// build. It loads no ad: every load reports "no fill" (error code 3) through the caller's callback.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
