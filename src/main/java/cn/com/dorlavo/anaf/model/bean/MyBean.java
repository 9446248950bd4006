package cn.com.dorlavo.anaf.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A key/value bag used for request params and for the data a page receives. The typed getters
 * never throw: a missing or unusable value gives null, 0 or false.
 */
public class MyBean extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	/**
	 * Values that are not Strings come back as their text form.
	 */
	public String getString(String key) {
		Object v = get(key);
		if (v == null) {
			return null;
		}
		return v instanceof String ? (String) v : String.valueOf(v);
	}

	public int getInt(String key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		if (v instanceof String) {
			try {
				return (int) Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public double getDouble(String key) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof String) {
			try {
				return Double.parseDouble(((String) v).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public boolean getBoolean(String key) {
		Object v = get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof String) {
			return Boolean.parseBoolean(((String) v).trim());
		}
		return false;
	}

	public JSONObject getJSONObject(String key) {
		Object v = get(key);
		if (v instanceof JSONObject) {
			return (JSONObject) v;
		}
		if (v instanceof String) {
			try {
				return new JSONObject((String) v);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
}
