package melratec.rusdk.rugoogleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import melratec.rusdk.rucore.RuActivityListener;

/**
 * Google Play interface of the host activity; it joins the listener list and has no work of its
 * own on the lifecycle events yet.
 */
public class RuGooglePlay implements RuActivityListener {
	/**
	 * The activity is not kept, so construction has no side effects.
	 */
	public RuGooglePlay(Activity a_Activity) {
	}

	@Override
	public void onActivityStart() {
	}

	@Override
	public void onActivityResume() {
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

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onActivitySaveInstanceState(Bundle a_State) {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// False leaves the result to the other listeners.
		return false;
	}

	@Override
	public boolean onActivityBackPressed() {
		// False leaves the back press to later listeners, or to going home when none takes it.
		return false;
	}
}
