// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that serves the addresses the app calls
// (Tools.getURL's "x_y.do" and getURL2's "x/y.do", with the request JSON in the query parameter "json",
// the two photo uploads and the update package in download/) from an in-memory store seeded from data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	public static final int PORT = 8086;
	public static final File DATA = new File("stubs/server/data.json");
	private static BackendServer running;

	public final Store store;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private HttpServer http;

	interface Action {
		JSONObject run(JSONObject request) throws JSONException;
	}

	/** An Action's reply that is an HTML page (text/html) rather than JSON. */
	static class Html extends JSONObject {
		final String page;

		Html(String page) {
			this.page = page;
		}
	}

	private BackendServer(Store store) throws IOException {
		this.store = store;
		new UserActions(store).register(actions);
		new SettingsActions(store).register(actions);
		new GoodsActions(store).register(actions);
		new StockActions(store).register(actions);
		new OrderActions(store).register(actions);
		new AfterSaleActions(store).register(actions);
		new AttendanceActions(store).register(actions);
		new ChatActions(store).register(actions);
		// A test run may load this class again (one copy per Robolectric sandbox): the newest copy takes the port.
		Object older = System.getProperties().get(BackendServer.class.getName());
		if (older instanceof HttpServer) {
			((HttpServer) older).stop(0);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		System.getProperties().put(BackendServer.class.getName(), http);
		http.createContext("/app/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts the server once (again if a copy in another sandbox has taken the port since), or reseeds the running one's store from data.json. */
	public static synchronized BackendServer start() throws IOException {
		if (running == null || System.getProperties().get(BackendServer.class.getName()) != running.http) {
			running = new BackendServer(new Store(DATA));
		} else {
			running.store.load(DATA);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in on http://127.0.0.1:" + PORT + "/app/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/app/".length());
		byte[] body = readAll(exchange.getRequestBody());
		byte[] reply;
		String type = "application/json; charset=utf-8";
		try {
			if (action.startsWith("photos/")) {
				reply = photos.get(action);
				type = "image/jpeg";
			} else if (action.startsWith("download/")) {
				File file = new File(DATA.getParentFile(), "download/" + new File(action).getName());
				reply = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
				type = "application/vnd.android.package-archive";
			} else if (action.equals("user_photo.do") || action.equals("car/photo.do")) {
				reply = upload(action, body).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				Action a = actions.get(action);
				JSONObject out = a == null ? null : answer(a, request(exchange.getRequestURI().getRawQuery()));
				if (out instanceof Html) {
					type = "text/html; charset=utf-8";
				}
				reply = out == null ? null
						: (out instanceof Html ? ((Html) out).page : out.toString()).getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			reply = null;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		}
		exchange.close();
	}

	/** The action's reply, copied while the store is locked (a reply may hold the store's own rows). */
	private JSONObject answer(Action action, JSONObject request) throws JSONException {
		synchronized (store) {
			JSONObject reply = action.run(request);
			return reply instanceof Html ? reply : new JSONObject(reply.toString());
		}
	}

	/** The request JSON, from the query parameter "json" that Tools.getURL puts it in. */
	static JSONObject request(String query) throws JSONException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("json=")) {
					try {
						return new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
					} catch (IOException e) {
						throw new JSONException(e.toString());
					}
				}
			}
		}
		return new JSONObject();
	}

	/** A photo upload: "mobile=...&photos=" (or the raw bytes alone) then the image; replies with its address. */
	private JSONObject upload(String action, byte[] body) throws JSONException {
		int start = 0;
		String head = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1);
		int at = head.indexOf("photos=");
		if (at >= 0) {
			start = at + "photos=".length();
		}
		String name = "photos/" + (photos.size() + 1) + ".jpg";
		photos.put(name, Arrays.copyOfRange(body, start, body.length));
		JSONObject reply = Store.ok();
		reply.put("result", "http://127.0.0.1:" + PORT + "/app/" + name);
		if (head.startsWith("mobile=")) {
			synchronized (store) {
				JSONObject user = store.userByMobile(head.substring(7, head.indexOf('&')));
				if (user != null) {
					user.put("imgUrl", reply.getString("result"));
				}
			}
		}
		return reply;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String readFile(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
