/*
 * Each request is decoded into one string map: JSON for elm/ paths, otherwise the query string
 * merged with the form body. Body values win on duplicate keys, and the body is decoded in the
 * charset its Content-Type declares. The map is stored as that path's last form and dispatched by
 * route inside the instance lock, so request handling never interleaves with the synchronized test
 * accessors. Handlers read and change the in-memory Rec maps that start loaded from the data file.
 * A route result of null becomes a plain-text 404, and a RuntimeException becomes a success-0
 * reply.
 */
package backend;

// Stand-in for the services the driver app talks to and that are not in the repository:
//  - the taxi backend (every php endpoint the app posts to, plus driverregister.php),
//  - the SMS gateway (smsgateway.php, query string in, plain-text code out),
//  - the ELM trip-report service (elm/hascustomer and elm/tripreport, JSON in, {"resultCode":N} out).
// JDK only (com.sun.net.httpserver). State lives in memory, seeded at start from a plain data file.
// Run:   java stubs/server/backend/BackendStub.java [port] [datafile]
//        (defaults 8088 and stubs/server/backend-data.txt; listens on 127.0.0.1)
// Tests: BackendStub s = BackendStub.start(0, path); ... s.port() ... s.stop();
//
// Booking states (bstatus): 0 open (unassigned, or pre-assigned to a driver who has not set off yet),
// 1 accepted, 3 on the way, 4 arrived, 5 ride started, 2 completed (closed by end ride), 6 cancelled.
// Status post replies (success of driverstatus.php): 222 blocked, 9 version too old, 6 / 7 once after the
// driver's booking was cancelled / changed elsewhere (setBookingStatus), else 1.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {

	static final String OPEN = "0", ACCEPTED = "1", DONE = "2", ONWAY = "3", ARRIVED = "4", STARTED = "5",
			CANCELLED = "6";
	static final List<String> ACTIVE = Arrays.asList(ACCEPTED, ONWAY, ARRIVED, STARTED);
	static final String AIRPORT = "King Khalid International Airport";

	/** One record of the data file (driver, customer, booking, fare): named string fields. */
	static class Rec {
		final Map<String, String> f = new LinkedHashMap<>();

		String get(String k) {
			String v = f.get(k);
			return v == null ? "" : v;
		}

		void put(String k, String v) {
			f.put(k, v == null ? "" : v);
		}
	}

	final Map<String, Rec> drivers = new LinkedHashMap<>();
	final Map<String, Rec> customers = new LinkedHashMap<>();
	final Map<String, Rec> bookings = new LinkedHashMap<>();
	final Map<String, Rec> fares = new LinkedHashMap<>();
	final Map<String, Set<String>> declined = new HashMap<>();   // ref -> drivers who declined it
	final Map<String, String> pending = new HashMap<>();         // driver -> "6"/"7" for his next status post
	final Map<String, List<String>> smsByNumber = new HashMap<>();
	final Map<String, Map<String, String>> lastForms = new HashMap<>();
	int minVersion = 1;
	double commission = 15;    // company share of a fare, in percent

	HttpServer server;
	ExecutorService pool;

	// ---------------------------------------------------------------- start / stop / test accessors

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/backend-data.txt");
		BackendStub s = start(port, data);
		System.out.println("BackendStub listening on http://127.0.0.1:" + s.port() + "/ (data " + data + ")");
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = a free port), seeded from dataFile (null = default file). */
	public static BackendStub start(int port, Path dataFile) throws IOException {
		BackendStub s = new BackendStub();
		s.load(dataFile != null ? dataFile : Paths.get("stubs/server/backend-data.txt"));
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Decoded SMS texts the gateway got for a number ("0551234567" and "551234567" are the same). */
	public synchronized List<String> sms(String number) {
		List<String> l = smsByNumber.get(gatewayNumber(number));
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	public synchronized String bookingStatus(String ref) {
		Rec b = bookings.get(ref);
		return b == null ? null : b.get("bstatus");
	}

	/** The driver the booking is assigned to ("" when none). */
	public synchronized String bookingDriver(String ref) {
		Rec b = bookings.get(ref);
		return b == null ? null : b.get("driver");
	}

	/** Last driverstatus posted by the driver (0 offline, 1 online, 2 busy), null if none yet. */
	public synchronized String driverStatus(String driverId) {
		Rec d = drivers.get(driverId);
		return d == null || !d.f.containsKey("status") ? null : d.get("status");
	}

	/** Last form (or ELM JSON, or gateway query) posted to a path such as "driverstatus.php". */
	public synchronized Map<String, String> lastForm(String path) {
		Map<String, String> m = lastForms.get(path);
		return m == null ? null : new LinkedHashMap<>(m);
	}

	/** A change made elsewhere (customer, dispatcher): the driver's next status post answers 6 or 7. */
	public synchronized void setBookingStatus(String ref, String status) {
		Rec b = bookings.get(ref);
		if (b == null)
			throw new IllegalArgumentException("no booking " + ref);
		b.put("bstatus", status);
		if (CANCELLED.equals(status))
			b.put("cancelledby", "customer");
		if (!b.get("driver").isEmpty())
			pending.put(b.get("driver"), CANCELLED.equals(status) ? "6" : "7");
	}

	public synchronized void setBlocked(String driverId, boolean blocked) {
		drivers.get(driverId).put("blocked", blocked ? "1" : "0");
	}

	public synchronized void setMinVersion(int v) {
		minVersion = v;
	}

	// ---------------------------------------------------------------- data file

	void load(Path p) throws IOException {
		for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			int sp = line.indexOf(' ');
			String kind = line.substring(0, sp);
			Rec r = new Rec();
			for (String part : line.substring(sp + 1).split("\\|")) {
				int eq = part.indexOf('=');
				if (eq > 0)
					r.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
			switch (kind) {
				case "driver": drivers.put(r.get("id"), r); break;
				case "customer": customers.put(r.get("id"), r); break;
				case "booking": bookings.put(r.get("ref"), r); break;
				case "fare": fares.put(r.get("cartype").toLowerCase(Locale.ROOT), r); break;
				case "settings":
					minVersion = Integer.parseInt(r.get("minversion"));
					commission = Double.parseDouble(r.get("commission"));
					break;
				default: throw new IOException("unknown record kind: " + line);
			}
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] raw = ex.getRequestBody().readAllBytes();
		Map<String, String> form = new LinkedHashMap<>();
		String reply;
		try {
			if (path.startsWith("elm/")) {
				form = parseJson(new String(raw, StandardCharsets.UTF_8));
			} else {
				form.putAll(parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
				form.putAll(parseForm(new String(raw, StandardCharsets.ISO_8859_1),
						charsetOf(ex.getRequestHeaders().getFirst("Content-Type"))));
			}
			synchronized (this) {
				lastForms.put(path, form == null ? new LinkedHashMap<>() : form);
				reply = route(path, form);
			}
		} catch (RuntimeException e) {
			reply = fail("Server error: " + e);
		}
		Map<String, String> shown = form == null ? null : new LinkedHashMap<>(form);
		if (shown != null && shown.containsKey("password"))
			shown.put("password", "***");
		System.out.println("[backend] " + path + " " + shown + " -> " + (reply == null ? "404" : reply));
		byte[] out = (reply == null ? "no such path" : reply).getBytes(StandardCharsets.UTF_8);
		boolean plain = reply == null || path.equals("smsgateway.php");
		ex.getResponseHeaders().set("Content-Type", plain ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Charset charsetOf(String contentType) {
		if (contentType != null) {
			int i = contentType.toLowerCase(Locale.ROOT).indexOf("charset=");
			if (i >= 0) {
				try {
					return Charset.forName(contentType.substring(i + 8).split(";")[0].trim());
				} catch (RuntimeException e) {
					// unknown charset: fall through
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** a=1&b=x%20y into a map; a name without "=" (a null value on the app side) maps to "". */
	static Map<String, String> parseForm(String s, Charset cs) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
		}
		return m;
	}

	static final Pattern PAIR = Pattern.compile(
			"\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]*))\\s*(?:,|$)");

	/** A flat JSON object whose values are strings (numbers, true, null are kept as their text); null if not one. */
	static Map<String, String> parseJson(String s) {
		s = s.trim();
		if (!s.startsWith("{") || !s.endsWith("}"))
			return null;
		String in = s.substring(1, s.length() - 1).trim();
		Map<String, String> m = new LinkedHashMap<>();
		Matcher mt = PAIR.matcher(in);
		try {
			for (int at = 0; at < in.length(); at = mt.end()) {
				if (!mt.find(at) || mt.start() != at || mt.end() == at)
					return null;
				m.put(unescape(mt.group(1)), mt.group(2) != null ? unescape(mt.group(2)) : mt.group(3));
			}
		} catch (RuntimeException e) {
			return null;
		}
		return m;
	}

	static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				sb.append(c);
			} else if ((c = s.charAt(++i)) == 'u') {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
			}
		}
		return sb.toString();
	}

	/** JSON text of a Map, List, Number or (any other value as) string; non-ASCII is written as \\uXXXX. */
	static String js(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(js(String.valueOf(e.getKey()))).append(':').append(js(e.getValue()));
			return sb.append('}').toString();
		}
		if (o instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) o)
				sb.append(sb.length() > 1 ? "," : "").append(js(e));
			return sb.append(']').toString();
		}
		if (o instanceof Number)
			return o.toString();
		sb.append('"');
		for (char c : (o == null ? "" : o.toString()).toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	/** An ordered map from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String fail(String message) {
		return js(obj("success", 0, "message", message));
	}

	static String reply(int success, String message) {
		return js(obj("success", success, "message", message));
	}

	static String ok(List<?> product) {
		return js(obj("success", 1, "product", product));
	}

	// ---------------------------------------------------------------- routing

	String route(String p, Map<String, String> f) {
		if (f == null)    // an ELM post whose body is not a flat JSON object
			return js(obj("resultCode", 102, "resultMsg", "Body is not a JSON object"));
		switch (p) {
			case "driverlogin.php": return login(f, false);
			case "driverdetails.php": return login(f, true);
			case "driverregister.php": return register(f);
			case "driverstatus.php": return status(f);
			case "currenttrip.php": return currentTrip(f);
			case "checknotification.php": return checkNotification(f);
			case "displaynotification.php": return display(f);
			case "customerdata.php": return customerData(f);
			case "bookingstatus.php": return bookingStatusReply(f);
			case "acceptbooking.php": return accept(f);
			case "smsdetails.php": return smsDetails(f);
			case "declinebooking.php": return decline(f);
			case "ontheway.php": return move(f, ONWAY, "Driver is on the way", OPEN, ACCEPTED, ONWAY);
			case "arrived.php": return move(f, ARRIVED, "Driver arrived at pickup", ACCEPTED, ONWAY, ARRIVED);
			case "driveronspot@1-7-15.php": return move(f, ARRIVED, "Driver on spot", ACCEPTED, ONWAY, ARRIVED);
			case "startride.php": return startRide(f);
			case "ridestatus.php": return rideStatus(f);
			case "hascustomer.php": return hasCustomer(f);
			case "tripdetails.php": return tripDetails(f);
			case "normalfare.php": return normalFare(f);
			case "endride.php": return endRide(f);
			case "cancelbooking.php": return cancelByDriver(f);
			case "cancelride.php": return cancelRide(f);
			case "checkbstatus.php": return checkBstatus(f);
			case "upcominglist.php": return upcoming(f);
			case "emergencyride.php": return emergency(f);
			case "ridehistory.php": return history(f);
			case "encodesms.php": return encodeSms(f);
			case "smsgateway.php": return gateway(f);
			case "elmstatus.php": return elmStatus(f);
			case "elm/hascustomer": return elm(f, false);
			case "elm/tripreport": return elm(f, true);
			default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers on state

	static String val(Map<String, String> f, String k) {
		String v = f.get(k);
		return v == null ? "" : v.trim();
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static Double num(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A coordinate as the app parses it: an empty one is "0". */
	static String coord(Rec b, String k) {
		return b.get(k).isEmpty() ? "0" : b.get(k);
	}

	/** Minutes part of an "MM:SS" label (or a plain number of minutes); 0 when empty or unreadable. */
	static int minutesOf(String label) {
		Double d = num(label.split(":")[0]);
		return d == null ? 0 : d.intValue();
	}

	static String gatewayNumber(String n) {
		return n != null && n.startsWith("0") ? n.substring(1) : n;
	}

	Rec customer(Rec b) {
		Rec c = customers.get(b.get("customer"));
		return c == null ? new Rec() : c;
	}

	Rec activeBooking(String driverId) {
		for (Rec b : bookings.values())
			if (b.get("driver").equals(driverId) && ACTIVE.contains(b.get("bstatus")))
				return b;
		return null;
	}

	/** Straight-line km between pickup and drop, 2 decimals ("0" without a drop). */
	static String distance(Rec b) {
		Double a = num(b.get("picklat")), o = num(b.get("picklng")), c = num(b.get("droplat")), d = num(b.get("droplng"));
		if (a == null || o == null || c == null || d == null)
			return "0";
		double r = Math.toRadians(c - a) / 2, s = Math.toRadians(d - o) / 2;
		double h = Math.sin(r) * Math.sin(r) + Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.sin(s) * Math.sin(s);
		return money(2 * 6371 * Math.asin(Math.sqrt(h)));
	}

	/** Estimated ride time at a city average of 30 km/h. */
	static String duration(Rec b) {
		return Math.round(Double.parseDouble(distance(b)) * 2) + " mins";
	}

	/** {total, company share, driver share} by the fare table, or null for an unknown car type. */
	double[] fare(String carType, double km, int waitMin, boolean airport) {
		Rec t = fares.get(carType == null ? "" : carType.toLowerCase(Locale.ROOT));
		if (t == null)
			return null;
		double start = Double.parseDouble(t.get(airport ? "airport" : "base"));
		double extraKm = Math.max(0, km - Double.parseDouble(t.get("kmincluded")));
		double total = start + extraKm * Double.parseDouble(t.get("perkm")) + waitMin * Double.parseDouble(t.get("perwaitmin"));
		total = Math.round(total * 100) / 100.0;
		double company = Math.round(total * commission) / 100.0;
		return new double[] { total, company, Math.round((total - company) * 100) / 100.0 };
	}

	/** The running fare from the live figures of a started ride (E1/E2 send cur_fare2 empty). */
	String curFare(Rec b) {
		if (!b.get("curfare").isEmpty())
			return b.get("curfare");
		Double km = num(b.get("curdist"));
		double[] fr = fare(b.get("cartype"), km == null ? 0 : km, minutesOf(b.get("curwait")), b.get("pick").contains(AIRPORT));
		return fr == null ? "" : money(fr[0]);
	}

	static String orderId(Rec b) {
		return "ORD" + b.get("bookingid");
	}

	// ---------------------------------------------------------------- A: sign-in, profile, registration

	String login(Map<String, String> f, boolean details) {
		String user = val(f, "username"), pw = val(f, "password");
		if (user.isEmpty() || pw.isEmpty())
			return fail("Please enter username and password");
		for (Rec d : drivers.values()) {
			if (!d.get("username").equalsIgnoreCase(user))
				continue;
			if (!d.get("password").equals(pw))
				break;
			Map<String, Object> p = obj("drivername", d.get("name"), "driverid", d.get("id"), "vehicleno", d.get("vehicleno"),
					"cartype", d.get("cartype"), "url", d.get("url"));
			if (details) {
				p.put("deviceid", d.get("deviceid"));
				p.put("phonenum", d.get("mobile"));
				p.put("captainnum", d.get("captainnum"));
			} else {
				String letters = d.get("vehicleno").replaceAll("[^\\p{L}]", ""), digits = d.get("vehicleno").replaceAll("\\D", "");
				p.put("phone", d.get("mobile"));
				p.put("captainnum", d.get("captainnum"));
				p.put("pltleft", letters.length() > 0 ? letters.substring(0, 1) : "");
				p.put("pltmiddle", letters.length() > 1 ? letters.substring(1, 2) : "");
				p.put("pltright", letters.length() > 2 ? letters.substring(2, 3) : "");
				p.put("pltnum", digits);
				p.put("Plttype", d.get("platetype"));
			}
			return ok(List.of(p));
		}
		return fail("Invalid username or password");
	}

	String register(Map<String, String> f) {
		String[][] keys = { { "drivername", "name" }, { "mobile", "mobile" }, { "vehicleno", "vehicleno" },
				{ "cartype", "cartype" }, { "username", "username" }, { "password", "password" } };
		for (String[] k : keys)
			if (val(f, k[0]).isEmpty())
				return fail("Missing " + k[0]);
		int max = 0;
		for (Rec d : drivers.values()) {
			if (d.get("username").equalsIgnoreCase(val(f, "username")))
				return fail("Username already taken");
			Double id = num(d.get("id"));
			max = Math.max(max, id == null ? 0 : id.intValue());
		}
		Rec d = new Rec();
		d.put("id", String.valueOf(max + 1));
		for (String[] k : keys)
			d.put(k[1], val(f, k[0]));
		d.put("platetype", "Taxi");
		d.put("blocked", "0");
		drivers.put(d.get("id"), d);
		return js(obj("success", 1, "message", "Registration successful", "driverid", d.get("id")));
	}

	// ---------------------------------------------------------------- B: presence and current trip

	String status(Map<String, String> f) {
		Rec d = drivers.get(val(f, "driverid"));
		if (d == null)
			return fail("Unknown driver");
		String st = val(f, "driverstatus");
		if (!Arrays.asList("0", "1", "2").contains(st))
			return fail("Invalid driver status");
		d.put("status", st);
		d.put("lat", val(f, "latitude"));
		d.put("lng", val(f, "longitude"));
		if (d.get("blocked").equals("1"))
			return reply(222, "Your account is blocked");
		Double v = num(val(f, "versioncode"));
		if (v != null && v < minVersion)
			return reply(9, "Please update the app");
		String p = pending.remove(d.get("id"));
		if (p != null)
			return reply(Integer.parseInt(p), p.equals("6") ? "Booking cancelled" : "Booking changed");
		return reply(1, "Status updated");
	}

	String currentTrip(Map<String, String> f) {
		Double v = num(val(f, "versioncode"));
		if (v != null && v < minVersion)
			return reply(9, "Please update the app");
		if (!drivers.containsKey(val(f, "driverid")))
			return fail("Unknown driver");
		Rec b = activeBooking(val(f, "driverid"));
		if (b == null)
			return fail("No current trip");
		Rec c = customer(b);
		return ok(List.of(obj("randamno", c.get("id"), "phnum", c.get("phone"), "fname", c.get("fname"), "lname", c.get("lname"),
				"picklocation", b.get("pick"), "droplocation", b.get("drop"), "pickland", b.get("pickland"),
				"dropland", b.get("dropland"), "paddnts", b.get("picknotes"), "daddnots", b.get("dropnotes"),
				"picklatitude", coord(b, "picklat"), "picklongtitude", coord(b, "picklng"),
				"droplatitude", coord(b, "droplat"), "droplongtitude", coord(b, "droplng"),
				"pickdate", b.get("date"), "picktime", b.get("time"), "distance", distance(b), "far", b.get("estfare"),
				"bstatus", b.get("bstatus"), "referanceid", b.get("ref"), "totdistance", b.get("totdistance"),
				"totduration", b.get("totduration"), "total", b.get("total"), "waitingtime", b.get("waitingtime"),
				"driverpick", b.get("drvpick"), "driverdrop", b.get("drvdrop"),
				"curdist", b.get("curdist").isEmpty() ? "0" : b.get("curdist"),
				"curwaittime", b.get("curwait").isEmpty() ? "00:00" : b.get("curwait"),
				"curdura", b.get("curdura").isEmpty() ? "0:00:00" : b.get("curdura"), "curfare", curFare(b),
				"cartype", b.get("cartype"), "cardtyp", b.get("cardtype"), "paymtype", b.get("paytype"),
				"bktype", b.get("bktype"), "orderidd", orderId(b))));
	}

	// ---------------------------------------------------------------- C: offers

	String checkNotification(Map<String, String> f) {
		Rec d = drivers.get(val(f, "driverid"));
		if (d == null)
			return fail("Unknown driver");
		if (d.get("blocked").equals("1"))
			return fail("Your account is blocked");
		if (!d.get("status").equals("1"))
			return fail("Driver is not online");
		if (activeBooking(d.get("id")) != null)
			return fail("Driver is on a trip");
		for (Rec b : bookings.values()) {
			if (b.get("bstatus").equals(OPEN) && b.get("driver").isEmpty() && b.get("cartype").equalsIgnoreCase(d.get("cartype"))
					&& !declined.getOrDefault(b.get("ref"), Set.of()).contains(d.get("id")))
				return ok(List.of(obj("referanceid", b.get("ref"))));
		}
		return fail("No new booking");
	}

	String display(Map<String, String> f) {
		Rec b = bookings.get(val(f, "ref"));
		if (b == null)
			return fail("Booking not found");
		Rec c = customer(b);
		return ok(List.of(obj("randamno", c.get("id"), "bookingid", b.get("bookingid"), "cusdevid", c.get("deviceid"),
				"referanceid", b.get("ref"), "picklocation", b.get("pick"), "droplocation", b.get("drop"),
				"picklatitude", coord(b, "picklat"), "picklongitude", coord(b, "picklng"), "pickdate", b.get("date"),
				"picktime", b.get("time"), "cartype", b.get("cartype"))));
	}

	/** The booking named by referanceid, if it belongs to the customer sent as userid; else null. */
	Rec customersBooking(Map<String, String> f) {
		Rec b = bookings.get(val(f, "referanceid"));
		return b != null && b.get("customer").equals(val(f, "userid")) ? b : null;
	}

	String customerData(Map<String, String> f) {
		Rec b = customersBooking(f);
		if (b == null)
			return fail("Booking not found for this customer");
		Rec c = customer(b);
		return ok(List.of(obj("fname", c.get("fname"), "lname", c.get("lname"), "picklocation", b.get("pick"),
				"droplocation", b.get("drop"), "picklandmark", b.get("pickland"), "droplandmark", b.get("dropland"),
				"paddnotes", b.get("picknotes"), "daddnotes", b.get("dropnotes"), "pickdate", b.get("date"),
				"picktime", b.get("time"), "picklatitude", coord(b, "picklat"), "picklongtitude", coord(b, "picklng"),
				"droplatitude", coord(b, "droplat"), "droplongtitude", coord(b, "droplng"), "randamno", c.get("id"),
				"referanceid", b.get("ref"), "bookingid", b.get("bookingid"), "bstatus", b.get("bstatus"),
				"distance", distance(b), "duration", duration(b), "far", b.get("estfare"))));
	}

	String bookingStatusReply(Map<String, String> f) {
		Rec b = customersBooking(f);
		if (b == null)
			return fail("Booking not found for this customer");
		return ok(List.of(obj("bstatus", b.get("bstatus"))));
	}

	String accept(Map<String, String> f) {
		Rec d = drivers.get(val(f, "driverid"));
		if (d == null)
			return fail("Unknown driver");
		if (d.get("blocked").equals("1"))
			return fail("Your account is blocked");
		Rec b = customersBooking(f);
		if (b == null)
			return fail("Booking not found for this customer");
		if (!b.get("bstatus").equals(OPEN) || !(b.get("driver").isEmpty() || b.get("driver").equals(d.get("id"))))
			return fail("Booking has been accepted by another driver");
		if (activeBooking(d.get("id")) != null)
			return fail("You already have a trip");
		b.put("bstatus", ACCEPTED);
		b.put("driver", d.get("id"));
		b.put("acceptdist", val(f, "dist"));
		d.put("deviceid", val(f, "driverdeviceid"));
		return reply(1, "Booking accepted");
	}

	String smsDetails(Map<String, String> f) {
		Rec b = customersBooking(f);
		Rec d = drivers.get(val(f, "driverid"));
		if (b == null || d == null || !b.get("driver").equals(d.get("id")))
			return fail("Booking is not assigned to this driver");
		Rec c = customer(b);
		return ok(List.of(obj("fname", c.get("fname"), "cusphone", c.get("phone"), "referanceid", b.get("ref"),
				"drivername", d.get("name"), "driverphone", d.get("mobile"))));
	}

	String decline(Map<String, String> f) {
		if (!drivers.containsKey(val(f, "driverid")))
			return fail("Unknown driver");
		Rec b = bookings.get(val(f, "referanceid"));
		if (b == null)
			return fail("Booking not found");
		declined.computeIfAbsent(b.get("ref"), k -> new HashSet<>()).add(val(f, "driverid"));
		// success 0 with a message is the reply AlertPopUp acts on: it closes the popup and shows the message
		return reply(0, "Booking declined");
	}

	// ---------------------------------------------------------------- D, E: to the customer, ride running

	/** The booking named by "bookingid" (the reference) if assigned to "driverid"; else null. */
	Rec driversBooking(Map<String, String> f, String refKey) {
		Rec b = bookings.get(val(f, refKey));
		return b != null && !b.get("driver").isEmpty() && b.get("driver").equals(val(f, "driverid")) ? b : null;
	}

	String move(Map<String, String> f, String to, String done, String... from) {
		String err = moveError(f, to, from);
		return err != null ? fail(err) : reply(1, done);
	}

	/** Moves the driver's booking (form bookingid) to state "to" if it is in one of "from"; else the reason. */
	String moveError(Map<String, String> f, String to, String... from) {
		Rec b = driversBooking(f, "bookingid");
		if (b == null)
			return "Booking is not assigned to this driver";
		if (!Arrays.asList(from).contains(b.get("bstatus")))
			return "Booking is in state " + b.get("bstatus") + ", cannot move to " + to;
		b.put("bstatus", to);
		return null;
	}

	void liveFigures(Rec b, Map<String, String> f) {
		String[][] names = { { "cur_distance2", "curdist" }, { "cur_speed2", "curspeed" }, { "cur_fare2", "curfare" },
				{ "cur_duration2", "curdura" }, { "cur_waitingtime2", "curwait" } };
		for (String[] n : names)
			if (f.containsKey(n[0]))
				b.put(n[1], val(f, n[0]));
	}

	String startRide(Map<String, String> f) {
		String err = moveError(f, STARTED, ARRIVED, STARTED);
		if (err != null)
			return fail(err);
		Rec b = bookings.get(val(f, "bookingid"));
		b.put("drvpick", val(f, "drvpickadd"));
		liveFigures(b, f);
		return reply(1, "Ride started");
	}

	String rideStatus(Map<String, String> f) {
		Rec b = bookings.get(val(f, "referanceid"));
		if (b == null)
			return fail("Booking not found");
		if (!b.get("bstatus").equals(STARTED))
			return fail("Ride is not running");
		liveFigures(b, f);
		return reply(1, "Ride status updated");
	}

	String hasCustomer(Map<String, String> f) {
		for (String k : new String[] { "currentLatitude", "currentLongitude", "hasCustomer", "driverid", "referenceid", "vehicleReferenceNumber" })
			if (!f.containsKey(k))
				return fail("Missing " + k);
		Rec d = drivers.get(val(f, "driverid"));
		if (d == null)
			return fail("Unknown driver");
		d.put("lat", val(f, "currentLatitude"));
		d.put("lng", val(f, "currentLongitude"));
		return js(obj("success", 1, "message", "Position recorded", "product", List.of()));
	}

	// ---------------------------------------------------------------- F: end of ride

	String tripDetails(Map<String, String> f) {
		String[] keys = { "vehicleReferenceNumber", "captainReferenceNumber", "distanceInMeters", "durationInSeconds",
				"customerRating", "customerWaitingTimeInSecond", "originCityNameInArabic", "destinationCityNameInArabic",
				"originLatitude", "originLongitude", "destinationLatitude", "destinationLongitude", "pickupTimestamp",
				"dropoffTimestamp", "referanceid" };
		for (String k : keys)
			if (!f.containsKey(k))
				return fail("Missing " + k);
		for (String k : new String[] { "distanceInMeters", "durationInSeconds", "customerWaitingTimeInSecond" })
			if (num(val(f, k)) == null)
				return fail("Invalid " + k);
		Rec b = bookings.get(val(f, "referanceid"));
		if (b == null)
			return fail("Booking not found");
		if (!b.get("bstatus").equals(STARTED))
			return fail("Ride is not running");
		Rec d = drivers.get(b.get("driver"));
		if (d != null && !d.get("vehicleno").equalsIgnoreCase(val(f, "vehicleReferenceNumber")))
			return fail("Vehicle does not match the booking");
		b.put("tripmeters", val(f, "distanceInMeters"));
		b.put("tripseconds", val(f, "durationInSeconds"));
		return reply(1, "Trip details recorded");
	}

	String normalFare(Map<String, String> f) {
		Double km = num(val(f, "dist"));
		Double wait = val(f, "wtime").isEmpty() ? Double.valueOf(0) : num(val(f, "wtime"));
		String airp = val(f, "airp");
		String err = km == null || km < 0 ? "Invalid distance" : wait == null ? "Invalid waiting time"
				: !airp.equals("airport") && !airp.equals("normal") ? "Invalid ride type" : null;
		double[] fr = err == null ? fare(val(f, "cartype2"), km, wait.intValue(), airp.equals("airport")) : null;
		if (err == null && fr == null)
			err = "Unknown car type";
		if (err != null)
			return js(obj("success", 0, "final", err));
		return ok(List.of(obj("final", money(fr[0]), "company1", money(fr[1]), "driver", money(fr[2]))));
	}

	String endRide(Map<String, String> f) {
		Rec b = driversBooking(f, "bookingreferenceid");
		if (b == null)
			return fail("Booking is not assigned to this driver");
		if (!b.get("bstatus").equals(STARTED))
			return fail("Ride is not running");
		Double km = num(val(f, "totdistance"));
		double[] fr = fare(b.get("cartype"), km == null ? 0 : km, minutesOf(val(f, "waitingtime")), b.get("pick").contains(AIRPORT));
		Double total = num(val(f, "totalfar")), company = num(val(f, "companycomm")), driver = num(val(f, "drivercomm"));
		if (total == null) {    // F3 can leave before F2's figures are filled: the table decides
			if (fr == null)
				return fail("Fare missing and car type unknown");
			total = fr[0];
		}
		if (company == null || driver == null) {
			company = Math.round(total * commission) / 100.0;
			driver = total - company;
		}
		Double pAmt = num(b.get("promoamt")), pPct = num(b.get("benefit"));
		double amount = total;
		if (pAmt != null && pAmt > 0)
			amount = total - pAmt;
		else if (pPct != null && pPct > 0)
			amount = total * (100 - pPct) / 100;
		amount = Math.max(0, amount);
		b.put("bstatus", DONE);
		b.put("totdistance", val(f, "totdistance"));
		b.put("waitingtime", val(f, "waitingtime"));
		b.put("totduration", val(f, "totduration"));
		b.put("total", money(total));
		b.put("companycomm", money(company));
		b.put("drivercomm", money(driver));
		b.put("amount", money(amount));
		b.put("drvdrop", val(f, "drvdropadd"));
		String pay = b.get("paytype").toLowerCase(Locale.ROOT);
		return ok(List.of(obj("orderID", orderId(b), "amount", money(amount),
				"STATUS", pay.equals("card") || pay.equals("pos") ? "1001" : "1000", "promocode", b.get("promocode"),
				"benifit", b.get("benefit").isEmpty() ? "0" : b.get("benefit"),
				"promoamt", b.get("promoamt").isEmpty() ? "0" : b.get("promoamt"))));
	}

	// ---------------------------------------------------------------- G: cancellation

	String cancelByDriver(Map<String, String> f) {
		Rec b = driversBooking(f, "bookingid");
		if (b == null)
			return fail("Booking is not assigned to this driver");
		if (!b.get("bstatus").equals(OPEN) && !ACTIVE.contains(b.get("bstatus")))
			return fail("Booking can no longer be cancelled");
		b.put("bstatus", CANCELLED);
		b.put("cancelledby", "driver");
		return js(obj("success", 1, "message", "Trip cancelled", "identify_msg", "Trip Cancel by Driver"));
	}

	String cancelRide(Map<String, String> f) {
		Rec b = customersBooking(f);
		if (b == null)
			return fail("Booking not found for this customer");
		if (!Arrays.asList(OPEN, ACCEPTED, ONWAY, ARRIVED).contains(b.get("bstatus")))
			return fail("Booking can no longer be cancelled");
		b.put("bstatus", CANCELLED);
		b.put("cancelledby", "driver");
		return reply(1, "Booking cancelled");
	}

	String checkBstatus(Map<String, String> f) {
		Rec b = bookings.get(val(f, "refid"));
		if (b == null)
			return fail("Booking not found");
		return ok(List.of(obj("bkstatus", b.get("bstatus"))));
	}

	// ---------------------------------------------------------------- H: lists

	String upcoming(Map<String, String> f) {
		Rec d = drivers.get(val(f, "driverid"));
		if (d == null)
			return fail("Unknown driver");
		List<Object> rows = new ArrayList<>();
		for (Rec b : bookings.values()) {
			if (!b.get("driver").equals(d.get("id")) || !(b.get("bstatus").equals(OPEN) || ACTIVE.contains(b.get("bstatus"))))
				continue;
			Rec c = customer(b);
			rows.add(obj("fname", c.get("fname"), "picklocation", b.get("pick"), "droplocation", b.get("drop"),
					"droplatitude", coord(b, "droplat"), "droplongtitude", coord(b, "droplng"), "pickdate", b.get("date"),
					"picktime", b.get("time"), "picklatitude", coord(b, "picklat"), "picklongtitude", coord(b, "picklng"),
					"bstatus", b.get("bstatus"), "randamno", c.get("id"), "distance", distance(b), "duration", duration(b),
					"far", b.get("estfare"), "referanceid", b.get("ref"), "cusphn", c.get("phone"), "cartype", b.get("cartype"),
					"bktypes", b.get("bktype")));
		}
		return rows.isEmpty() ? fail("No upcoming bookings") : ok(rows);
	}

	String emergency(Map<String, String> f) {
		Rec b = driversBooking(f, "referanceid");
		if (b == null || !b.get("customer").equals(val(f, "userid")))
			return fail("Booking is not assigned to this driver");
		if (!b.get("bstatus").equals(STARTED))
			return fail("Ride has not started");
		return ok(List.of(obj("cur_distance", b.get("curdist").isEmpty() ? "0" : b.get("curdist"),
				"cur_speed", b.get("curspeed").isEmpty() ? "0" : b.get("curspeed"), "cur_fare", curFare(b),
				"cur_duration", b.get("curdura").isEmpty() ? "0:00:00" : b.get("curdura"),
				"cur_waitingtime", b.get("curwait").isEmpty() ? "00:00" : b.get("curwait"), "drvpickadd", b.get("drvpick"))));
	}

	String history(Map<String, String> f) {
		Rec d = drivers.get(val(f, "driverid"));
		if (d == null)
			return fail("Unknown driver");
		List<Object> rows = new ArrayList<>();
		for (Rec b : bookings.values()) {
			if (!b.get("driver").equals(d.get("id")) || !b.get("bstatus").equals(DONE))
				continue;
			Rec c = customer(b);
			rows.add(obj("fname", c.get("fname"), "picklocation", b.get("pick"), "droplocation", b.get("drop"),
					"droplatitude", coord(b, "droplat"), "droplongtitude", coord(b, "droplng"), "pickdate", b.get("date"),
					"picktime", b.get("time"), "randamno", c.get("id"), "referanceid", b.get("ref"),
					"drivercomm", b.get("drivercomm"), "totduration", b.get("totduration"), "totdistance", b.get("totdistance"),
					"waitingtime", b.get("waitingtime")));
		}
		return rows.isEmpty() ? fail("No rides yet") : ok(rows);
	}

	// ---------------------------------------------------------------- I: SMS

	/** The gateway's msg format: the text as UTF-16BE, each unit as 4 upper-case hex digits (URL-safe). */
	String encodeSms(Map<String, String> f) {
		String in = f.get("input");
		if (in == null || in.isEmpty())
			return fail("Nothing to encode");
		StringBuilder sb = new StringBuilder();
		for (char c : in.toCharArray())
			sb.append(String.format("%04X", (int) c));
		return ok(List.of(obj("result", sb.toString())));
	}

	/**
	 * The gateway: "1" when sent, else a failure code of the app's list: -2 no numbers, 2 no msg, 3 no mobile
	 * (account), 4 no password, 5 no sender, 6 msg not in the encoded format, 13 no dateSend, 14 no timeSend,
	 * 15 no msgId, 16 no applicationType, 17 a number that is not digits.
	 */
	String gateway(Map<String, String> f) {
		String[][] need = { { "numbers", "-2" }, { "msg", "2" }, { "mobile", "3" }, { "password", "4" }, { "sender", "5" },
				{ "dateSend", "13" }, { "timeSend", "14" }, { "msgId", "15" }, { "applicationType", "16" } };
		for (String[] n : need)
			if (val(f, n[0]).isEmpty())
				return n[1];
		String msg = val(f, "msg");
		if (msg.length() % 4 != 0 || !msg.matches("[0-9A-Fa-f]+"))
			return "6";
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < msg.length(); i += 4)
			text.append((char) Integer.parseInt(msg.substring(i, i + 4), 16));
		String[] numbers = val(f, "numbers").split(",");
		for (String n : numbers)
			if (!n.trim().matches("\\+?\\d+"))
				return "17";
		for (String n : numbers)
			smsByNumber.computeIfAbsent(gatewayNumber(n.trim()), k -> new ArrayList<>()).add(text.toString());
		return "1";
	}

	// ---------------------------------------------------------------- J: ELM

	/** resultCode 100 when every key is there (and the figures are numbers), 101 a key missing, 103 a bad value. */
	String elm(Map<String, String> f, boolean tripReport) {
		String[] keys = tripReport
				? new String[] { "apiKey", "vehicleReferenceNumber", "captainReferenceNumber", "distanceInMeters",
						"durationInSeconds", "customerRating", "customerWaitingTimeInSeconds", "originCityNameInArabic",
						"destinationCityNameInArabic", "originLatitude", "originLongitude", "destinationLatitude",
						"destinationLongitude", "pickupTimestamp", "dropoffTimestamp" }
				: new String[] { "apiKey", "vehicleReferenceNumber", "currentLatitude", "currentLongitude", "hasCustomer" };
		for (String k : keys)
			if (val(f, k).isEmpty())
				return js(obj("resultCode", 101, "resultMsg", "Missing " + k));
		String[] nums = tripReport ? new String[] { "distanceInMeters", "durationInSeconds", "customerRating", "customerWaitingTimeInSeconds" }
				: new String[] { "currentLatitude", "currentLongitude", "hasCustomer" };
		for (String k : nums)
			if (num(val(f, k)) == null)
				return js(obj("resultCode", 103, "resultMsg", "Invalid " + k));
		return js(obj("resultCode", 100, "resultMsg", tripReport ? "Trip report accepted" : "Position accepted"));
	}

	String elmStatus(Map<String, String> f) {
		String st = val(f, "status");
		if (!st.equals("success") && !st.equals("failure"))
			return fail("Invalid status");
		Rec b = bookings.get(val(f, "refid"));
		if (b == null)
			return fail("Booking not found");
		b.put("elmstatus", st);
		return reply(1, "ELM status recorded");
	}
}
