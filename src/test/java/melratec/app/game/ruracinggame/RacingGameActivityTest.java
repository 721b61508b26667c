/*
 * Robolectric tests of how RushRally3Activity passes lifecycle, result and back events to its
 * listener list, and of the static RacingGameActivity helpers that minimise the app and open a
 * store page. listener() builds a dynamic proxy that appends "name.method" to heard for each call,
 * so a test checks both which listeners were reached and in what order by comparing heard with an
 * expected list. JUnit makes a new test instance for each test method, so heard starts empty in
 * each test.
 */
package melratec.app.game.ruracinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import melratec.app.game.rushrally3.RushRally3Activity;
import melratec.rusdk.rucore.RuActivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RacingGameActivityTest {
    private final List<String> heard = new ArrayList<String>();

    /** A listener the engine adds; it records each event it hears and answers handled as told. */
    private RuActivityListener listener(final String name, final boolean handles) {
        // Boolean methods answer with handles, and void methods get null; the return-type check
        // matters because returning null for a primitive boolean return makes the proxy throw
        // NullPointerException.
        return (RuActivityListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RuActivityListener.class },
                (proxy, method, args) -> {
                    heard.add(name + "." + method.getName());
                    return method.getReturnType() == boolean.class ? handles : null;
                });
    }

    /**
     * setup() runs the whole create, start, post-create, resume and visible sequence, so the
     * activity is fully started and its own listeners are registered.
     */
    private RushRally3Activity started() {
        return Robolectric.buildActivity(RushRally3Activity.class).setup().get();
    }

    private static String uriOfNextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only intents
        // started since the previous call.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void lifecycleReachesEveryListenerInOrderSkippingNullsAndDestroyClearsThem() {
        // Only create() runs here so the listeners are in the list before start; adding them after
        // start would lose the start and resume events the expected list needs.
        ActivityController<RushRally3Activity> controller = Robolectric.buildActivity(RushRally3Activity.class).create();
        RushRally3Activity activity = controller.get();
        activity.GetListeners().Add(listener("a", false));
        // The null entry has no line in expected, so the test requires dispatch to step over it
        // without throwing.
        activity.GetListeners().Add(null);
        activity.GetListeners().Add(listener("b", false));

        controller.start().resume();
        activity.onWindowFocusChanged(true);
        // Both listeners answer false, so the result is expected to reach a and then b.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();

        List<String> expected = new ArrayList<String>();
        // Each of the 8 events adds a then b, giving 16 entries in the order the calls above fire
        // them: a.onActivityStart, b.onActivityStart, a.onActivityResume and so on.
        for (String event : new String[] { "onActivityStart", "onActivityResume", "onWindowFocusChanged", "onActivityResult",
                "onActivityPause", "onActivitySaveInstanceState", "onActivityStop", "onActivityDestroy" }) {
            expected.add("a." + event);
            expected.add("b." + event);
        }
        assertEquals(expected, heard);
        // After notifying every listener of destroy, the activity is expected to empty the list.
        assertTrue(activity.GetListeners().m_list.isEmpty());
    }

    @Test
    public void backStopsAtTheFirstListenerThatHandlesItElseGoesHome() {
        RushRally3Activity activity = started();
        activity.GetListeners().Add(listener("a", false));
        // b answers true, so c must never hear the back press and no home screen may start.
        activity.GetListeners().Add(listener("b", true));
        activity.GetListeners().Add(listener("c", true));

        activity.onBackPressed();
        assertEquals(Arrays.asList("a.onActivityBackPressed", "b.onActivityBackPressed"), heard);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With an empty list nothing consumes back, so the activity falls through to starting the
        // home screen.
        activity.GetListeners().Clear();
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void setMinimisedStartsHomeInANewTask() {
        Application application = RuntimeEnvironment.getApplication();

        // An Application context has no task of its own, so the home intent must carry
        // FLAG_ACTIVITY_NEW_TASK; comparing getFlags with equals also requires that no other flag
        // is set.
        assertTrue(RacingGameActivity.SetMinimised(application));

        Intent home = shadowOf(application).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    public void storeEntryOpensPlayOrAmazonAndFallsBackToTheWebPage() {
        RushRally3Activity activity = started();

        assertTrue(RacingGameActivity.StartRateUs(activity));
        // With no installer recorded and the default manufacturer, the market link is built from
        // the activity's own package name.
        assertEquals("market://details?id=melratec.app.game.rushrally3", uriOfNextStarted(activity));

        // An installer name of com.android.venezia selects the Amazon link built from the package
        // name passed in.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.venezia");
        RacingGameActivity.OpenAppStoreEntry(activity, "a.game");
        assertEquals("amzn://apps/android?p=a.game", uriOfNextStarted(activity));

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), null);
        // With no installer, a manufacturer of "Amazon" also selects the Amazon link.
        ShadowBuild.setManufacturer("Amazon");
        RacingGameActivity.OpenAppStoreEntry(activity, "a.game");
        assertEquals("amzn://apps/android?p=a.game", uriOfNextStarted(activity));

        ShadowBuild.setManufacturer("Google");
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // and only the web intent is registered, so the market link fails and the web page must be
        // opened instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=a.game"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        RacingGameActivity.OpenAppStoreEntry(activity, "a.game");
        assertEquals(web.getDataString(), uriOfNextStarted(activity));
    }
}
