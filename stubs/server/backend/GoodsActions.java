// Stand-in for the app's backend: sold cars, GPS devices, renewal cards and selling.
package backend;

import java.util.Map;

class GoodsActions {
	private final Store store;

	GoodsActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
