// Stand-in for the app's backend: its in-memory store, seeded from data.json (users of every role with their
// upper dealers, GPS devices, renewal cards, personal messages); what a request adds or changes, later
// requests see.
package backend;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** The rows a list gets at a time: those after the nowSize rows it already shows. */
	static final int PAGE = 10;

	public JSONArray users;
	public JSONArray devices;
	public JSONArray cards;
	public JSONArray messages;
	public JSONObject version;
	/** Every array of data.json by its name (users, devices, ... and each screen family's own tables). */
	public final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	/** The texts the SMS gateway would have sent, by mobile. */
	public final Map<String, List<String>> sms = new HashMap<String, List<String>>();
	private int nextId;

	Store(File data) throws IOException {
		load(data);
	}

	synchronized void load(File data) throws IOException {
		try {
			JSONObject seed = new JSONObject(BackendServer.readFile(data));
			users = seed.getJSONArray("users");
			devices = seed.getJSONArray("devices");
			cards = seed.getJSONArray("cards");
			messages = seed.getJSONArray("messages");
			version = seed.getJSONObject("version");
			tables.clear();
			for (java.util.Iterator<String> names = seed.keys(); names.hasNext();) {
				String name = names.next();
				if (seed.get(name) instanceof JSONArray) {
					tables.put(name, seed.getJSONArray(name));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
		sms.clear();
		nextId = 1000;
	}

	public synchronized JSONObject userByMobile(String mobile) {
		return find(users, "mobile", mobile);
	}

	public synchronized JSONObject user(String userId) {
		return find(users, "userId", userId);
	}

	/** The last SMS text sent to mobile, or null. */
	public synchronized String lastSms(String mobile) {
		List<String> texts = sms.get(mobile);
		return texts == null ? null : texts.get(texts.size() - 1);
	}

	/** The named table, empty when data.json has none. */
	public synchronized JSONArray table(String name) {
		JSONArray rows = tables.get(name);
		if (rows == null) {
			rows = new JSONArray();
			tables.put(name, rows);
		}
		return rows;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	public static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && value != null && value.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	/** The objects of a table (or of a request's array). */
	static List<JSONObject> rows(JSONArray table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; table != null && i < table.length(); i++) {
			if (table.optJSONObject(i) != null) {
				rows.add(table.optJSONObject(i));
			}
		}
		return rows;
	}

	/** The page of rows after the nowSize already shown. */
	static JSONArray page(List<JSONObject> rows, int nowSize) {
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, nowSize); i < rows.size() && i < nowSize + PAGE; i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	/** The rows, sorted newest first by the time (ms) under timeKey. */
	static List<JSONObject> newestFirst(List<JSONObject> rows, final String timeKey) {
		Collections.sort(rows, (a, b) -> Long.compare(b.optLong(timeKey), a.optLong(timeKey)));
		return rows;
	}

	/** Whether the keyword (trimmed) is empty or stands in one of the values. */
	static boolean matches(String keyWord, String... values) {
		for (String value : values) {
			if (value.contains(keyWord.trim())) {
				return true;
			}
		}
		return keyWord.trim().isEmpty();
	}

	/** Whether the array of ids holds id. */
	static boolean holds(JSONArray ids, String id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (id.equals(ids.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** Milliseconds at the start of the day yyyy-MM-dd plus days; no bound when the text is no date. */
	static long day(String text, int days) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime() + days * 86400000L;
		} catch (ParseException e) {
			return days == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
		}
	}

	static JSONObject flag(String flag) {
		try {
			return new JSONObject().put("flag", flag);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject ok() {
		return flag("0");
	}

	static void record(Map<String, List<String>> log, String key, String text) {
		List<String> texts = log.get(key);
		if (texts == null) {
			texts = new ArrayList<String>();
			log.put(key, texts);
		}
		texts.add(text);
	}
}
