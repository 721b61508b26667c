package engine;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import melratec.rusdk.ruchartboost.RuChartBoost;
import melratec.rusdk.ruinapppurchases.RuIAPHelper;
import melratec.rusdk.rusocial.SocialService;
import melratec.rusdk.rusocial.SocialUser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native engine, which is not in this repository and is never rebuilt. Its
 * Robolectric shadows, listed in robolectric.properties, take the calls that reach native code:
 * NativeActivity.onCreate runs only Activity.onCreate, since no native library is loaded here, and
 * each native callback of the SDK bridges prints one line and is kept, in order, in calls.
 */
public final class Engine {
    public static final List<String> calls = new ArrayList<String>();

    static void hear(String call) {
        System.out.println("engine <- " + call);
        calls.add(call);
    }

    static String user(SocialUser user) {
        return user.mId + ", " + user.mName + ", " + user.mPictureUrl;
    }

    @Implements(NativeActivity.class)
    public static class NativeActivityShadow extends ShadowActivity {
        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            Shadow.directlyOn(realActivity, Activity.class, "onCreate", ClassParameter.from(Bundle.class, savedInstanceState));
        }
    }

    @Implements(SocialService.class)
    public static class SocialServiceShadow {
        @Implementation
        public void onLoginSuccess() {
            hear("onLoginSuccess()");
        }

        @Implementation
        public void onLoginError(String error) {
            hear("onLoginError(" + error + ")");
        }

        @Implementation
        public void onSessionRequestUserSuccess(SocialUser user) {
            hear("onSessionRequestUserSuccess(" + user(user) + ")");
        }

        @Implementation
        public void onSessionRequestUserFailure(String error) {
            hear("onSessionRequestUserFailure(" + error + ")");
        }

        @Implementation
        public void onSessionRequestFriendsSuccess(SocialUser[] users) {
            List<String> friends = new ArrayList<String>();
            for (SocialUser user : users) {
                friends.add("[" + user(user) + "]");
            }
            hear("onSessionRequestFriendsSuccess(" + String.join(", ", friends) + ")");
        }

        @Implementation
        public void onSessionRequestFriendsFailure(String error) {
            hear("onSessionRequestFriendsFailure(" + error + ")");
        }
    }

    @Implements(RuIAPHelper.class)
    public static class RuIAPHelperShadow {
        @Implementation
        public void onInAppPurchaseUpdateInventoryItem(String sku, String title, String price, String description) {
            hear("onInAppPurchaseUpdateInventoryItem(" + sku + ", " + title + ", " + price + ", " + description + ")");
        }

        @Implementation
        public void onInAppPurchaseFinishInventory() {
            hear("onInAppPurchaseFinishInventory()");
        }

        @Implementation
        public void onInAppPurchaseUpdate(boolean purchased, String sku) {
            hear("onInAppPurchaseUpdate(" + purchased + ", " + sku + ")");
        }
    }

    @Implements(RuChartBoost.class)
    public static class RuChartBoostShadow {
        @Implementation
        public static void onCompletedVideo() {
            hear("onCompletedVideo()");
        }
    }
}
