package melratec.rusdk.rucore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity's listeners, iterated in the order they were added.
 */
public class RuActivityListenerList {
	public List<RuActivityListener> m_list = new ArrayList<RuActivityListener>();

	public void Add(RuActivityListener a_Listener) {
		// Null is accepted here; the activity skips null entries when it dispatches.
		m_list.add(a_Listener);
	}

	public void Clear() {
		m_list.clear();
	}
}
