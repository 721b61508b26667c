/*
 * Bridges the Facebook Android SDK to native code, covering login, user and friends lookups
 * through the Graph API, and posting. create must run first: it stores the activity, builds the
 * CallbackManager and registers the login callback. onActivityResult must then be forwarded so
 * that login results reach that callback. Results of login and of the user and friends requests
 * are reported through the native methods at the end. Graph requests are started by posting them
 * onto the handler created in create.
 */
package melratec.rusdk.rusocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import melratec.rusdk.rucore.RuActivityListener;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialService implements RuActivityListener {
    private static final Logger LOGGER = Logger.getLogger("RuApp_" + SocialService.class.getName());
    private static final String PROFILE_PIC_URL_SIZE_SUBSTRING = "?sz=";

    private static SocialService instance = null;
    private static String SOCIAL_NETWORK = "Facebook";
    private static String SOCIAL_NETWORK_GOOGLE = "Google";

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static SocialService getInstance() {
        if (instance == null) instance = new SocialService();
        return instance;
    }

    private Activity mActivity;
    private CallbackManager mCallbackManager;
    private Handler mUIHandler;

    private SocialService() {

    }

    public void create(final Context context, Activity activity) {
        // handler bound to the calling thread's looper, used to post the graph api requests
        mUIHandler = new Handler();
        mActivity = activity;
        FacebookSdk.sdkInitialize(context);
        mCallbackManager = CallbackManager.Factory.create();
        // Cancel is reported through onLoginError with the text Cancelled, so native code sees it
        // as a failed login.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLoginSuccess();
            }
            @Override
            public void onCancel() {
                onLoginError("Cancelled");
            }
            @Override
            public void onError(FacebookException exception) {
                onLoginError(exception.getMessage());
            }
        });
    }

    public void login() {
        // Requests read access to the profile and the friends list. The outcome arrives through
        // the callback registered in create.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
    }

    public void logout() {
        if(isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Logged in means the SDK holds a current access token.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Fetches the logged-in user's id, name and picture. When not logged in, the failure callback
     * fires at once and no request is sent.
     */
    public void requestUser() {
        if (isLoggedIn()) {
            final GraphRequest userRequest = createUserRequest(AccessToken.getCurrentAccessToken());
            userRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A Graph error goes to the failure callback. Otherwise the response body
                    // becomes a SocialUser, and createSocialUser fills in placeholders for missing
                    // fields.
                    final FacebookRequestError error = response.getError();
                    if (error != null) {
                        LOGGER.info("requestUser::onCompleted() failure");
                        onSessionRequestUserFailure(error.getErrorMessage());
                    } else {
                        final JSONObject jsonLocal = response.getJSONObject();
                        SocialUser socialUser = createSocialUser(jsonLocal);
                        LOGGER.info("requestUser::onCompleted() success - id " + socialUser.getId());
                        onSessionRequestUserSuccess(socialUser);
                    }
                }
            });
            executeRequestAsynchronously(userRequest);
        } else {
            onSessionRequestUserFailure("requestUser() failure - Not logged in");
        }
    }

    private GraphRequest createUserRequest(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "me", null);

        // set request fields
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        request.setParameters(parameters);
        return request;
    }

    /**
     * Follows the same flow as requestUser, but for the me/friends edge. The users are read from
     * the response's data array.
     */
    public void requestFriends() {
        if (isLoggedIn()) {
            final GraphRequest friendsRequest = createFriendsRequest(AccessToken.getCurrentAccessToken());
            friendsRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    final FacebookRequestError error = response.getError();
                    if (error != null) {
                        LOGGER.info("requestFriends::onCompleted() failure");
                        onSessionRequestFriendsFailure(error.getErrorMessage());
                    } else {
                        final JSONObject jsonResponse = response.getJSONObject();
                        LOGGER.info("response: " + jsonResponse.toString());
                        try {
                            JSONArray jsonDataArray = jsonResponse.getJSONArray("data");
                            SocialUser[] socialUsers = createSocialUsers(jsonDataArray);
                            onSessionRequestFriendsSuccess(socialUsers);
                        } catch (Exception ex) {
                            LOGGER.info("requestFriends::onCompleted() no data array found");
                        }
                    }
                }
            });
            executeRequestAsynchronously(friendsRequest);
        } else {
            onSessionRequestFriendsFailure("requestFriends() failure - Not logged in");
        }
    }

    private GraphRequest createFriendsRequest(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "me/friends", null);

        // set request fields
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, picture");
        request.setParameters(parameters);

        return request;
    }

    /**
     * Builds one SocialUser per array element, in order. An element that cannot be read as an
     * object leaves its slot null.
     */
    private SocialUser[] createSocialUsers(JSONArray data) {
        // map the friends data array to social users
        SocialUser[] socialUsers = new SocialUser[data.length()];
        for (int i = 0; i < socialUsers.length; i++) {
            try {
                socialUsers[i] = createSocialUser(data.getJSONObject(i));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return socialUsers;
    }

    /**
     * A missing id or name becomes a placeholder string, and a missing picture gives an empty URL.
     * The URL is read from picture.data.url. Any JSON error, such as a picture without data,
     * yields a placeholder user with network none instead of a partly filled one.
     */
    private SocialUser createSocialUser(JSONObject user) {
        SocialUser socialUser;
        try {
            LOGGER.info(user.toString());
            String id = user.has("id") ? user.getString("id") : "id-unknown";
            String name = user.has("name") ? user.getString("name") : "name-unknown";

            // profile photo url stuff
            String photoUrl = "";
            if (user.has("picture")) {
                JSONObject picture = user.getJSONObject("picture");
                JSONObject pictureData = picture.getJSONObject("data");
                photoUrl = pictureData.getString("url");
            }
            socialUser = new SocialUser(id, name, photoUrl, SOCIAL_NETWORK, "");
        } catch (JSONException ex) {
            LOGGER.info("CreateSocialUser JSON parse error - " + ex.getMessage());
            socialUser = new SocialUser("id-unknown", "name-unknown", "", "none", "");
        }
        return socialUser;
    }

    /**
     * Posts onto the handler's thread, which then starts the SDK's asynchronous request. Requests
     * are therefore started from the thread that ran create, whichever thread calls this.
     */
    private void executeRequestAsynchronously(final GraphRequest request) {
        mUIHandler.post(new Runnable() {
            public void run() {
                request.executeAsync();
            }
        });
    }

    /**
     * True only when there is a current token whose permission set contains publish_actions.
     */
    public boolean hasPublishPermissions() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions() != null ? accessToken.getPermissions().contains("publish_actions") : false;
    }

    public void requestPublishPermissions() {
        // Reuses the login flow to ask for publish_actions, so the result arrives through the
        // login callback registered in create.
        LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList("publish_actions"));
    }

    /**
     * Posts the message to the given Graph node's feed. Does nothing when logged out.
     */
    public void postMessage(String graphId, String message) {
        if (isLoggedIn()) {
            String resource = "/" + graphId + "/feed";
            Bundle params = new Bundle();
            params.putString("message", message);

            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    resource, params, HttpMethod.POST,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                        }
                    });
            executeRequestAsynchronously(request);
        }
    }

    /**
     * Opens the share dialog with a link card built from the feed fields. Skipped when logged out.
     */
    public void postFeed(SocialFeed feed) {
        if (isLoggedIn()) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(feed.mUrl))
                    .setContentDescription(feed.mDescription)
                    .setContentTitle(feed.mName)
                    .setImageUrl(Uri.parse(feed.mPictureUrl))
                    .build();
            ShareDialog.show(mActivity, linkContent);
        }
    }

    public void postRequest(SocialRequest request) {
        isLoggedIn();
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestroy() {

    }

    /**
     * Forwarding here is what lets login results reach the callback registered in create. The
     * method returns false regardless of the result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public boolean onActivityBackPressed() {
        return false;
    }

    /**
     * The native methods below are implemented in native code and called from the Java code above.
     * onLoginSuccess fires after any successful LoginManager flow, including the publish
     * permission request.
     */
    public native void onLoginSuccess();

    public native void onLoginError(String error);

    public native void onSessionRequestUserSuccess(SocialUser user);

    public native void onSessionRequestUserFailure(String error);

    public native void onSessionRequestFriendsSuccess(SocialUser[] users);

    public native void onSessionRequestFriendsFailure(String error);

    public native void onRequestPublishPermissionsSuccess();

    public native void onRequestPublishPermissionsFailure(String error);
}
