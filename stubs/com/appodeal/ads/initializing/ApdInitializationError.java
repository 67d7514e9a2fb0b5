// Stand-in for the Appodeal SDK, which no registry serves: one problem met while initializing.
// The stand-in never meets one, so the lists it hands over are always empty.
package com.appodeal.ads.initializing;

public class ApdInitializationError {
}
