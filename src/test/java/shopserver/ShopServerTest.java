/*
 * Exercises ShopServer over HTTP/1.1, with one server started for the whole class. Every test
 * sends GET or form-encoded POST requests to its /api/v1 routes and reads the JSON answers with
 * Gson. The small helpers build URLs from the server's base URL, post key/value pairs, read fields
 * and compare the integer error code. all() walks every page of /sales by the last item's anchor,
 * and details() fetches each sale's detail record. That lets the filter and sort tests recompute
 * the expected answer from the complete list. All tests share the one server, so users,
 * conditions, replies, view counts and search counts they create stay for the tests that run
 * later.
 */
package shopserver;

import com.google.gson.*;
import org.junit.*;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;

import static org.junit.Assert.*;

public class ShopServerTest {
	/**
	 * ALL is the query the tests use as the complete sale list. masksAndFilters checks that
	 * operator_id=69905 returns the same count, and a type over 7 is treated as no type filter.
	 */
	static final String CONDITIONS = "/regusers/customizedorders", ALL = "operator_id=273&type=273&installment=2147483647&rate_num=2147483647";
	/**
	 * These arrays map a sale's operator_id or type index to the bit a request mask must contain.
	 * For example, operator_id 3 maps to bit 8, so op = 8|32 = 40 matches it and op = 4 does not.
	 */
	static final int[] OP = {4, 2, 1, 8, 16, 32}, TYPE = {4, 2, 1};
	/**
	 * Started once per class. Tests reach it only through baseUrl(), so no port is written into
	 * them.
	 */
	static ShopServer server;
	/**
	 * One client serves every request and is pinned to HTTP/1.1 rather than the client's default
	 * HTTP/2 negotiation.
	 */
	static final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	@BeforeClass
	public static void up() throws Exception { server = ShopServer.start(0); }

	@AfterClass
	public static void down() { server.stop(); }

	static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static byte[] send(HttpRequest.Builder r) throws Exception { return http.send(r.build(), HttpResponse.BodyHandlers.ofByteArray()).body(); }

	/**
	 * Absolute URLs, such as the file and picture URLs the server hands out, are used as given;
	 * anything else is taken as a path on this server.
	 */
	static HttpRequest.Builder req(String path) { return HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : server.baseUrl() + path)); }

	static JsonObject json(byte[] b) { return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject(); }

	static JsonObject get(String path) throws Exception { return json(send(req(path))); }

	static JsonObject g(String path) throws Exception { return get("/api/v1" + path); }

	static JsonObject post(String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Arguments alternate key and value, each URL-encoded and joined with &. An odd count
		// throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) sb.append(i == 0 ? "" : "&").append(enc(kv[i])).append('=').append(enc(kv[i + 1]));
		return json(send(req("/api/v1" + path).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(sb.toString()))));
	}

	/**
	 * Gson's get returns null for a missing key, so this throws NullPointerException when the
	 * field is absent.
	 */
	static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

	static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

	/**
	 * Every API answer carries an integer error field, and these tests treat 0 as success.
	 */
	static void is(int code, JsonObject o) { assertEquals(code, i(o, "error")); }

	static List<JsonObject> list(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
		return l;
	}

	/**
	 * The first request carries no direction or anchor. Each later one asks for direction=0 after
	 * the last sale's anchor, until moresale comes back false.
	 */
	static List<JsonObject> all(String q) throws Exception {
		List<JsonObject> out = new ArrayList<>();
		String anchor = null;
		while (true) {
			JsonObject r = g("/sales?" + q + (anchor == null ? "" : "&direction=0&anchor=" + enc(anchor)));
			List<JsonObject> l = list(r, "salelist");
			out.addAll(l);
			if (!r.get("moresale").getAsBoolean()) return out;
			anchor = s(l.get(l.size() - 1), "anchor");
		}
	}

	/**
	 * Maps sale id to its saleinfo, with one request per sale. Each request also adds one to that
	 * sale's view_count (see detailCountsAndFiles), so calling it changes what later view-count
	 * sorting sees.
	 */
	static Map<Integer, JsonObject> details(List<JsonObject> sales) throws Exception {
		Map<Integer, JsonObject> m = new HashMap<>();
		for (JsonObject s : sales) m.put(i(s, "id"), g("/sales/" + i(s, "id")).getAsJsonObject("saleinfo"));
		return m;
	}

	/**
	 * Signs up a new user and returns its access key. Names and emails are unique on the shared
	 * server (errors 3 and 4 in usersAndDevices), so each caller passes its own.
	 */
	static String key(String email, String name) throws Exception {
		return s(post("/regusers/signup", "email", email, "name", name, "password", "pw"), "accesskey");
	}

	@Test
	public void masksAndFilters() throws Exception {
		List<JsonObject> every = all(ALL);
		// The full list must run past one 20-sale page and include expired sales.
		assertTrue(every.size() > 20 && every.stream().anyMatch(s -> i(s, "expired") == 1));
		assertEquals(every.size(), all("operator_id=69905&type=273").size());
		// Each op and type mask is compared with a count recomputed from the full list. A sale
		// matches when its OP bit is in op and, unless type is over 7, its TYPE bit is in type.
		// For example, op = 2|1 = 3 keeps operator_id 1 (bit 2) and 2 (bit 1).
		for (int op : new int[]{4, 2 | 1, 8 | 32, 16})
			for (int type : new int[]{4, 2 | 1, 273}) {
				List<JsonObject> got = all("operator_id=" + op + "&type=" + type);
				long want = every.stream().filter(s -> (op & OP[i(s, "operator_id")]) != 0 && (type > 7 || (type & TYPE[i(s, "type")]) != 0)).count();
				assertEquals(want, got.size());
			}
		Map<Integer, JsonObject> det = details(every);
		List<JsonObject> got = all("operator_id=273&type=273&installment=200000&rate_num=62000&use_by_date=190");
		// installment and use_by_date are read from the list entry, but rate_num only from the
		// detail record. The last assert makes sure the limits drop some sales but not all.
		long want = every.stream().filter(s -> i(s, "installment") <= 200000 && i(s, "use_by_date") <= 190 && i(det.get(i(s, "id")), "rate_num") <= 62000).count();
		assertEquals(want, got.size());
		assertTrue(want > 0 && want < every.size());
		// store_id, too, appears only in the detail record.
		for (JsonObject s : all(ALL + "&store_id=1")) assertEquals(1, i(det.get(i(s, "id")), "store_id"));
		// A search by phone_id counts once in today's topsearch ranking, however many pages all()
		// requests.
		int before = count(2);
		List<JsonObject> p2 = all(ALL + "&phone_id=2");
		assertEquals(every.stream().filter(s -> i(s, "phone_id") == 2).count(), p2.size());
		assertEquals(before + 1, count(2));
	}

	/**
	 * Returns 0 when the phone is not in today's ranking.
	 */
	static int count(int phone) throws Exception {
		for (JsonObject r : list(g("/phones/topsearch"), "today_searchrank")) if (i(r, "searched_phone_id") == phone) return i(r, "count");
		return 0;
	}

	/**
	 * Haversine distance in kilometres between latitude/longitude pairs (a, b) and (c, d) given in
	 * degrees; 12742 is twice the earth's mean radius of 6371 km.
	 */
	static double dist(double a, double b, double c, double d) {
		double x = Math.pow(Math.sin(Math.toRadians(c - a) / 2), 2) + Math.cos(Math.toRadians(a)) * Math.cos(Math.toRadians(c)) * Math.pow(Math.sin(Math.toRadians(d - b) / 2), 2);
		return 12742 * Math.atan2(Math.sqrt(x), Math.sqrt(1 - x));
	}

	@Test
	public void sorts() throws Exception {
		// filter=0 sorts newest reg_timestamp first, 1 sorts lowest installment first and 2 sorts
		// most viewed first. The same k indexes all three lists, which hold the same sales.
		List<JsonObject> s0 = all(ALL + "&filter=0"), s1 = all(ALL + "&filter=1"), s2 = all(ALL + "&filter=2");
		for (int k = 1; k < s0.size(); k++) {
			assertTrue(s(s0.get(k - 1), "reg_timestamp").compareTo(s(s0.get(k), "reg_timestamp")) >= 0);
			assertTrue(i(s1.get(k - 1), "installment") <= i(s1.get(k), "installment"));
			assertTrue(i(s2.get(k - 1), "view_count") >= i(s2.get(k), "view_count"));
		}
		// Store 3's coordinates are the origin for filter=3. Each sale's store is found through
		// its detail record, and distances must not decrease, with 1e-6 km allowed for rounding.
		JsonObject busan = g("/stores/3").getAsJsonObject("storeinfo");
		double lat = busan.get("lat").getAsDouble(), lng = busan.get("lng").getAsDouble();
		List<JsonObject> s3 = all(ALL + "&filter=3&lat=" + lat + "&lng=" + lng);
		Map<Integer, JsonObject> det = details(s3);
		double last = -1;
		for (JsonObject s : s3) {
			JsonObject st = g("/stores/" + i(det.get(i(s, "id")), "store_id")).getAsJsonObject("storeinfo");
			double dd = dist(lat, lng, st.get("lat").getAsDouble(), st.get("lng").getAsDouble());
			assertTrue(dd >= last - 1e-6);
			last = dd;
		}
		// The nearest sale must belong to store 3 itself, at distance 0.
		assertEquals(3, i(det.get(i(s3.get(0), "id")), "store_id"));
	}

	@Test
	public void paging() throws Exception {
		JsonObject p1 = g("/sales?filter=1&direction=0&" + ALL);
		List<JsonObject> a = list(p1, "salelist");
		// With filter=1 the first page is full and has more behind it, and the second page is the
		// last. The id set checks that the two pages together hold every sale exactly once.
		assertEquals(20, a.size());
		assertTrue(p1.get("moresale").getAsBoolean());
		JsonObject p2 = g("/sales?filter=1&direction=0&" + ALL + "&anchor=" + enc(s(a.get(19), "anchor")));
		List<JsonObject> b = list(p2, "salelist");
		assertFalse(p2.get("moresale").getAsBoolean());
		HashSet<Integer> ids = new HashSet<>();
		for (JsonObject s : a) ids.add(i(s, "id"));
		for (JsonObject s : b) assertTrue(ids.add(i(s, "id")));
		assertEquals(all(ALL).size(), ids.size());
		// direction=1 from page two's first anchor goes backwards and returns the 20 before it,
		// starting with page one's first sale.
		List<JsonObject> back = list(g("/sales?filter=1&direction=1&" + ALL + "&anchor=" + enc(s(b.get(0), "anchor"))), "salelist");
		assertEquals(i(a.get(0), "id"), i(back.get(0), "id"));
		assertEquals(20, back.size());
		// /sales/list returns sales in the order their ids appear in id_array, joined by
		// underscores.
		List<JsonObject> recent = list(g("/sales/list?id_array=3_9_7"), "salelist");
		assertEquals(Arrays.asList(3, 9, 7), Arrays.asList(i(recent.get(0), "id"), i(recent.get(1), "id"), i(recent.get(2), "id")));
		JsonObject rec = g("/sales/recommended");
		List<JsonObject> groups = list(rec, "phonelist");
		// Recommended sales come grouped by phone, all in one answer, and every sale in a group
		// has that group's phone_id.
		assertTrue(groups.size() > 1 && !rec.get("morephone").getAsBoolean());
		for (JsonObject g : groups) for (JsonObject s : list(g, "salelist")) assertEquals(i(g, "phone_id"), i(s, "phone_id"));
	}

	@Test
	public void usersAndDevices() throws Exception {
		// A non-user is a device registration with a push flag and token. Its key can change push,
		// while an unknown key gives 1.
		JsonObject nu = post("/nonusers/signup", "push", "1", "android_devicetoken", "tok");
		String nk = s(nu, "accesskey");
		is(0, post("/nonusers", "accesskey", nk, "push", "0"));
		is(1, post("/nonusers", "accesskey", "nope", "push", "0"));
		JsonObject info = g("/nonusers?accesskey=" + nk).getAsJsonObject("nonuser_info");
		assertEquals(0, i(info, "push"));
		assertEquals("tok", s(info, "android_devicetoken"));
		JsonObject su = post("/regusers/signup", "email", "kim@test.example", "name", "김철수", "password", "pw1", "id", s(nu, "id"));
		is(0, su);
		// Sign-up errors: 1 for a blank name, 2 for a malformed email, 3 for a name already used
		// and 4 for an email already used, even in other letter case.
		is(1, post("/regusers/signup", "email", "a@test.example", "name", " "));
		is(2, post("/regusers/signup", "email", "bad", "name", "새이름"));
		is(3, post("/regusers/signup", "email", "b@test.example", "name", "김철수"));
		is(4, post("/regusers/signup", "email", "KIM@test.example", "name", "다른이름"));
		// Sign-in gives 1 for an unknown email and 2 for a wrong password; on success it returns
		// the signed-up id and a fresh key.
		is(1, post("/regusers/signin", "email", "nobody@test.example", "password", "pw1"));
		is(2, post("/regusers/signin", "email", "kim@test.example", "password", "wrong"));
		JsonObject in = post("/regusers/signin", "email", "kim@test.example", "password", "pw1");
		assertEquals(i(su, "id"), i(in, "id"));
		String k = s(in, "accesskey");
		is(0, post("/regusers", "accesskey", k, "profile_pic", "http://x.example/p.png"));
		assertEquals("http://x.example/p.png", s(g("/regusers?accesskey=" + k).getAsJsonObject("myinfo"), "profile_pic"));
		is(0, post("/regusers/rmprofilepic", "accesskey", k));
		// After rmprofilepic the field is left out of myinfo altogether, since a JSON null would
		// make get return JsonNull rather than null.
		assertNull(g("/regusers?accesskey=" + k).getAsJsonObject("myinfo").get("profile_pic"));
		is(1, g("/regusers?accesskey=bad"));
		// Facebook sign-up gives 1 for an email already held by a normal account. Repeating it
		// with the same fb_id returns the same user id, even with a new token.
		is(1, post("/regusers/signupfb", "email", "kim@test.example", "name", "f", "fb_id", "77", "fb_accesstoken", "t", "id", "1"));
		JsonObject fb = post("/regusers/signupfb", "email", "fb@test.example", "name", "페북", "fb_id", "88", "fb_accesstoken", "t", "id", "1");
		is(0, fb);
		assertEquals(i(fb, "id"), i(post("/regusers/signupfb", "email", "fb@test.example", "name", "페북", "fb_id", "88", "fb_accesstoken", "t2", "id", "1"), "id"));
		// findpassword is requested with get, so its path has no /api/v1 prefix.
		is(0, get("/findpassword?email=" + enc("kim@test.example")));
		is(1, get("/findpassword?email=" + enc("none@test.example")));
	}

	@Test
	public void conditionLimits() throws Exception {
		String k = key("cond@test.example", "조건맨");
		// The array alternates key and value: c[1] is the access key and c[3] is the phone_id, and
		// both are changed in place between posts.
		String[] c = {"accesskey", k, "phone_id", "1", "operator_id", "4", "type", "273", "installment", "300000", "rate", "-1", "use_by_date", "-1"};
		JsonObject first = post(CONDITIONS, c);
		is(0, first);
		// The same phone again gives 1. A fourth condition gives 2, so a user holds at most three.
		// A bad key gives 3.
		is(1, post(CONDITIONS, c));
		c[3] = "2";
		is(0, post(CONDITIONS, c));
		c[3] = "3";
		int third = i(post(CONDITIONS, c), "id");
		c[3] = "4";
		is(2, post(CONDITIONS, c));
		c[1] = "bad";
		is(3, post(CONDITIONS, c));
		c[1] = k;
		c[3] = "1";
		// An edit gives 1 when the new phone duplicates another of the user's conditions, and 2
		// for an unknown condition id.
		is(1, post(CONDITIONS + "/" + third + "/edit", c));
		is(2, post(CONDITIONS + "/999/edit", c));
		c[3] = "5";
		is(0, post(CONDITIONS + "/" + third + "/edit", c));
		List<JsonObject> l = list(g(CONDITIONS + "?accesskey=" + k), "customized_orderlist");
		assertEquals(3, l.size());
		// The edited third condition now carries phone 5's name and is listed last.
		assertEquals("갤럭시 노트3", s(l.get(2), "name"));
		is(0, post(CONDITIONS + "/" + i(first, "id") + "/destroy", "accesskey", k));
		// Deleting the same condition a second time gives 2.
		is(2, post(CONDITIONS + "/" + i(first, "id") + "/destroy", "accesskey", k));
		assertEquals(2, list(g(CONDITIONS + "?accesskey=" + k), "customized_orderlist").size());
		// operator_id=4 is OP's bit for operator index 0, so this search returns only phone 1
		// sales of operator 0 within the installment limit.
		for (JsonObject s : all("phone_id=1&operator_id=4&type=273&installment=300000&rate_num=2147483647"))
			assertTrue(i(s, "phone_id") == 1 && i(s, "operator_id") == 0 && i(s, "installment") <= 300000);
	}

	@Test
	public void replyErrors() throws Exception {
		String k = key("reply@test.example", "댓글러");
		// Signs in with the server's preset seller account, whose replies come back with seller 1.
		String seller = s(post("/regusers/signin", "email", "seller@shop.example", "password", "seller1234"), "accesskey");
		is(1, post("/sales/20/reply", "accesskey", "bad", "comment", "hi"));
		is(0, post("/sales/20/reply", "accesskey", k, "comment", "질문"));
		// direction=1 lists newest first, so entry 0 is the question just posted.
		int top = i(list(g("/sales/20/reply?direction=1"), "replylist").get(0), "id");
		// Reply errors: 1 for a bad key, 2 for a parent that is unknown or belongs to another
		// sale, and 3 for a parent that is itself a reply, so threads are one level deep.
		is(2, post("/sales/20/reply", "accesskey", k, "comment", "x", "parent", "99999"));
		is(2, post("/sales/10/reply", "accesskey", k, "comment", "x", "parent", "" + top));
		is(0, post("/sales/20/reply", "accesskey", seller, "comment", "답변", "parent", "" + top));
		JsonObject r = list(g("/sales/20/reply?direction=1"), "replylist").get(0);
		assertEquals(0, i(r, "seller"));
		assertEquals(1, i(r, "child_num"));
		JsonObject child = list(r, "child_replylist").get(0);
		assertEquals(1, i(child, "seller"));
		is(3, post("/sales/20/reply", "accesskey", k, "comment", "x", "parent", "" + i(child, "id")));
		// 21 comments overflow one 20-reply page. The first page lists the newest 20 in falling id
		// order with more_reply true. direction=0 from the last id there returns the one reply
		// left. Reply anchors are plain ids.
		for (int n = 0; n < 21; n++) post("/sales/21/reply", "accesskey", k, "comment", "c" + n);
		JsonObject p1 = g("/sales/21/reply?direction=1");
		List<JsonObject> l = list(p1, "replylist");
		assertEquals(20, l.size());
		assertTrue(p1.get("more_reply").getAsBoolean() && i(l.get(0), "id") > i(l.get(19), "id"));
		JsonObject p2 = g("/sales/21/reply?direction=0&anchor=" + i(l.get(19), "id"));
		assertEquals(1, list(p2, "replylist").size());
		assertFalse(p2.get("more_reply").getAsBoolean());
	}

	@Test
	public void formErrors() throws Exception {
		JsonObject d = g("/sales/3");
		assertEquals(1, d.getAsJsonObject("regiform_info").get("id").getAsInt());
		assertEquals(3, d.getAsJsonArray("color_info").size());
		String[] f = {"color_id", "1", "user_operator", "0", "user_phone_num", "010-1234-5678", "user_phone_num2", "010-1111-2222", "user_auth_type", "0",
				"user_auth_content", "1234", "user_name", "홍길동", "user_regi_id", "900101", "user_address", "서울", "user_email", "h@test.example", "password", "1234"};
		is(2, post("/regiforms/999", f));
		is(1, post("/regiforms/3", f));
		is(4, post("/regiforms/2", f));
		// Dropping the last two entries removes password, and index 19 is the user_email value.
		// Both missing-field cases give 3.
		is(3, post("/regiforms/1", Arrays.copyOf(f, f.length - 2)));
		String[] noMail = f.clone();
		noMail[19] = "";
		is(3, post("/regiforms/1", noMail));
		is(0, post("/regiforms/1", f));
		// Sending the same accepted form again gives 5.
		is(5, post("/regiforms/1", f));
	}

	@Test
	public void dailyPrice() throws Exception {
		// The expected price for each day is recomputed from phone 1's sales. It is the lowest
		// installment among type 0 sales of the row's operator that were registered on or before
		// that day and end on or after it, or -1 when none qualify.
		List<JsonObject> sales = all(ALL + "&phone_id=1");
		JsonObject r = g("/phones/1/dailyprice?type=0");
		is(0, r);
		List<JsonObject> infos = list(r, "priceinfo_list");
		// With no dates given, each of the three rows covers 30 days ending today.
		assertEquals(3, infos.size());
		for (JsonObject info : infos) {
			List<JsonObject> prices = list(info, "pricelist");
			assertEquals(30, prices.size());
			assertEquals(LocalDate.now().toString(), s(prices.get(29), "date"));
			for (JsonObject p : prices) {
				String day = s(p, "date");
				int best = -1;
				for (JsonObject s : sales) {
					String end = s(s, "sale_by_timestamp");
					// The first six characters are a two-digit year, month and day, rebuilt as
					// 20yy-mm-dd so they compare as text against ISO dates.
					end = "20" + end.substring(0, 2) + "-" + end.substring(2, 4) + "-" + end.substring(4, 6);
					if (i(s, "operator_id") == i(info, "operator_id") && i(s, "type") == 0 && s(s, "reg_timestamp").substring(0, 10).compareTo(day) <= 0
							&& end.compareTo(day) >= 0 && (best == -1 || i(s, "installment") < best)) best = i(s, "installment");
				}
				assertEquals(day, best, i(p, "price"));
			}
		}
		String from = LocalDate.now().minusDays(60).toString(), to = LocalDate.now().toString();
		JsonObject two = g("/phones/1/dailyprice?start_date=" + from + "&end_date=" + to + "&type=1");
		// A 60-day span counted with both ends included gives 61 days. A start date without an end
		// date gives 2, and an unknown phone gives 1.
		assertEquals(61, list(list(two, "priceinfo_list").get(1), "pricelist").size());
		is(2, g("/phones/1/dailyprice?start_date=" + from + "&type=0"));
		is(1, g("/phones/999/dailyprice?type=0"));
	}

	@Test
	public void detailCountsAndFiles() throws Exception {
		// Opening /sales/5 adds one view, read back through /sales/list, which does not count as a
		// view itself.
		int v1 = i(list(g("/sales/list?id_array=5"), "salelist").get(0), "view_count");
		assertEquals(5, i(g("/sales/5").getAsJsonObject("saleinfo"), "id"));
		assertEquals(v1 + 1, i(list(g("/sales/list?id_array=5"), "salelist").get(0), "view_count"));
		// An unknown sale returns no saleinfo member rather than an error code.
		assertNull(g("/sales/999").get("saleinfo"));
		is(0, post("/sales/5/requestclose"));
		is(1, post("/sales/999/requestclose"));
		is(0, post("/sales/5/click/regiform"));
		// The bytes include CR, LF and zero so that the upload must be handled as binary.
		// ISO-8859-1 maps each byte to one char and back unchanged.
		byte[] img = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, '\r', '\n', 0, 'x', (byte) 0xd9};
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"me.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n"
				+ new String(img, StandardCharsets.ISO_8859_1) + "\r\n--XyZ--\r\n";
		String url = json(send(req("/upload").header("Content-Type", "multipart/form-data; boundary=XyZ")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.getBytes(StandardCharsets.ISO_8859_1)))))
				.get("image_url").getAsString();
		// The upload answers with a URL under /files/ on the same server, and fetching it must
		// return the exact bytes sent.
		assertTrue(url.startsWith(server.baseUrl() + "/files/"));
		assertArrayEquals(img, send(req(url)));
		String pic = s(list(g("/phones"), "phonelist").get(0), "profile_pic");
		byte[] png = send(req(pic));
		// A phone's profile_pic must serve a PNG, checked by the signature letters in bytes 1 to
		// 3.
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
	}
}
