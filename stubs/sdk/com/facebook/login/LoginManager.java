/*
 * Read and publish sign-in take the same path here with no check on the kind of permission,
 * whereas the SDK throws when a publish permission is passed to a read sign-in.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 * Signing in starts the sign-in screen for a result. RESULT_OK makes a current token that holds the
 * asked permissions beside those already granted, and calls onSuccess; RESULT_CANCELED calls
 * onCancel; any other result code calls onError.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager s_instance;

    private Set<String> mAskedPermissions = new HashSet<String>();

    public static LoginManager getInstance() {
        if (s_instance == null) s_instance = new LoginManager();
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                // The result intent is dropped here, whereas the SDK reads the new token and any
                // declined permissions from it.
                onLoginResult(resultCode, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        mAskedPermissions = new HashSet<String>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void onLoginResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK) {
            Set<String> granted = new HashSet<String>(mAskedPermissions);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null) {
                granted.addAll(current.getPermissions());
            }
            AccessToken.setCurrentAccessToken(new AccessToken(granted));
            callback.onSuccess(new LoginResult());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Sign-in failed with result code " + resultCode));
        }
    }
}
