// Stand-in for the sample portal's REST API (search, thumbnails, item data),
// serving a folder of items, for local runs and tests.
package stubs.portal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Serves the items of a folder through the portal's search, info and data endpoints. */
public class PortalServer {

	static final String ITEMS = "/sharing/rest/content/items/";
	static final List<String> INTEGERS = Arrays.asList("created", "modified", "numRatings", "numComments", "numViews");
	static final List<String> LISTS = Arrays.asList("tags", "groups");

	/** Starts a server for the given items folder on localhost (port 0 = any free port). */
	public static HttpServer start(File itemsDir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(itemsDir, exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Arguments: [itemsDir] [port], defaulting to "items" and 8080. */
	public static void main(String[] args) throws IOException {
		File dir = new File(args.length > 0 ? args[0] : "items");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(dir, port);
		System.out.println("Portal stand-in serving " + dir.getAbsolutePath() + " at http://localhost:"
				+ server.getAddress().getPort() + "/sharing/rest");
	}

	/** Dispatches a request to the search, info or data endpoint; anything else is 404. */
	static void handle(File itemsDir, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath(), id = "", sub = "";
		if (path.startsWith(ITEMS) && path.indexOf('/', ITEMS.length()) > 0) {
			id = path.substring(ITEMS.length(), path.indexOf('/', ITEMS.length()));
			sub = path.substring(ITEMS.length() + id.length() + 1);
		}
		File item = new File(itemsDir, id);
		File file = new File(item, sub.startsWith("info/") ? sub.substring(5) : "data").getCanonicalFile();
		boolean get = "GET".equals(exchange.getRequestMethod());
		boolean known = get && id.matches("[\\w-]+") && new File(item, "item.properties").isFile();
		// Only GET requests are answered, and other methods fall through to 404, whereas the
		// portal's REST API also accepts search by POST.
		if (get && path.equals("/sharing/rest/search")) {
			search(itemsDir, exchange);
		} else if (known && sub.equals("data") && file.isDirectory()) {
			// The item's data folder is zipped anew on each request, whereas the portal returns
			// the item's data file as it was uploaded.
			send(exchange, 200, "application/zip", zip(file.toPath()));
		} else if (known && sub.startsWith("info/") && file.isFile() && file.toPath().startsWith(item.getCanonicalFile().toPath())) {
			send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/** Answers a search request with one page of the matching items. */
	static void search(File itemsDir, HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		String q = params.getOrDefault("q", "");
		List<Properties> hits;
		int start, num;
		try {
			start = Integer.parseInt(params.getOrDefault("start", "1"));
			num = Integer.parseInt(params.getOrDefault("num", "10"));
			hits = loadItems(itemsDir).stream().filter(new QueryParser(q).parse()).collect(Collectors.toList());
		} catch (IllegalArgumentException e) {
			send(exchange, 400, "application/json; charset=utf-8",
					"{\"error\":{\"code\":400,\"message\":" + quote(e.getMessage()) + "}}");
			return;
		}
		String field = params.get("sortField");
		if (field != null && !field.isEmpty()) {
			Comparator<Properties> order = INTEGERS.contains(field) || field.equals("avgRating")
					? Comparator.comparingDouble(p -> Double.parseDouble(p.getProperty(field, "0").trim()))
					: Comparator.comparing(p -> p.getProperty(field, ""), String.CASE_INSENSITIVE_ORDER);
			hits.sort("desc".equalsIgnoreCase(params.get("sortOrder")) ? order.reversed() : order);
		}
		int from = Math.min(Math.max(start, 1) - 1, hits.size()), to = Math.min(hits.size(), from + Math.max(num, 0));
		// The reply is always JSON and the f parameter is ignored, whereas the portal's REST API
		// answers in HTML unless f asks for json or pjson.
		StringBuilder json = new StringBuilder("{\"query\":").append(quote(q)).append(",\"total\":").append(hits.size())
				.append(",\"start\":").append(start).append(",\"num\":").append(num)
				.append(",\"nextStart\":").append(to < hits.size() ? to + 1 : -1).append(",\"results\":[");
		for (int i = from; i < to; i++) {
			json.append(i > from ? "," : "").append(toJson(hits.get(i)));
		}
		send(exchange, 200, "application/json; charset=utf-8", json.append("]}").toString());
	}

	/** Reads every item folder, in id order; the id is stored under the key "id". */
	static List<Properties> loadItems(File itemsDir) throws IOException {
		List<Properties> items = new ArrayList<>();
		File[] dirs = itemsDir.listFiles(f -> new File(f, "item.properties").isFile());
		dirs = dirs == null ? new File[0] : dirs;
		Arrays.sort(dirs);
		for (File dir : dirs) {
			Properties p = new Properties();
			try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, "item.properties").toPath()),
					StandardCharsets.UTF_8)) {
				p.load(in);
			}
			p.setProperty("id", dir.getName());
			items.add(p);
		}
		return items;
	}

	/** Writes an item as JSON: numbers for the counts, dates and rating, arrays for tags and groups. */
	static String toJson(Properties item) {
		StringBuilder json = new StringBuilder("{\"id\":").append(quote(item.getProperty("id")));
		for (String key : new TreeSet<>(item.stringPropertyNames())) {
			String value = item.getProperty(key).trim();
			if (key.equals("id")) {
				continue;
			}
			json.append(',').append(quote(key)).append(':');
			if (INTEGERS.contains(key)) {
				json.append(Long.parseLong(value));
			} else if (key.equals("avgRating")) {
				json.append(Double.parseDouble(value));
			} else if (LISTS.contains(key)) {
				json.append('[').append(split(value).stream().map(PortalServer::quote).collect(Collectors.joining(","))).append(']');
			} else {
				json.append(quote(value));
			}
		}
		return json.append('}').toString();
	}

	static List<String> split(String list) {
		return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(c == '\n' ? "\\n" : c == '\r' ? "\\r" : c == '\t' ? "\\t" : String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	static String decode(String s) throws IOException {
		return URLDecoder.decode(s, "UTF-8");
	}

	static String contentType(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	/** Zips the content of a folder, each directory entry before the entries inside it. */
	static byte[] zip(Path root) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> paths = Files.walk(root)) {
			for (Path path : (Iterable<Path>) paths.skip(1).sorted()::iterator) {
				String name = root.relativize(path).toString().replace(File.separatorChar, '/');
				boolean dir = Files.isDirectory(path);
				zip.putNextEntry(new ZipEntry(dir ? name + "/" : name));
				if (!dir) {
					Files.copy(path, zip);
				}
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Parses a query into a predicate on items: OR := AND+ (joined by "OR" or by nothing),
	 * AND := unit ("AND" unit)*, unit := ("(" OR ")" | [field:]term) ["^" number].
	 */
	static class QueryParser {
		final List<String> tokens = new ArrayList<>();
		int pos;

		QueryParser(String query) {
			// Quotes have no meaning here, so a quoted phrase splits into separate words that keep
			// their quote marks, whereas the portal's search matches a quoted phrase as a whole.
			Matcher m = Pattern.compile("[()]|\\^[^\\s()^]*|[^\\s()^]+").matcher(query);
			while (m.find()) {
				tokens.add(m.group());
			}
		}

		Predicate<Properties> parse() {
			Predicate<Properties> result = or();
			if (pos < tokens.size()) {
				throw new IllegalArgumentException("Unexpected '" + tokens.get(pos) + "' in query");
			}
			return result;
		}

		Predicate<Properties> or() {
			Predicate<Properties> result = and();
			while (pos < tokens.size() && !tokens.get(pos).equals(")")) {
				if (tokens.get(pos).equals("OR")) {
					pos++;
				}
				result = result.or(and());
			}
			return result;
		}

		Predicate<Properties> and() {
			Predicate<Properties> result = unit();
			while (pos < tokens.size() && tokens.get(pos).equals("AND")) {
				pos++;
				result = result.and(unit());
			}
			return result;
		}

		Predicate<Properties> unit() {
			if (pos >= tokens.size()) {
				throw new IllegalArgumentException("Unexpected end of query");
			}
			String token = tokens.get(pos++);
			Predicate<Properties> result;
			if (token.equals("(")) {
				result = or();
				if (pos >= tokens.size() || !tokens.get(pos++).equals(")")) {
					throw new IllegalArgumentException("Missing ')' in query");
				}
			} else if (token.equals(")") || token.startsWith("^") || token.equals("AND") || token.equals("OR")) {
				throw new IllegalArgumentException("Unexpected '" + token + "' in query");
			} else {
				result = term(token);
			}
			if (pos < tokens.size() && tokens.get(pos).startsWith("^") && !tokens.get(pos++).matches("\\^\\d+(\\.\\d+)?")) {
				throw new IllegalArgumentException("Bad boost '" + tokens.get(pos - 1) + "' in query"); // a boost only weights
			}
			return result;
		}

		static Predicate<Properties> term(String token) {
			int colon = token.indexOf(':');
			String field = colon < 0 ? "" : token.substring(0, colon).toLowerCase();
			String value = token.substring(colon + 1).toLowerCase();
			if (value.isEmpty()) {
				throw new IllegalArgumentException("Missing search term in '" + token + "'");
			}
			Predicate<Properties> inTags = p -> has(p, "tags", value);
			switch (field) {
			case "": return inTags.or(p -> contains(p, "title", value) || contains(p, "snippet", value) || contains(p, "description", value));
			case "tags": return inTags;
			case "group": return p -> has(p, "groups", value);
			case "owner": return p -> p.getProperty("owner", "").trim().equalsIgnoreCase(value);
			case "title": case "description": return p -> contains(p, field, value);
			// Only the fields above are recognised, so a term such as type:, which the portal's
			// search accepts, ends in an error here.
			default: throw new IllegalArgumentException("Unknown field '" + field + "'");
			}
		}

		static boolean has(Properties item, String key, String value) {
			return split(item.getProperty(key, "")).stream().anyMatch(value::equalsIgnoreCase);
		}

		static boolean contains(Properties item, String key, String value) {
			return item.getProperty(key, "").toLowerCase().contains(value);
		}
	}
}
