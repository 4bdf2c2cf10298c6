// Stand-in for the app's backend: repairs, parts, warranty periods, guarantee cards and car search.
package backend;

import java.util.Map;

class AfterSaleActions {
	private final Store store;

	AfterSaleActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
