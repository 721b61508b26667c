package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 */
public class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
