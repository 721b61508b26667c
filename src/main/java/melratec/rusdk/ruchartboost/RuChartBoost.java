package melratec.rusdk.ruchartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rucore.RuActivityListenerList;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

/**
 * Bridges the Chartboost SDK to the host activity's lifecycle through the RuActivityListener
 * callbacks, and exposes static calls for one interstitial location and one rewarded-video
 * location.
 */
public class RuChartBoost implements RuActivityListener {
	private Activity m_activity;
	/**
	 * Implemented in native code; it is invoked from the delegate only when a rewarded video
	 * completes.
	 */
	public static native void onCompletedVideo();
	private static final String TAG = "RuChartBoost";	
	private boolean m_bDebugLog = false;

	/**
	 * Debug logging is set first so that the SDK log level is already in place when startWithAppId
	 * runs.
	 */
	public RuChartBoost(Activity a_Activity, String a_AppID, String a_AppSig, RuActivityListenerList a_ActivityListenerList, boolean a_bEnableDebugLog) {
		EnableDebugLog(a_bEnableDebugLog);
		
		m_activity = a_Activity;
		Chartboost.startWithAppId(m_activity, a_AppID, a_AppSig);
		Chartboost.setDelegate(delegate);
		// Automatic activity callbacks are turned off, so every lifecycle call has to come through
		// this class; a lifecycle event that is not forwarded never reaches Chartboost.
		Chartboost.setActivityCallbacks(false);
		Chartboost.onCreate(m_activity);
		Chartboost.setActivityAttrs(m_activity);
		
		DebugOutput("Starting RuChartBoost, App Id: " + a_AppID);

		// Without a listener list, later start, stop, pause and destroy events are never
		// forwarded, and only the start and resume calls made below reach the SDK.
		if (a_ActivityListenerList != null) {
			DebugOutput("Adding RuChartBoost to activity listener list!");
			a_ActivityListenerList.Add(this);
		}
		else
		{
			DebugOutput("RuChartBoost has no activity listener list!");
		}
		// These calls are made directly because the activity has usually already started and
		// resumed when this object is built, so the list will not deliver those events again.
		onActivityStart();
		onActivityResume();
	}

	private void DebugOutput(String A_Message) {
		if (m_bDebugLog) {
			Log.i(TAG, A_Message);
		}
	}

	/**
	 * Every should* callback returns true, so the SDK is never blocked from requesting or showing
	 * an ad; only the completed-video callback does anything beyond logging.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {

		/**
		 * Called before requesting an interstitial via the Chartboost API server.
		 * @param location The location/scene for which the interstitial will be displayed.
		 * @return Whether or not to allow the interstitial request.
		 */
		@Override
		public boolean shouldRequestInterstitial(String location) {
			DebugOutput("Should request interstitial at " + location + "?");
			return true;
		}

		/**
		 * Called before an interstitial will be displayed on the screen.
		 * @param location The location/scene for which the interstitial will be displayed.
		 * @return Whether or not to allow the interstitial to display.
		 */
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			DebugOutput("Should display interstitial at " + location + "?");
			return true;
		}

		/**
		 * Called after an interstitial has been loaded from the Chartboost API
		 * servers and cached locally.
		 * @param location The location/scene for which the interstitial will be displayed.
		 */
		@Override
		public void didCacheInterstitial(String location) {
			DebugOutput("Interstitial cached at " + location);
		}

		/**
		 * Called after a rewarded video has been loaded from the Chartboost API
		 * servers and cached locally.
		 * @param location The location/scene for which the video will be displayed.
		 */
		@Override
		public void didCacheRewardedVideo(String location) {
			DebugOutput("Did cache rewarded video " + location);
		}

		/**
		 * Called once the Chartboost SDK has finished initializing.
		 */
		@Override
		public void didInitialize() {
			DebugOutput("Chartboost SDK is initialized and ready!");
		}

		/**
		 * Called after an interstitial has attempted to load from the Chartboost API
		 * servers but failed.
		 * @param location The location/scene for which the interstitial will be displayed.
		 * @param error
		 * The reason for the error defined via a
		 * CBImpressionError.
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			// error.name() throws if the SDK passes a null error, while the click-failure handler
			// below guards only the location.
			DebugOutput("Interstitial failed to load at " + location + " with error: " + error.name());
		}

		/**
		 * Called after a rewarded video has attempted to load from the Chartboost API
		 * servers but failed.
		 * @param location The location/scene for which the video will be displayed.
		 * @param error
		 * The reason for the error defined via a
		 * CBImpressionError.
		 */
		@Override
		public void didFailToLoadRewardedVideo(String location,
											   CBError.CBImpressionError error) {
			DebugOutput("Rewarded Video failed to load at " + location + " with error: " + error.name());
		}

		/**
		 * Called after a video has completed and the user should be rewarded.
		 * Only called for incentivized rewarded videos.
		 * @param location The location/scene for which the video will be displayed.
		 * @param reward
		 *			The amount that the user should be rewarded.
		 */
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			DebugOutput("Rewarded video completed at " + location + "for reward: " + reward);
			// Calls into native code on whatever thread the SDK delivers this callback.
			onCompletedVideo();
		}

		/**
		 * Called before a rewarded video will be displayed on the screen.
		 * @param location The location/scene for which the video will be displayed.
		 * @return Whether or not to allow the video to display.
		 */
		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			DebugOutput("Should display rewarded video at " + location + "?");
			return true;
		}

		/**
		 * Called after an interstitial has been displayed on the screen.
		 * @param location The location/scene for which the interstitial will be displayed.
		 */
		@Override
		public void didDisplayInterstitial(String location) {
			DebugOutput("Interstitial displayed at " + location);
		}

		/**
		 * Called after a rewarded video has been displayed on the screen.
		 * @param location The location/scene for which the video will be displayed.
		 */
		@Override
		public void didDisplayRewardedVideo(String location) {
			DebugOutput("Rewarded video displayed at " + location);
		}

		/**
		 * Called after an interstitial has been dismissed.
		 * @param location The location/scene for which the interstitial will be displayed.
		 */
		@Override
		public void didDismissInterstitial(String location) {
			DebugOutput("Interstitial dismissed at " + location);
		}

		/**
		 * Called after a rewarded video has been dismissed.
		 * @param location The location/scene for which the video will be displayed.
		 */
		@Override
		public void didDismissRewardedVideo(String location) {
			DebugOutput("Rewarded video dismissed at " + location);
		}

		/**
		 * Called after an interstitial has been closed.
		 * @param location The location/scene for which the interstitial will be displayed.
		 */
		@Override
		public void didCloseInterstitial(String location) {
			DebugOutput("Interstitial closed at " + location);
		}

		/**
		 * Called after a rewarded video has been closed.
		 * @param location The location/scene for which the video will be displayed.
		 */
		@Override
		public void didCloseRewardedVideo(String location) {
			DebugOutput("Rewarded video closed at " + location);
		}

		/**
		 * Called after an interstitial has been clicked.
		 * @param location The location/scene for which the interstitial will be displayed.
		 */
		@Override
		public void didClickInterstitial(String location) {
			DebugOutput("Interstitial clicked at " + location);
		}

		/**
		 * Called after a rewarded video has been clicked.
		 * @param location The location/scene for which the video will be displayed.
		 */
		@Override
		public void didClickRewardedVideo(String location) {
			DebugOutput("Rewarded video clicked at " + location);
		}

		/**
		 * Called when recording a click event fails.
		 * @param location The location on which the click event happened.
		 * @param error The error for the event.
		 */
		@Override
		public void didFailToRecordClick(String location, CBError.CBClickError error) {
			DebugOutput("Failed to record click " + (location == null ? "null" : location) + ", error: " + error.name());
		}

		/**
		 * Called before a video will be displayed on the screen.
		 * @param location The location/scene for which the video will be displayed.
		 */
		@Override
		public void willDisplayVideo(String location) {
			DebugOutput("Will display video at " + location);
		}

		@Override
		public void didCacheInPlay(String location) {
			DebugOutput("In Play loaded at " + location);
		}

		@Override
		public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
			DebugOutput("In play failed to load at " + location + ", with error: " + error);
		}

		@Override
		public void willDisplayInterstitial(String location) {
			DebugOutput("Will display interstitial at " + location);
		}
	};

	/**
	 * The context must be an Activity or the cast throws ClassCastException. Showing runs on the
	 * UI thread after the activity attributes are refreshed and onStart is called.
	 */
	public static void ShowBanner(final Context a_Context) {
		final Activity l_Activity = (Activity)a_Context;

		l_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.setActivityAttrs(l_Activity);
				Chartboost.onStart(l_Activity);
				// Uses the same "Default" location as GetHasBanner and PreloadBanner; these must
				// stay in sync or the cached ad is never found.
				Chartboost.showInterstitial("Default");
			}            
		});
	}

	public static boolean GetHasBanner(final Context a_Context) {
		return Chartboost.hasInterstitial("Default");
	}

	/**
	 * Unlike ShowBanner, this runs on the calling thread.
	 */
	public static void PreloadBanner(final Context a_Context) {
		Activity l_Activity = (Activity)a_Context;

		Chartboost.setActivityAttrs(l_Activity);
		Chartboost.onStart(l_Activity);
		Chartboost.cacheInterstitial("Default");
	}

	/**
	 * The context must be an Activity. The rewarded video is shown on the UI thread.
	 */
	public static void ShowVideo(final Context a_Context) {
		final Activity l_Activity = (Activity)a_Context;

		l_Activity.runOnUiThread(new Runnable() {
			public void run() {
				Chartboost.setActivityAttrs(l_Activity);
				Chartboost.onStart(l_Activity);
				// Uses the same "Achievements" location as GetHasVideo and PreloadVideo.
				Chartboost.showRewardedVideo("Achievements");
			}        
		});
	}

	public static boolean GetHasVideo(final Context a_Context) {
		return Chartboost.hasRewardedVideo("Achievements");
	}

	public static void PreloadVideo(final Context a_Context) {
		Activity l_Activity = (Activity)a_Context;

		Chartboost.setActivityAttrs(l_Activity);
		Chartboost.onStart(l_Activity);
		Chartboost.cacheRewardedVideo("Achievements");
	}


	@Override
	public void onActivitySaveInstanceState(Bundle a_State) {
	}

	@Override
	public void onActivityStart() {
		Chartboost.setActivityAttrs(m_activity);
		Chartboost.onStart(m_activity);
	}

	@Override
	public void onActivityStop() {
		Chartboost.onStop(m_activity);
	}

	@Override
	public void onActivityResume() {
		Chartboost.setActivityAttrs(m_activity);
		Chartboost.onResume(m_activity);
	}

	@Override
	public void onActivityPause() {
		Chartboost.onPause(m_activity);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Returns true when Chartboost consumed the back press, for example by closing an ad, so the
	 * host should not handle it again.
	 */
	@Override
	public boolean onActivityBackPressed() {
		if (Chartboost.onBackPressed())
			return true;
		else
			return false;
	}

	@Override
	public void onActivityDestroy() {
		Chartboost.onDestroy(m_activity);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Chartboost.setActivityAttrs(m_activity);
	}
	
	/**
	 * Sets both the SDK log level and this class's own Log.i output.
	 */
	public void EnableDebugLog(boolean a_bDebugLog)
	{
		if (a_bDebugLog)
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		else
			Chartboost.setLoggingLevel(CBLogging.Level.NONE);
		
		m_bDebugLog = a_bDebugLog;
	}

}
