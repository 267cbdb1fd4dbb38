// Stand-in for the Audience Network client (com.facebook.ads), which no registry here serves: only
// the members that com.example.util.PushAd calls.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
