/*
 * Stand-in for the school portal (www.school-portal.example), a server that can't be had here.
 * install() sets it JVM-wide with URL.setURLStreamHandlerFactory: it answers the app's http and https
 * requests on this machine, with no network. It keeps each registration POSTed to
 * /app_escoles/register.php (the form's fields, answer 200) for a caller to read, and answers a GET of
 * /app_school/comunicats.php, agenda.php or missatges.php?tel=<phone in Base64> with the XML of the
 * items that the school published to that feed for that phone. Any other address is a 404.
 */
package schoolportal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SchoolPortal {

	private static final Pattern FEED = Pattern.compile("/app_school/(comunicats|agenda|missatges)\\.php");
	private static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
	private static final Map<String, List<Map<String, String>>> feeds = new ConcurrentHashMap<>();
	private static boolean installed;
	private static volatile boolean down;

	public static synchronized void install() {
		if (!installed) {
			URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new Handler() : null);
			installed = true;
		}
	}

	/** Each registration POSTed so far, its form fields by name, oldest first. */
	public static List<Map<String, String>> registrations() {
		return registrations;
	}

	/** The school's part: publishes an item (child elements by name) to feed "comunicats", "agenda" or "missatges" for a phone. */
	public static void publish(String feed, String phone, Map<String, String> item) {
		feeds.computeIfAbsent(feed + "/" + phone, key -> new CopyOnWriteArrayList<>()).add(new LinkedHashMap<>(item));
	}

	/** Forgets every registration and item, and is up again. */
	public static void reset() {
		registrations.clear();
		feeds.clear();
		down = false;
	}

	/** While down, every request is answered 503. */
	public static void setDown(boolean isDown) {
		down = isDown;
	}

	private static class Handler extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) {
			return new Connection(url);
		}
	}

	private static class Connection extends HttpURLConnection {
		private final ByteArrayOutputStream body = new ByteArrayOutputStream();
		private byte[] answer;

		Connection(URL url) {
			super(url);
		}

		/**
		 * This only marks the connection as connected and opens no socket, unlike the JDK's HTTP
		 * connection. Every answer is made in getResponseCode.
		 */
		@Override
		public void connect() {
			connected = true;
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		/**
		 * Returns the buffer whatever doOutput is, where the JDK's HTTP connection throws
		 * ProtocolException when doOutput is false.
		 */
		@Override
		public OutputStream getOutputStream() {
			return body;
		}

		@Override
		public synchronized int getResponseCode() {
			if (answer == null) {
				answer = new byte[0];
				responseCode = down ? HTTP_UNAVAILABLE : HTTP_NOT_FOUND;
				if (!down && url.getHost().equals("www.school-portal.example")) {
					serve();
				}
			}
			return responseCode;
		}

		/**
		 * Throws FileNotFoundException for every status but 200, including 503 and 400. The JDK
		 * throws it only for 404 and 410, and a plain IOException for other errors.
		 */
		@Override
		public InputStream getInputStream() throws FileNotFoundException {
			if (getResponseCode() != HTTP_OK) {
				throw new FileNotFoundException(url + ": " + responseCode);
			}
			return new ByteArrayInputStream(answer);
		}

		private void serve() {
			String path = url.getPath();
			String query = url.getQuery() == null ? "" : url.getQuery();
			Matcher feed = FEED.matcher(path);
			if (method.equals("POST") && path.equals("/app_escoles/register.php")) {
				registrations.add(form(body.toString(StandardCharsets.UTF_8)));
				responseCode = HTTP_OK;
			} else if (method.equals("GET") && feed.matches() && query.startsWith("tel=")) {
				try {
					String phone = new String(Base64.getDecoder().decode(query.substring(4)), StandardCharsets.UTF_8);
					answer = xml(feeds.getOrDefault(feed.group(1) + "/" + phone, Collections.emptyList()));
					responseCode = HTTP_OK;
				} catch (IllegalArgumentException notBase64) {
					responseCode = HTTP_BAD_REQUEST;
				}
			}
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			fields.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
					pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	private static byte[] xml(List<Map<String, String>> items) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
		for (Map<String, String> item : items) {
			xml.append("<item>");
			item.forEach((name, value) -> xml.append('<').append(name).append('>')
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(name).append('>'));
			xml.append("</item>\n");
		}
		return xml.append("</items>\n").toString().getBytes(StandardCharsets.UTF_8);
	}
}
