/*
 * Stand-in for the store's server (stubs/): the real server can't be had, so this small HTTP server
 * answers the app's requests on 127.0.0.1 from the sample data in stubs/server/data (one
 * tab-separated file per table, header line = the app's local column names), keeps the orders it
 * receives in memory and computes the statistics from them. Start: StoreServer <port>.
 * Data dir: system property storeserver.data (default stubs/server/data under the working dir);
 * uploaded photos go to storeserver.uploads (default a new temp dir).
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreServer {
	private static final String ERR_LOGIN = "{\"result\":{\"error\":\"2\"}}";

	/** An order as received by device/order/add. */
	private record Order(long id, String login, JSONObject head, JSONArray lines) {}

	private final HttpServer mHttp;
	private final Path mData;
	private final Path mUploads;
	private final List<Order> mOrders = new ArrayList<>();
	private long mLastOrderId = 0;

	public static void main(String[] args) throws Exception {
		StoreServer s = start(Integer.parseInt(args[0]));
		System.out.println("StoreServer listening on http://127.0.0.1:" + s.port() + "/ data "
				+ s.mData.toAbsolutePath() + " uploads " + s.mUploads);
	}

	public static StoreServer start(int port) throws IOException {
		return new StoreServer(port);
	}

	private StoreServer(int port) throws IOException {
		mData = Paths.get(System.getProperty("storeserver.data", "stubs/server/data"));
		String up = System.getProperty("storeserver.uploads");
		mUploads = up != null ? Files.createDirectories(Paths.get(up)) : Files.createTempDirectory("storeserver-uploads");
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHttp.createContext("/", this::handle);
		mHttp.start();
	}

	public int port() {
		return mHttp.getAddress().getPort();
	}

	public void stop() {
		mHttp.stop(1);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			if (ex.getRequestMethod().equals("GET") && path.matches("images/[\\w.-]+")) {
				Path f = mData.resolve(path);
				if (Files.isRegularFile(f)) send(ex, 200, "image/png", Files.readAllBytes(f));
				else send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			if (!ex.getRequestMethod().equals("POST")) {
				send(ex, 405, "text/plain", "POST only".getBytes());
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("device/interview/image/add") || path.equals("device/report/image/add")) {
				String answer = upload(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
				send(ex, 200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<String[]> form = parseForm(new String(body, StandardCharsets.ISO_8859_1));
			Map<String, String> p = new LinkedHashMap<>();
			for (String[] kv : form) p.putIfAbsent(kv[0], kv[1]);
			Map<String, String> acct = account(form);
			String table = path.startsWith("device/") ? path.substring(7) : "";
			if (tables().contains(table)) {
				reply(ex, "text/xml; charset=utf-8", acct == null ? "<response><error>2</error></response>" : xml(table, acct));
				return;
			}
			String json;
			if (!List.of("update", "self", "settings", "gcm/get", "route", "stats/orders", "order/add",
					"goods_summary", "orders_summary", "avg_summary").contains(table)) {
				send(ex, 404, "text/plain", "unknown path".getBytes());
				return;
			}
			if (acct == null) json = ERR_LOGIN;
			else json = switch (table) {
				case "update" -> updateList();
				case "self" -> self(acct);
				case "settings" -> new JSONObject().put("list", list(rows("settings"), null, "key", "staff_id", "value")).toString();
				case "gcm/get" -> new JSONObject().put("list", list(rows("notifications"), acct, "id", "type", "message", "stamp")).toString();
				case "route" -> route(acct, p.get("date"));
				case "order/add" -> addOrder(acct, p);
				case "stats/orders" -> statsOrders(acct);
				default -> summary(table, acct, p);
			};
			reply(ex, "application/json; charset=utf-8", json);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---- data ----

	/** Rows of data/<name>.txt: tab-separated, first line = column names. */
	private List<Map<String, String>> rows(String name) throws IOException {
		List<String> lines = Files.readAllLines(mData.resolve(name + ".txt"), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t", -1);
		List<Map<String, String>> res = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) continue;
			String[] v = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < head.length; i++) row.put(head[i], i < v.length ? v[i] : "");
			res.add(row);
		}
		return res;
	}

	private Map<String, String> find(String name, String column, String value) throws IOException {
		for (Map<String, String> r : rows(name)) if (r.get(column).equals(value)) return r;
		return null;
	}

	private String nameOf(String table, String column, String id) throws IOException {
		Map<String, String> r = find(table, column, id);
		return r == null ? "" : r.get("name");
	}

	/** The tables served by device/<table>/: every name of the update list but settings. */
	private List<String> tables() throws IOException {
		List<String> res = new ArrayList<>();
		for (Map<String, String> r : rows("update")) if (!r.get("name").equals("settings")) res.add(r.get("name"));
		return res;
	}

	/** A row with a login column belongs to that account only (empty = everybody). */
	private static boolean mine(Map<String, String> row, Map<String, String> acct) {
		String login = row.get("login");
		return acct == null || login == null || login.isEmpty() || login.equals(acct.get("login"));
	}

	private static JSONArray list(List<Map<String, String>> rows, Map<String, String> acct, String... keys) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows) {
			if (!mine(r, acct)) continue;
			JSONObject o = new JSONObject();
			for (String k : keys) o.put(k, k.equals("stamp") ? (Object) Long.parseLong(r.get(k)) : r.get(k));
			a.put(o);
		}
		return a;
	}

	// ---- requests ----

	/** Form fields in the order posted. */
	private static List<String[]> parseForm(String body) {
		List<String[]> res = new ArrayList<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			res.add(new String[] { URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8) });
		}
		return res;
	}

	/** The account whose password makes sign = md5(all values posted before sign + password), or null. */
	private Map<String, String> account(List<String[]> form) throws Exception {
		StringBuilder values = new StringBuilder();
		String login = null, sign = null;
		for (String[] kv : form) {
			if (kv[0].equals("sign")) {
				sign = kv[1];
				break;
			}
			if (kv[0].equals("login") && login == null) login = kv[1];
			values.append(kv[1]);
		}
		Map<String, String> acct = login == null ? null : find("accounts", "login", login);
		if (acct == null || sign == null) return null;
		return md5(values + acct.get("password")).equals(sign) ? acct : null;
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private String xml(String table, Map<String, String> acct) throws IOException {
		String base = "http://127.0.0.1:" + port() + "/";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
		for (Map<String, String> r : rows(table)) {
			// a customer gets only its own outlets, contracts, credits and customer row
			String customer = r.get("customer_id");
			if (customer != null && !customer.isEmpty() && !customer.equals(acct.get("customer_id"))) continue;
			sb.append("<list>");
			for (Map.Entry<String, String> c : r.entrySet()) {
				String v = c.getValue();
				if ((c.getKey().equals("image_link") || c.getKey().equals("link")) && !v.isEmpty()) v = base + v;
				v = v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append('<').append(c.getKey()).append('>').append(v).append("</").append(c.getKey()).append('>');
			}
			sb.append("</list>");
		}
		return sb.append("</response>").toString();
	}

	private String updateList() throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows("update"))
			a.put(new JSONObject().put("name", r.get("name")).put("update_time", Long.parseLong(r.get("update_time"))));
		return new JSONObject().put("list", a).toString();
	}

	private String self(Map<String, String> acct) throws Exception {
		JSONObject outlet = new JSONObject().put("outlet_id", acct.get("outlet_id"))
				.put("name", nameOf("outlet", "outlet_id", acct.get("outlet_id"))).put("customer_id", acct.get("customer_id"));
		return new JSONObject().put("outlet", outlet).put("organization_id", acct.get("organization_id"))
				.put("contract_id", acct.get("contract_id")).put("price_type_id", acct.get("price_type_id"))
				.put("provider", new JSONObject().put("name", acct.get("provider_name"))).toString();
	}

	/** Route points of the asked date (default today): rows whose days hold the date's weekday (1 = Monday). */
	private String route(Map<String, String> acct, String date) throws Exception {
		LocalDate day = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
		JSONArray a = new JSONArray();
		for (Map<String, String> r : rows("routes"))
			if (mine(r, acct) && r.get("days").contains("" + day.getDayOfWeek().getValue()))
				a.put(new JSONObject().put("id", r.get("id")).put("outlet_id", r.get("outlet_id")).put("date", day.toString()));
		return new JSONObject().put("date", day.toString()).put("list", a).toString();
	}

	private synchronized String addOrder(Map<String, String> acct, Map<String, String> p) throws Exception {
		JSONObject head;
		JSONArray lines;
		try {
			head = new JSONObject(p.get("order"));
			lines = new JSONArray(p.get("goods"));
		} catch (Exception e) {
			return "{\"result\":{\"error\":\"1\"}}";
		}
		Order o = new Order(++mLastOrderId, acct.get("login"), head, lines);
		mOrders.add(o);
		String androidId = p.getOrDefault("order_android_id", head.optString("_id"));
		return new JSONObject().put("result", new JSONObject().put("error", 0).put("order_id", o.id())
				.put("order_android_id", androidId)).toString();
	}

	private synchronized List<Order> orders(Map<String, String> acct) {
		List<Order> res = new ArrayList<>();
		for (Order o : mOrders) if (o.login().equals(acct.get("login"))) res.add(o);
		return res;
	}

	private static LocalDate day(String ms) {
		try {
			return Instant.ofEpochMilli(Long.parseLong(ms)).atZone(ZoneId.systemDefault()).toLocalDate();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String count(double d) {
		return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** The account's orders; one counts as processed (orders_id set) once its delivery day has come. */
	private String statsOrders(Map<String, String> acct) throws Exception {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		JSONArray a = new JSONArray();
		for (Order o : orders(acct)) {
			JSONObject h = o.head();
			LocalDate delivery = day(h.optString("delivery_date"));
			JSONObject r = new JSONObject().put("id", "" + o.id())
					.put("orders_id", delivery != null && !delivery.isAfter(LocalDate.now()) ? "ЗК-" + o.id() : "")
					.put("delivery_date", delivery == null ? "" : delivery.toString())
					.put("create_date_time", fmt.format(new Date((long) num(h.optString("datetime")))));
			for (String k : new String[] { "contract", "organization", "outlet", "price_type", "customer" })
				r.put(k + "_id", h.optString(k + "_id")).put(k + "_name", nameOf(k, k + "_id", h.optString(k + "_id")));
			for (String k : new String[] { "sum", "total_sum", "discount", "discount_id", "comment" })
				r.put(k, h.optString(k));
			a.put(r);
		}
		return new JSONObject().put("list", a).toString();
	}

	/** goods_summary, orders_summary, avg_summary over the account's orders of the asked days and outlet. */
	private String summary(String kind, Map<String, String> acct, Map<String, String> p) throws Exception {
		String begin = p.getOrDefault("begin_date", ""), end = p.getOrDefault("end_date", "");
		boolean allOutlets = "1".equals(p.get("all_outlets"));
		double sum = 0, total = 0, positions = 0, counts = 0;
		int n = 0;
		Map<String, double[]> goods = new LinkedHashMap<>();
		for (Order o : orders(acct)) {
			JSONObject h = o.head();
			LocalDate d = day(h.optString("datetime"));
			if (d == null || (!begin.isEmpty() && d.toString().compareTo(begin) < 0)
					|| (!end.isEmpty() && d.toString().compareTo(end) > 0)) continue;
			if (!allOutlets && !h.optString("outlet_id").equals(p.getOrDefault("outlet_id", ""))) continue;
			n++;
			sum += num(h.optString("sum"));
			total += num(h.optString("total_sum"));
			for (int i = 0; i < o.lines().length(); i++) {
				JSONObject l = o.lines().getJSONObject(i);
				positions++;
				counts += num(l.optString("count"));
				goods.computeIfAbsent(l.optString("goods_name") + "\t" + l.optString("scale_name"), k -> new double[1])[0]
						+= num(l.optString("count"));
			}
		}
		JSONObject staff = new JSONObject();
		if (kind.equals("goods_summary")) {
			JSONArray a = new JSONArray();
			for (Map.Entry<String, double[]> g : goods.entrySet()) {
				String[] k = g.getKey().split("\t", -1);
				a.put(new JSONObject().put("name", k[0]).put("scale", k[1]).put("goods_count", count(g.getValue()[0]))
						.put("return_count", "0"));
			}
			staff.put("goods", a);
		} else if (kind.equals("orders_summary")) {
			staff.put("orders_sum", money(sum)).put("orders_total_sum", money(total))
					.put("payment_sum", money(0)).put("return_sum", money(0));
		} else {
			int d = Math.max(n, 1);
			staff.put("orders_sum_avg", money(sum / d)).put("orders_total_sum_avg", money(total / d))
					.put("position_count_avg", count(positions / d)).put("goods_count_avg", count(counts / d));
		}
		return new JSONObject().put("staff", new JSONArray().put(staff)).toString();
	}

	/** Multipart photo upload as UploadService sends it, signed as the other requests are. */
	private String upload(String path, String contentType, byte[] body) throws Exception {
		String boundary = contentType == null ? null : contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		if (boundary == null || boundary.equals(contentType)) return "error: not multipart";
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, String> text = new LinkedHashMap<>();
		byte[] file = null;
		for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) continue;
			String headers = part.substring(0, sep);
			String name = headers.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
			String value = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (name.equals("file")) file = value.getBytes(StandardCharsets.ISO_8859_1);
			else text.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		List<String[]> fields = new ArrayList<>();
		for (Map.Entry<String, String> e : text.entrySet()) fields.add(new String[] { e.getKey(), e.getValue() });
		if (account(fields) == null) return "error: 2";
		if (file == null) return "error: no file";
		String kind = path.contains("interview") ? "interview" : "report";
		String doc = text.getOrDefault(kind.equals("interview") ? "document_android_id" : "report_android_id", "");
		String name = (kind + "-" + text.get("login") + "-" + doc + "-" + text.getOrDefault("image_id", "") + ".jpg")
				.replaceAll("[^\\w.-]", "_");
		Files.write(mUploads.resolve(name), file);
		return "ok";
	}

	// ---- answers ----

	private static void reply(HttpExchange ex, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (enc != null && enc.contains("gzip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(b);
			}
			b = bos.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(ex, 200, type, b);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
