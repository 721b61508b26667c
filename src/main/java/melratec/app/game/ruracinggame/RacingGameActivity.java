/*
 * Hosts the native game as an Android activity, hides the system bars, and passes lifecycle events
 * on to a list of SDK listeners. onCreate installs a logging crash handler, then builds the Google
 * Play and social listeners and adds them to m_activityListeners. Most later lifecycle methods
 * call the superclass first and then notify each non-null listener in the order they were added.
 * onDestroy empties the list after notifying it. The static helpers let other code send the app to
 * the home screen or open its store page, choosing the Amazon or Google store.
 */
package melratec.app.game.ruracinggame;

import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuActivityListenerList;
import melratec.rusdk.rucore.RuCoreHelpers;
import melratec.rusdk.rugoogleplay.RuGooglePlay;
import melratec.rusdk.rusocial.SocialService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public class RacingGameActivity extends NativeActivity
{
	/**
	 * The logger name is "RuApp_" followed by the full class name, so it can be filtered together
	 * with other loggers that use that prefix.
	 */
	private final static Logger LOGGER = Logger.getLogger("RuApp_" + RacingGameActivity.class.getName());
	/**
	 * It is protected so subclasses can register more listeners. The order of entries decides
	 * which listener is notified first and which one gets the first chance to handle a back press.
	 */
	protected RuActivityListenerList m_activityListeners = new RuActivityListenerList();

	/**
	 * Returns the live list itself, so anything added through it is notified from the next
	 * lifecycle callback on.
	 */
	public RuActivityListenerList GetListeners()
	{
		return m_activityListeners;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The handler is installed before super.onCreate so failures during native startup are
		// also logged. After logging it hands the exception on to the handler that was there before,
		// so an uncaught exception still ends in the default crash handling.
		final Thread.UncaughtExceptionHandler l_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				// Write Exception Stack To Log Output
				StringWriter l_stackWriter = new StringWriter();
				// Printing the trace into a StringWriter turns the whole stack into one string, so
				// it can go out as a single log entry.
				e.printStackTrace(new PrintWriter(l_stackWriter));
				LOGGER.info("UncaughtException() " + e.getMessage());
				LOGGER.info("UncaughtExceptionStack() " + l_stackWriter.toString());
				if (l_previousHandler != null)
				{
					l_previousHandler.uncaughtException(thread, e);
				}
			}
		});

		super.onCreate(savedInstanceState);

		// ADD MAIN SDK INTERFACES SUPPORT HERE
		// Google Play Interface
		RuGooglePlay l_googlePlay = new RuGooglePlay(this);
		SocialService.getInstance().create(getApplicationContext(), this);

		// Google Play is added before the social service, so it is notified first and sees back
		// presses first.
		m_activityListeners.Add(l_googlePlay);
		m_activityListeners.Add(SocialService.getInstance());

		// The immersive sticky flags only exist from KitKat (API 19) on. The visibility listener
		// applies them again after any change to the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			setImmersiveSticky();
			View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					// Re-hide the system bars whenever they change
					setImmersiveSticky();
				}
			});
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		LOGGER.info("Activity: onStart ");
		
		// ADD ACTIVITY LISTENERS HERE
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onActivityStart();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		LOGGER.info("Activity: onBackPressed ");
		// This stays false when the list is empty or when every non-null listener returns false.
		boolean bWasOnBackPressProcessed = false;
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				// The first listener that returns true ends the loop, so later listeners never see
				// that press.
				bWasOnBackPressProcessed = listener.onActivityBackPressed();
				if(bWasOnBackPressProcessed)
				{
					break;
				}
			}
		}

		// If nobody processed the event proceed normal behaviour
		if(!bWasOnBackPressProcessed)
		{
			// The superclass is not called, so the activity is not finished. Bringing up the home
			// screen just moves the game to the background.
			Intent startMain = new Intent();
			startMain.setAction(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
		}
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		LOGGER.info("Activity: onPause ");
		
		// ADD ACTIVITY LISTENERS HERE
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onActivityPause();
			}
		}
	}
	
	@Override
	public void onStop()
	{
		LOGGER.info("Activity: onStop ");
		
		// Unlike onStart and onPause, this logs before the superclass call.
		super.onStop();
		
		// ADD ACTIVITY LISTENERS HERE
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onActivityStop();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		LOGGER.info("Activity: onDestroy ");
		
		super.onDestroy();
		
		// ADD ACTIVITY LISTENERS HERE
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onActivityDestroy();
			}
		}
		
		// Clearing after notifying drops every listener. Each new activity instance gets its own
		// list from the field initializer and fills it in onCreate.
		m_activityListeners.Clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LOGGER.info("Activity: onActivityResult ");
		
		super.onActivityResult(requestCode, resultCode, data);
		
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				// Every result goes to every non-null listener, whatever its requestCode; nothing
				// is filtered here.
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		LOGGER.info("Activity: onWindowFocusChanged ");
		
		super.onWindowFocusChanged(hasFocus);
		
		// ADD ACTIVITY LISTENERS HERE
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onWindowFocusChanged(hasFocus);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		LOGGER.info("Activity: onSaveInstanceState ");

		super.onSaveInstanceState(outState);
		
		// ADD ACTIVITY LISTENERS HERE
		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onActivitySaveInstanceState(outState);
			}
		}
		
	}
	
	@Override
	protected void onResume()
	{
		LOGGER.info("Activity: onResume ");

		super.onResume();

		for (RuActivityListener listener : m_activityListeners.m_list)
		{
			if (listener != null)
			{
				listener.onActivityResume();
			}
		}

		// Hide the system bars as far as the platform version allows
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// API 11 to 13 only support the low-profile flag, which dims the bars without hiding
			// them. For example, API 12 takes this branch.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			// API 14 to 18 can also hide the status bar, but not yet in sticky mode. For example,
			// API 16 ends up here.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			setImmersiveSticky();
		}
	}

	void setImmersiveSticky()
	{
		// The layout flags let content draw under the bars. The hide flags remove the bars, and
		// immersive sticky lets the user swipe them back for a short time without clearing the
		// flags.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. The result is
	 * always true; an exception from startActivity is not caught here.
	 */
	public static boolean SetMinimised(Context context)
	{
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		return true;
	}

	/**
	 * This is an instance method so that OpenAppStoreEntry can call it after casting an activity
	 * context.
	 */
	public boolean GetIsAmazonLiveStore()
	{
		return RuCoreHelpers.GetIsAmazonModel(getApplicationContext());
	}

	public static boolean OpenAppStoreEntry(Context context, String packageName)
	{
		try
		{
			// If the first check is false and the context is this activity, the check is repeated
			// with the application context. For any other context, cast throws ClassCastException,
			// which is swallowed, so bIsAmazon stays false.
			boolean bIsAmazon = RuCoreHelpers.GetIsAmazonModel(context);

			if(!bIsAmazon)
			{
				try
				{
					RacingGameActivity activity = RacingGameActivity.class.cast(context);
					if(activity != null)
					{
						bIsAmazon = activity.GetIsAmazonLiveStore();
					}
				}
				catch (Exception e)
				{
				}
			}

			try
			{
				// The store app's URI scheme is tried first. If no activity can handle it,
				// ActivityNotFoundException leads to the same store's web page for the same
				// package.
				if (bIsAmazon)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName)));
				}
				else
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				}

			}
			catch (ActivityNotFoundException anfe)
			{
				if (bIsAmazon)
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName)));
				}
				else
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
				}
			}
		}
		catch(Exception e)
		{

		}
		// All failures, including one from the web fallback, are swallowed, so true is returned
		// whether or not a page opened.
		return true;
	}

	public static boolean StartRateUs(Context context)
	{
		try
		{
			// Rate-us opens the store entry for the app's own package.
			String packageName = context.getPackageName();
			OpenAppStoreEntry(context, packageName);
		}
		catch(Exception e)
		{

		}
		return true;
	}

}
