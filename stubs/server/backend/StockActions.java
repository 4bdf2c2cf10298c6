// Stand-in for the app's backend: types (brand, model, color, config) and stock.
package backend;

import java.util.Map;

class StockActions {
	private final Store store;

	StockActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
