package melratec.rusdk.rucore;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the host activity's lifecycle events, in the order of the activity's listener list.
 */
public interface RuActivityListener {
	/**
	 * The start-to-destroy events reach every listener in the activity's lifecycle order, with
	 * save-state between pause and stop.
	 */
	void onActivityStart();
	void onActivityResume();
	void onActivityPause();
	void onActivityStop();
	void onActivityDestroy();
	/**
	 * hasFocus is the window's new focus state, as the activity received it.
	 */
	void onWindowFocusChanged(boolean hasFocus);
	void onActivitySaveInstanceState(Bundle a_State);
	/**
	 * Returns true when the listener handled the result.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
	/**
	 * Returns true when the listener consumed the back press.
	 */
	boolean onActivityBackPressed();
}
