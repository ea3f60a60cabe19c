/*
 * Sends REST calls to the contacts API: each Requests constant holds a fixed method, path and
 * parameter names, and sendRequest turns it into an HTTP call and parses the reply as JSON.
 */
package it.mirolia.http;

import it.mirolia.utils.Constants;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {

	public static enum Requests {
		/**
		 * The names after the path are the parameter keys that setParams fills in order.
		 */
		GET_CONTACT_INFO(new Request(Request.Method.GET, "/api/contacts", "id")),
		ADD_CONTACT(new Request(Request.Method.POST, "/api/contacts/blank")),
		REMOVE_CONTACT(new Request(Request.Method.DELETE, "/api/contacts", "id")),
		UPDATE_CONTACT_NAME(new Request(Request.Method.PUT, "/api/contacts", "id", "name")),
		UPDATE_CONTACT_SURNAME(new Request(Request.Method.PUT, "/api/contacts", "id", "surname")),
		UPDATE_CONTACT_EMAIL(new Request(Request.Method.PUT, "/api/contacts", "id", "email")),
		UPDATE_CONTACT_COMPANY(new Request(Request.Method.PUT, "/api/contacts", "id", "company")),
		UPDATE_CONTACT_DATE(new Request(Request.Method.PUT, "/api/contacts", "id", "dd", "mm", "yy")),
		UPDATE_CONTACT_PHONE(new Request(Request.Method.PUT, "/api/phone", "id", "phone")),
		ADD_PHONE(new Request(Request.Method.POST, "/api/phone", "contactId", "phone")),
		SEARCH_CONTACTS(new Request(Request.Method.GET, "/api/contacts/search", "search")),
		REMOVE_PHONE(new Request(Request.Method.DELETE, "/api/phone", "id"));

		private Request request;

		Requests(final Request request) {
			this.request = request;
		}

		public Request getRequest() {
			return request;
		}

		/**
		 * Stores the values on the Request shared by this constant, so call it right before
		 * sendRequest; the values stay set until the next call.
		 */
		public Requests setParams(final Object... values) {
			request.setParams(values);
			return this;
		}
	}

	private static HttpClient client = HttpClient.newHttpClient();

	public static JSONObject sendRequest(final Requests req) {
		final Request request = req.request;
		try {
			// The host is read on every call, so a command-line override takes effect. The request
			// never has a body.
			HttpRequest.Builder builder = HttpRequest.newBuilder().uri(new URI("http://" + Constants.HOSTNAME + ":" + Constants.API_PORT + request.getPath())).method(request.getMethod().name(), HttpRequest.BodyPublishers.noBody());
			// The parameters travel as HTTP headers, each value sent as its toString.
			final LinkedHashMap<String, Object> headers = request.getHeaders();
			for (final Map.Entry<String, Object> entry : headers.entrySet()) {
				builder.setHeader(entry.getKey(), entry.getValue().toString());
			}
			final HttpRequest httpRequest = builder.build();
			System.out.println(httpRequest);
			final HttpResponse<String> response = client.send(httpRequest, HttpResponse.BodyHandlers.ofString());
			return new JSONObject(response.body());
		} catch (final Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
