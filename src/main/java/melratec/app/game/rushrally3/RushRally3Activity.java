/*
 * Game-specific activity that loads its native library when the class initialises, then starts the
 * shared racing-game activity. It tries the library name first, then the bare file name. If both
 * fail, it only logs. onCreate runs the SavesRestoringPortable call before any base-class setup.
 */
package melratec.app.game.rushrally3;

import android.os.Bundle;

import melratec.app.game.ruracinggame.RacingGameActivity;

import com.savegame.SavesRestoringPortable;

import java.util.logging.Logger;

public class RushRally3Activity extends RacingGameActivity
{
    private final static Logger LOGGER = Logger.getLogger("RuApp_" + RushRally3Activity.class.getSimpleName());

    static
    {
        try
        {
            System.loadLibrary("RushRally3");
        }
        catch(UnsatisfiedLinkError e1)
        {
            try
            {
                LOGGER.info("UnsatisfiedLinkError System.loadLibrary(RushRally3): " + e1.getMessage());
                LOGGER.info("Trying new lib loc : System.load(libRushRally3.so)");
                // If this also fails, the error is only logged and the class still initialises.
                System.load("libRushRally3.so");
            }
            catch(UnsatisfiedLinkError e2)
            {
                LOGGER.info("UnsatisfiedLinkError System.load(libRushRally3.so): " + e2.getMessage());
            }
        }
    }

    // On Create Parent
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // This runs before super.onCreate, so before the crash handler and the listeners are
        // installed.
        SavesRestoringPortable.DoSmth(this);

        super.onCreate(savedInstanceState);
    }
}
