// Stand-in for the app's backend: purchase orders, send orders and received goods.
package backend;

import java.util.Map;

class OrderActions {
	private final Store store;

	OrderActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
