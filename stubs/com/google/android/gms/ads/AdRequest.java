// Stand-in for Google Mobile Ads, which no registry serves in a form holding the API the app
// uses: an ad request, made through its Builder. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
