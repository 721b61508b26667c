package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
