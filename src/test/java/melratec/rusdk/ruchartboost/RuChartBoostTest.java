/*
 * Tests RuChartBoost against the Chartboost classes and engine.Engine, whose static calls list
 * records each callback to the game engine. Constructing it adds it to the activity's listener
 * list and sets Chartboost's logging level; the tests then preload and show a banner and a video
 * and use back presses to check that a showing ad takes the back press before home does. Nothing
 * is shown when nothing was preloaded.
 */
package melratec.rusdk.ruchartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

import engine.Engine;
import melratec.app.game.rushrally3.RushRally3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RuChartBoostTest {
    /**
     * setup() has already registered the activity's two listeners, so the ads object is added as
     * the third.
     */
    private final RushRally3Activity activity = Robolectric.buildActivity(RushRally3Activity.class).setup().get();

    private RuChartBoost startAds() {
        // Engine.calls is static, so it is cleared to keep one test's callbacks out of the next.
        Engine.calls.clear();
        // The last argument true turns on debug logging, which the first test sees as logging
        // level ALL.
        return new RuChartBoost(activity, "app-id", "app-sig", activity.GetListeners(), true);
    }

    private void assertBackGoesHome(boolean home) {
        activity.onBackPressed();
        // The started intent is removed as it is read, so each call judges only this back press.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(home, started != null && started.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void preloadsAndShowsAdsAndBackClosesTheShowingOne() {
        RuChartBoost ads = startAds();
        assertSame(ads, activity.GetListeners().m_list.get(2));
        assertEquals(CBLogging.Level.ALL, Chartboost.getLoggingLevel());

        assertFalse(RuChartBoost.GetHasBanner(activity));
        RuChartBoost.PreloadBanner(activity);
        assertTrue(RuChartBoost.GetHasBanner(activity));
        RuChartBoost.ShowBanner(activity);
        // Showing the banner uses up the preloaded one, so none is ready afterwards.
        assertFalse(RuChartBoost.GetHasBanner(activity));
        // The first back press closes the showing banner without going home; the second finds
        // nothing showing and goes home.
        assertBackGoesHome(false);
        assertBackGoesHome(true);

        RuChartBoost.PreloadVideo(activity);
        assertTrue(RuChartBoost.GetHasVideo(activity));
        RuChartBoost.ShowVideo(activity);
        // Showing the video ends with the engine told that it completed.
        assertEquals(Arrays.asList("onCompletedVideo()"), Engine.calls);
        assertBackGoesHome(false);

        ads.EnableDebugLog(false);
        assertEquals(CBLogging.Level.NONE, Chartboost.getLoggingLevel());
    }

    @Test
    public void showingAnAdNeverLoadedShowsNothing() {
        startAds();

        // With nothing preloaded, neither call reaches the engine and back is not consumed.
        RuChartBoost.ShowVideo(activity);
        RuChartBoost.ShowBanner(activity);

        assertEquals(Collections.emptyList(), Engine.calls);
        assertBackGoesHome(true);
    }
}
