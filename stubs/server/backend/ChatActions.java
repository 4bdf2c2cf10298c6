// Stand-in for the app's backend: chat friends and blacklist, personal messages and nearby services.
package backend;

import java.util.Map;

class ChatActions {
	private final Store store;

	ChatActions(Store store) {
		this.store = store;
	}

	void register(Map<String, BackendServer.Action> actions) {
	}
}
