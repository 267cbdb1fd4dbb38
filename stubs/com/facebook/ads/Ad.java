// Stand-in for the Audience Network client (com.facebook.ads), which no registry here serves: only
// the members that com.example.util.PushAd calls.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
