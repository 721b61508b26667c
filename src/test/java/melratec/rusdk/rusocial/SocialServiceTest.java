/*
 * Tests the SocialService singleton with the Facebook SDK classes: login starts a sign-in screen
 * for a result, and that result comes back through the activity's onActivityResult. GraphRequest
 * holds a static map of JSON nodes keyed by path, which requestUser, requestFriends and
 * postMessage read or write. Each outcome is recorded in Engine.calls, so the tests compare call
 * lists, and @Before logs out and clears the calls because the singleton is shared between tests.
 */
package melratec.rusdk.rusocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import engine.Engine;
import melratec.app.game.rushrally3.RushRally3Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SocialServiceTest {
    private final RushRally3Activity activity = Robolectric.buildActivity(RushRally3Activity.class).setup().get();
    private final SocialService social = SocialService.getInstance();

    @Before
    public void loggedOut() {
        social.logout();
        Engine.calls.clear();
    }

    /** The sign-in screen that the SDK started answers with the result code, through the activity. */
    private void signInScreenAnswers(int resultCode) {
        // The sign-in start is removed as it is read, so each call answers the most recent
        // request.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        // receiveResult runs the activity's onActivityResult, which passes the result to its
        // listeners, the service among them.
        shadowOf(activity).receiveResult(signIn, resultCode, new Intent());
    }

    @Test
    public void logsInThroughTheActivityResultAndOut() {
        social.login();
        signInScreenAnswers(Activity.RESULT_OK);
        assertTrue(social.isLoggedIn());
        // Logging in does not grant publish permissions; requestPublishPermissions needs its own
        // sign-in round.
        assertFalse(social.hasPublishPermissions());

        social.requestPublishPermissions();
        signInScreenAnswers(Activity.RESULT_OK);
        assertTrue(social.hasPublishPermissions());

        social.logout();
        assertFalse(social.isLoggedIn());
        social.login();
        signInScreenAnswers(Activity.RESULT_CANCELED);
        social.login();
        signInScreenAnswers(5);
        assertFalse(social.isLoggedIn());
        // The publish-permission sign-in also reports onLoginSuccess, a cancel gives "Cancelled",
        // and any other code is put into the message.
        assertEquals(Arrays.asList("onLoginSuccess()", "onLoginSuccess()", "onLoginError(Cancelled)",
                "onLoginError(Sign-in failed with result code 5)"), Engine.calls);
    }

    @Test
    public void requestsTheUserAndFriendsAndPostsWhenLoggedIn() throws Exception {
        // Before login both requests fail at once with "Not logged in".
        social.requestUser();
        social.requestFriends();
        social.login();
        signInScreenAnswers(Activity.RESULT_OK);
        GraphRequest.putNode("me", new JSONObject("{\"id\":\"42\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://pic/42\"}}}"));
        // Friend 8 has no name and no friend has a picture, so the calls show "name-unknown" and
        // an empty third field.
        GraphRequest.putNode("me/friends", new JSONObject("{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"8\"}]}"));
        GraphRequest.putNode("me/feed", new JSONObject());
        social.requestUser();
        social.requestFriends();
        // postMessage appends an entry with the message to the data array of the me/feed node.
        social.postMessage("me", "Won the rally");
        ShadowLooper.idleMainLooper();
        // With the node set to null, the next requestUser fails with "Unknown path: me".
        GraphRequest.putNode("me", null);
        social.requestUser();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("onSessionRequestUserFailure(requestUser() failure - Not logged in)",
                "onSessionRequestFriendsFailure(requestFriends() failure - Not logged in)", "onLoginSuccess()",
                "onSessionRequestUserSuccess(42, Ann, http://pic/42)",
                "onSessionRequestFriendsSuccess([7, Bo, ], [8, name-unknown, ])",
                "onSessionRequestUserFailure(Unknown path: me)"), Engine.calls);
        assertEquals("Won the rally", GraphRequest.getNode("me/feed").getJSONArray("data").getJSONObject(0).getString("message"));

        SocialFeed feed = new SocialFeed();
        feed.mName = "Rally";
        feed.mDescription = "New record";
        feed.mUrl = "http://game/record";
        feed.mPictureUrl = "http://game/record.png";
        // postFeed opens the share dialog with the feed's url, name, description and picture url
        // in the url, title, description and image_url extras.
        social.postFeed(feed);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        assertEquals(Arrays.asList("http://game/record", "Rally", "New record", "http://game/record.png"), Arrays.asList(share.getStringExtra("url"),
                share.getStringExtra("title"), share.getStringExtra("description"), share.getStringExtra("image_url")));
    }
}
