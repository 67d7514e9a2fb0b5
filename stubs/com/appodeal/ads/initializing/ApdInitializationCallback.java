// Stand-in for the Appodeal SDK, which no registry serves: the callback that Appodeal.initialize
// calls once the asked ad types are set up. Written from the app's call sites.
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<ApdInitializationError> errors);
}
