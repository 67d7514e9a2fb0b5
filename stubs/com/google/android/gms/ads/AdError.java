// Stand-in for Google Mobile Ads, which no registry serves in a form holding the API the app
// uses: an error reported when an ad fails to show. The stand-in never fails, and the app reads
// nothing from it.
package com.google.android.gms.ads;

public class AdError {
}
