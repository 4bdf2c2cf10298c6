// Stand-in for the app's backend: attendance, the GPS trail, salesmen and sales statistics.
package backend;

import java.util.Map;

class AttendanceActions {
	private final Store store;

	AttendanceActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
