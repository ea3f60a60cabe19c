package it.mirolia.http;

import java.util.LinkedHashMap;

/**
 * One API call: its method, its path and the names of the parameters it sends as headers.
 */
public class Request {

	public static enum Method {
		GET, POST, PUT, DELETE
	}

	private final Method method;
	private final String path;
	private final String[] names;
	private final LinkedHashMap<String, Object> headers = new LinkedHashMap<>();

	public Request(final Method method, final String path, final String... names) {
		this.method = method;
		this.path = path;
		this.names = names;
	}

	/**
	 * Puts the values, in order, under the declared names, replacing the last call's values.
	 */
	public void setParams(final Object... values) {
		headers.clear();
		for (int i = 0; i < names.length; i++)
			headers.put(names[i], values[i]);
	}

	public Method getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public LinkedHashMap<String, Object> getHeaders() {
		return headers;
	}
}
