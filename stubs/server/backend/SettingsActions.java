// Stand-in for the app's backend: the main screen's background addresses, settings, device control and the personal and shop pages.
package backend;

import java.util.Map;

class SettingsActions {
	private final Store store;

	SettingsActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
