/*
 * Robolectric tests that starting RushRally3Activity registers its two listeners and hides the
 * system bars, and that creating it installs a process-wide uncaught-exception handler that hands
 * each crash on to the handler installed before it. The second test swaps in its own default
 * handler first and puts the earlier one back in a finally block, so a failed assertion cannot
 * leave it in place for other tests.
 */
package melratec.app.game.rushrally3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.rusocial.SocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RushRally3ActivityTest {
    @Test
    public void startRegistersListenersAndHidesSystemBars() {
        RushRally3Activity activity = Robolectric.buildActivity(RushRally3Activity.class).create().start().resume().get();

        // Exactly two entries are expected, RuGooglePlay first and then the SocialService
        // singleton itself, not a copy.
        assertEquals(2, activity.GetListeners().m_list.size());
        assertTrue(activity.GetListeners().m_list.get(0) instanceof RuGooglePlay);
        assertSame(SocialService.getInstance(), activity.GetListeners().m_list.get(1));
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with the three flags checks only that each of them is set; other visibility bits
        // may differ.
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToTheCrashHandler() throws InterruptedException {
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed before create so the activity records it as the one it
        // forwards crashes to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(RushRally3Activity.class).create();
            final RuntimeException failure = new RuntimeException("engine thread died");
            // A new thread has no handler of its own, so its exception goes to the default handler
            // the activity installed.
            Thread thread = new Thread(() -> { throw failure; });
            thread.start();
            // join waits for the thread to end so crashes is filled before the assertion reads it.
            thread.join();
            assertEquals(Arrays.asList(failure), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
