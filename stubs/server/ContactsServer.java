/*
 * Server stand-in: a small working replacement for the contacts REST API server, which is not part
 * of this project. It keeps the contacts in memory while it runs and listens on localhost at
 * Constants.API_PORT. Every value arrives as a URL-encoded request header; every answer is a JSON
 * object, and an unknown id gets a 404.
 */
package server;

import it.mirolia.utils.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ContactsServer {

	private static final String[] FIELDS = { "name", "surname", "email", "company" };

	private final Map<Integer, JSONObject> contacts = new LinkedHashMap<>();
	// Each number is stored as {"id", "phone", "contactId"}.
	private final Map<Integer, JSONObject> phones = new LinkedHashMap<>();
	// Contacts and numbers draw their ids from this one counter, so ids only grow.
	private int lastId = 0;

	public static void main(final String[] args) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Constants.API_PORT), 0);
		server.createContext("/", new ContactsServer()::handle);
		server.start();
		System.out.println("Contacts server stand-in listening on localhost:" + Constants.API_PORT);
	}

	private void handle(final HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), exchange.getRequestHeaders());
		} catch (final NoSuchElementException e) {
			status = 404;
			answer = new JSONObject().put("error", e.getMessage());
		} catch (final RuntimeException e) {
			status = 400;
			answer = new JSONObject().put("error", e.toString());
		}
		final byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(final String route, final Headers headers) {
		switch (route) {
			case "POST /api/contacts/blank": {
				final LocalDate today = LocalDate.now();
				final JSONObject contact = new JSONObject().put("birthday", birthday(today.getDayOfMonth(), today.getMonthValue(), today.getYear()));
				for (final String field : FIELDS)
					contact.put(field, "");
				contacts.put(++lastId, contact);
				return new JSONObject().put("id", lastId);
			}
			case "GET /api/contacts/search": {
				final String text = value(headers, "search").toLowerCase();
				final JSONArray data = new JSONArray();
				contacts.forEach((id, contact) -> {
					if ((contact.getString("name") + " " + contact.getString("surname")).toLowerCase().contains(text))
						data.put(new JSONObject().put("id", id).put("name", contact.get("name")).put("surname", contact.get("surname")));
				});
				return new JSONObject().put("data", data);
			}
			case "GET /api/contacts": {
				final int id = id(headers, "id", contacts);
				final JSONArray numbers = new JSONArray();
				for (final JSONObject phone : phones.values())
					if (phone.getInt("contactId") == id)
						numbers.put(phone);
				return contacts.get(id).put("phone_numbers", numbers);
			}
			case "PUT /api/contacts": {
				final JSONObject contact = contacts.get(id(headers, "id", contacts));
				for (final String field : FIELDS)
					if (headers.containsKey(field))
						contact.put(field, value(headers, field));
				if (headers.containsKey("dd"))
					contact.put("birthday", birthday(number(headers, "dd"), number(headers, "mm"), number(headers, "yy")));
				return new JSONObject();
			}
			case "DELETE /api/contacts": {
				final int id = id(headers, "id", contacts);
				contacts.remove(id);
				phones.values().removeIf(phone -> phone.getInt("contactId") == id);
				return new JSONObject();
			}
			case "POST /api/phone": {
				final int contactId = id(headers, "contactId", contacts);
				phones.put(++lastId, new JSONObject().put("id", lastId).put("contactId", contactId).put("phone", value(headers, "phone")));
				return new JSONObject().put("id", lastId);
			}
			case "PUT /api/phone":
				phones.get(id(headers, "id", phones)).put("phone", value(headers, "phone"));
				return new JSONObject();
			case "DELETE /api/phone":
				phones.remove(id(headers, "id", phones));
				return new JSONObject();
			default:
				throw new NoSuchElementException("No route " + route);
		}
	}

	private static JSONObject birthday(final int day, final int month, final int year) {
		return new JSONObject().put("day", day).put("month", month).put("year", year);
	}

	/**
	 * The header's value, URL-decoded: %20 gives a space and %2B a "+".
	 */
	private static String value(final Headers headers, final String name) {
		return URLDecoder.decode(headers.getFirst(name), StandardCharsets.UTF_8);
	}

	private static int number(final Headers headers, final String name) {
		return Integer.parseInt(value(headers, name));
	}

	private static int id(final Headers headers, final String name, final Map<Integer, JSONObject> stored) {
		final int id = number(headers, name);
		if (!stored.containsKey(id))
			throw new NoSuchElementException("No " + name + " " + id);
		return id;
	}
}
