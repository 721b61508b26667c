package com.facebook;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);
    void onCancel();
    void onError(FacebookException error);
}
