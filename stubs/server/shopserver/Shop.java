package shopserver;

// Stand-in shop server: the data (seeded from seed.json) and the rules of every API call the app makes.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Shop {
	static final int PAGE = 20;
	static final int[] OP_BITS = {0x04, 0x02, 0x01, 0x08, 0x10, 0x20}, TYPE_BITS = {0x04, 0x02, 0x01};
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), SBT = DateTimeFormatter.ofPattern("yyMMddHHmm");
	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	static class Phone { int id, today, yesterday; String name, profile_pic, detail_pic; List<String> tags; }
	static class Store { int id; String name, address, email, lat, lng, business_hours, fax_number, phone_number, profile_pic, homepage, localname1, localname2; }
	static class Form {
		int id, color_choice, user_operator, user_phone_num, user_phone_num2, user_auth, user_name, user_regi_id, user_address, user_email, user_pay_method, msg_to_seller;
		String msg_to_user; JsonArray colors;
	}
	static class Sale {
		int id, phone_id, store_id, operator_id, type, installment, rate_num, use_by_date, days_ago, days_left, view_count, reg_fee, sim_fee, added_service, discount,
				offline, hidden_price, regiform_type, regiform_id, close_requests, regiform_clicks;
		boolean recommended; String title, rate_name, description, description_pic, reg_page; transient LocalDateTime reg, saleBy;
	}
	static class User {
		int id, store_id, push; String email, password, name, profile_pic, fb_id, fb_accesstoken, android_devicetoken, reg_timestamp, accesskey;
		transient List<Cond> conds = new ArrayList<>();
	}
	static class NonUser { int id, push; String android_devicetoken, reg_timestamp; transient String accesskey; }
	static class Reply { int id, sale_id, writer_id, parent, days_ago, seller; String comment, reg_timestamp; }
	static class Ad { int id, type, related_id; String url, picture_url; }
	static class Cond { int id, phone_id, operator_id, type, installment, rate, use_by_date; }
	static class Seed { List<Phone> phones; List<Store> stores; List<Form> forms; List<Sale> sales; List<User> users; List<Reply> replies; List<Ad> ads; }

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final SecureRandom rnd = new SecureRandom();
	final Seed data;
	final List<NonUser> nonusers = new ArrayList<>();
	final Map<String, Map<String, String>> applications = new LinkedHashMap<>();
	final List<String> passwordRequests = new ArrayList<>();
	final String base;
	LocalDate countDay = LocalDate.now();
	int nextCond = 1;

	Shop(Path seed, String base) throws IOException {
		this.base = base;
		data = gson.fromJson(Files.readString(seed, StandardCharsets.UTF_8), Seed.class);
		LocalDateTime now = LocalDateTime.now();
		for (Sale s : data.sales) {
			s.reg = min(now.minusMinutes(s.id), countDay.minusDays(s.days_ago).atTime(9 + s.id % 10, s.id * 7 % 60));
			s.saleBy = countDay.plusDays(s.days_left).atTime(23, 59);
		}
		for (User u : data.users) {
			u.accesskey = key();
			u.reg_timestamp = TS.format(now.minusDays(30));
		}
		for (Reply r : data.replies) {
			r.reg_timestamp = TS.format(min(now.minusMinutes(10 - r.id), countDay.minusDays(r.days_ago).atTime(10 + r.id, 0)));
			r.seller = seller(user(r.writer_id), sale(r.sale_id));
		}
	}

	static LocalDateTime min(LocalDateTime a, LocalDateTime b) { return a.isBefore(b) ? a : b; }

	synchronized Object answer(String method, String path, Map<String, String> p) {
		rollDay();
		int id = 0;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(-?\\d+)(?=/|$)").matcher(path);
		if (m.find()) id = Integer.parseInt(m.group(1));
		switch (method + " " + m.replaceFirst("/#")) {
			case "GET /phones": return phones();
			case "GET /phones/topsearch": return obj("today_searchrank", ranks(true), "yesterday_searchrank", ranks(false));
			case "GET /phones/#/dailyprice": return dailyPrice(id, p);
			case "GET /ads": return ads();
			case "GET /sales": return sales(p);
			case "GET /sales/list": return salesList(p.get("id_array"));
			case "GET /sales/recommended": return recommended(p);
			case "GET /sales/#": return detail(id);
			case "GET /sales/#/reply": return replies(id, p);
			case "POST /sales/#/reply": return postReply(id, p);
			case "POST /sales/#/requestclose": return count(id, true);
			case "POST /sales/#/click/regiform": return count(id, false);
			case "GET /stores/#": return store(id) == null ? obj("error", 1) : obj("error", 0, "storeinfo", storeJson(store(id)));
			case "POST /regiforms/#": return regiform(id, p);
			case "POST /nonusers/signup": return nonuserSignup(p);
			case "GET /nonusers": return nonuser(p) == null ? obj("error", 1) : obj("error", 0, "nonuser_info", gson.toJsonTree(nonuser(p)));
			case "POST /nonusers": return editNonuser(p);
			case "POST /regusers/signup": return signup(p);
			case "POST /regusers/signin": return signin(p);
			case "POST /regusers/signupfb": return signupFb(p);
			case "GET /regusers": return userInfo(p);
			case "POST /regusers": return editUser(p);
			case "POST /regusers/rmprofilepic": return removePic(p);
			case "GET /findpassword": return findPassword(p.get("email"));
			case "GET /regusers/customizedorders": return conditions(p);
			case "POST /regusers/customizedorders": return saveCondition(p, -1);
			case "POST /regusers/customizedorders/#/edit": return saveCondition(p, id);
			case "POST /regusers/customizedorders/#/destroy": return destroyCondition(p, id);
			default: return null;
		}
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else if (v != null) o.addProperty(k, v.toString());
		}
		return o;
	}

	static int num(Map<String, String> p, String k, int def) {
		try { return Integer.parseInt(p.get(k).trim()); } catch (RuntimeException e) { return def; }
	}

	static double dbl(Map<String, String> p, String k) {
		try { return Double.parseDouble(p.get(k).trim()); } catch (RuntimeException e) { return 0; }
	}

	static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

	String key() {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	String url(String pic) { return blank(pic) || pic.startsWith("http") ? pic : base + "/files/" + pic; }

	Phone phone(int id) { for (Phone x : data.phones) if (x.id == id) return x; return null; }
	Store store(int id) { for (Store x : data.stores) if (x.id == id) return x; return null; }
	Sale sale(int id) { for (Sale x : data.sales) if (x.id == id) return x; return null; }
	Form form(int id) { for (Form x : data.forms) if (x.id == id) return x; return null; }
	User user(int id) { for (User x : data.users) if (x.id == id) return x; return null; }
	Reply reply(int id) { for (Reply x : data.replies) if (x.id == id) return x; return null; }
	User byKey(Map<String, String> p) { for (User x : data.users) if (x.accesskey.equals(p.get("accesskey"))) return x; return null; }
	User byEmail(String e) { for (User x : data.users) if (x.email.equalsIgnoreCase(e)) return x; return null; }
	NonUser nonuser(Map<String, String> p) { for (NonUser x : nonusers) if (x.accesskey.equals(p.get("accesskey"))) return x; return null; }

	static int seller(User u, Sale s) { return u != null && s != null && u.store_id == s.store_id ? 1 : 0; }

	void rollDay() {
		LocalDate now = LocalDate.now();
		if (now.equals(countDay)) return;
		for (Phone ph : data.phones) {
			ph.yesterday = now.equals(countDay.plusDays(1)) ? ph.today : 0;
			ph.today = 0;
		}
		countDay = now;
	}

	Object phones() {
		JsonArray list = new JsonArray();
		for (Phone ph : data.phones) {
			JsonArray tags = new JsonArray();
			for (String t : ph.tags) tags.add(obj("tag", t));
			list.add(obj("id", ph.id, "name", ph.name, "profile_pic", url(ph.profile_pic), "detail_pic", url(ph.detail_pic), "taglist", tags, "search_count", ph.today));
		}
		return obj("error", 0, "phonelist", list);
	}

	JsonArray ranks(boolean today) {
		List<Phone> list = new ArrayList<>();
		for (Phone ph : data.phones) if ((today ? ph.today : ph.yesterday) > 0) list.add(ph);
		list.sort(Comparator.comparingInt((Phone ph) -> -(today ? ph.today : ph.yesterday)).thenComparingInt(ph -> ph.id));
		JsonArray a = new JsonArray();
		for (Phone ph : list) a.add(obj("searched_phone_id", ph.id, "name", ph.name, "count", today ? ph.today : ph.yesterday));
		return a;
	}

	Object ads() {
		JsonArray a = new JsonArray();
		for (Ad ad : data.ads) a.add(obj("id", ad.id, "type", ad.type, "related_id", ad.related_id, "url", ad.url, "picture_url", url(ad.picture_url)));
		return obj("adlist", a);
	}

	Object dailyPrice(int phoneId, Map<String, String> p) {
		if (phone(phoneId) == null) return obj("error", 1);
		String sd = p.get("start_date"), ed = p.get("end_date");
		LocalDate to = LocalDate.now(), from = to.minusDays(29);
		int type = num(p, "type", 0);
		if ((sd == null) != (ed == null) || type < 0 || type > 2) return obj("error", 2);
		try {
			if (sd != null) { from = LocalDate.parse(sd); to = LocalDate.parse(ed); }
		} catch (RuntimeException e) { return obj("error", 2); }
		if (from.isAfter(to) || from.plusDays(400).isBefore(to)) return obj("error", 2);
		JsonArray infos = new JsonArray();
		for (int op = 0; op < 3; op++) {
			JsonArray prices = new JsonArray();
			boolean any = false;
			for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
				int best = -1;
				for (Sale s : data.sales)
					if (s.phone_id == phoneId && s.operator_id == op && s.type == type && !day.isBefore(s.reg.toLocalDate()) && !day.isAfter(s.saleBy.toLocalDate())
							&& (best == -1 || s.installment < best)) best = s.installment;
				any |= best != -1;
				prices.add(obj("date", day.toString(), "price", best));
			}
			infos.add(obj("operator_id", op, "type", type, "error", any ? 0 : 1, "pricelist", prices));
		}
		return obj("error", 0, "priceinfo_list", infos);
	}

	static boolean maskHas(int mask, int bit, int all) { return mask <= 0 || mask > all || (mask & bit) != 0; }

	static double haversine(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static long epoch(LocalDateTime t) { return t.atZone(ZoneId.systemDefault()).toEpochSecond(); }

	static int cmp(double[] x, double[] y) {
		int c = Double.compare(x[0], y[0]);
		return c != 0 ? c : Double.compare(x[1], y[1]);
	}

	static double[] parseAnchor(String a) {
		try {
			int i = a.lastIndexOf('_');
			return new double[]{Double.parseDouble(a.substring(0, i)), Double.parseDouble(a.substring(i + 1))};
		} catch (RuntimeException e) { return null; }
	}

	static String anchor(double[] k) { return (k[0] == Math.rint(k[0]) ? String.valueOf((long) k[0]) : String.valueOf(k[0])) + "_" + (long) k[1]; }

	/** {from, to, more} over ascending keys: the first page, or the page after (direction 0) / before (direction 1) the anchor. */
	static int[] window(List<double[]> keys, double[] a, int direction) {
		int n = keys.size();
		if (a == null) return new int[]{0, Math.min(n, PAGE), n > PAGE ? 1 : 0};
		int lt = 0, le = 0;
		for (double[] k : keys) { if (cmp(k, a) < 0) lt++; if (cmp(k, a) <= 0) le++; }
		if (direction == 1) return new int[]{Math.max(0, lt - PAGE), lt, lt > PAGE ? 1 : 0};
		return new int[]{le, Math.min(n, le + PAGE), n > le + PAGE ? 1 : 0};
	}

	double[] saleKey(Sale s, int filter, double lat, double lng) {
		switch (filter) {
			case 1: return new double[]{s.installment, s.id};
			case 2: return new double[]{-s.view_count, -s.id};
			case 3: Store st = store(s.store_id);
				return new double[]{haversine(lat, lng, Double.parseDouble(st.lat), Double.parseDouble(st.lng)), s.id};
			default: return new double[]{-epoch(s.reg), -s.id};
		}
	}

	Object sales(Map<String, String> p) {
		int opMask = num(p, "operator_id", 0), typeMask = num(p, "type", 0), inst = num(p, "installment", Integer.MAX_VALUE), rate = num(p, "rate_num", Integer.MAX_VALUE);
		int ubd = num(p, "use_by_date", 0), storeId = num(p, "store_id", -1), phoneId = num(p, "phone_id", -1), filter = num(p, "filter", 0);
		double lat = dbl(p, "lat"), lng = dbl(p, "lng");
		String anchor = p.get("anchor");
		if (phoneId != -1 && blank(anchor) && phone(phoneId) != null) phone(phoneId).today++;
		List<Sale> list = new ArrayList<>();
		for (Sale s : data.sales)
			if (maskHas(opMask, OP_BITS[s.operator_id], 0x3F) && maskHas(typeMask, TYPE_BITS[s.type], 0x07) && s.installment <= inst && s.rate_num <= rate
					&& (ubd <= 0 || s.use_by_date <= ubd) && (storeId == -1 || s.store_id == storeId) && (phoneId == -1 || s.phone_id == phoneId)) list.add(s);
		List<double[]> keys = new ArrayList<>();
		for (Sale s : list) keys.add(saleKey(s, filter, lat, lng));
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) order.add(i);
		order.sort((x, y) -> cmp(keys.get(x), keys.get(y)));
		List<double[]> sortedKeys = new ArrayList<>();
		for (int i : order) sortedKeys.add(keys.get(i));
		int[] w = window(sortedKeys, blank(anchor) ? null : parseAnchor(anchor), num(p, "direction", 0));
		JsonArray out = new JsonArray();
		for (int i = w[0]; i < w[1]; i++) out.add(saleJson(list.get(order.get(i)), anchor(sortedKeys.get(i))));
		return obj("error", 0, "salelist", out, "moresale", w[2] == 1);
	}

	Object salesList(String ids) {
		JsonArray out = new JsonArray();
		if (ids != null) for (String x : ids.split("_")) {
			try {
				Sale s = sale(Integer.parseInt(x.trim()));
				if (s != null) out.add(saleJson(s, anchor(saleKey(s, 0, 0, 0))));
			} catch (NumberFormatException ignored) { }
		}
		return obj("error", 0, "salelist", out, "moresale", false);
	}

	int replyNum(int saleId) {
		int n = 0;
		for (Reply r : data.replies) if (r.sale_id == saleId) n++;
		return n;
	}

	JsonObject saleJson(Sale s, String anchor) {
		Phone ph = phone(s.phone_id);
		Store st = store(s.store_id);
		return obj("id", s.id, "phone_id", s.phone_id, "title", s.title, "name", ph.name, "rate_name", s.rate_name, "use_by_date", String.valueOf(s.use_by_date),
				"sale_by_timestamp", SBT.format(s.saleBy), "profile_pic", url(ph.profile_pic), "localname1", st.localname1, "localname2", st.localname2,
				"anchor", anchor, "reg_timestamp", TS.format(s.reg), "installment", s.installment, "reg_fee", s.reg_fee, "type", s.type,
				"added_service", s.added_service, "expired", s.saleBy.isBefore(LocalDateTime.now()) ? 1 : 0, "operator_id", s.operator_id,
				"reply_num", replyNum(s.id), "sim_fee", s.sim_fee, "view_count", s.view_count, "offline", s.offline, "hidden_price", s.hidden_price);
	}

	Object recommended(Map<String, String> p) {
		Map<Integer, List<Sale>> groups = new LinkedHashMap<>();
		List<Sale> rec = new ArrayList<>();
		for (Sale s : data.sales) if (s.recommended) rec.add(s);
		rec.sort(Comparator.comparingLong((Sale s) -> -epoch(s.reg)).thenComparingInt(s -> -s.id));
		for (Sale s : rec) groups.computeIfAbsent(s.phone_id, k -> new ArrayList<>()).add(s);
		List<double[]> keys = new ArrayList<>();
		List<List<Sale>> lists = new ArrayList<>(groups.values());
		for (List<Sale> g : lists) keys.add(new double[]{-epoch(g.get(0).reg), g.get(0).phone_id});
		String anchor = p.get("anchor");
		int[] w = window(keys, blank(anchor) ? null : parseAnchor(anchor), num(p, "direction", 0));
		JsonArray out = new JsonArray();
		for (int i = w[0]; i < w[1]; i++) {
			Phone ph = phone(lists.get(i).get(0).phone_id);
			JsonArray sl = new JsonArray();
			for (Sale s : lists.get(i)) sl.add(saleJson(s, anchor(saleKey(s, 0, 0, 0))));
			out.add(obj("phone_id", ph.id, "name", ph.name, "profile_pic", url(ph.profile_pic), "anchor", anchor(keys.get(i)), "salelist", sl));
		}
		return obj("error", 0, "phonelist", out, "morephone", w[2] == 1);
	}

	Object detail(int id) {
		Sale s = sale(id);
		if (s == null) return obj("error", 1);
		s.view_count++;
		Phone ph = phone(s.phone_id);
		Form f = s.regiform_type == 1 ? form(s.regiform_id) : null;
		JsonObject info = obj("id", s.id, "phone_id", s.phone_id, "type", s.type, "installment", s.installment, "rate_num", s.rate_num, "regiform_id", s.regiform_id,
				"added_service", s.added_service, "reg_timestamp", TS.format(s.reg), "sale_by_date", s.saleBy.toLocalDate().toString(),
				"use_by_date", String.valueOf(s.use_by_date), "rate_name", s.rate_name, "description", blank(s.description) ? "unknown" : s.description,
				"name", ph.name, "title", s.title, "reg_page", s.reg_page, "reg_page_short", s.reg_page, "description_pic", url(s.description_pic),
				"profile_pic", url(ph.profile_pic), "detail_pic", url(ph.detail_pic), "operator_id", s.operator_id, "reg_fee", s.reg_fee,
				"discount", s.discount, "sim_fee", s.sim_fee, "store_id", s.store_id, "hidden_price", s.hidden_price, "regiform_type", s.regiform_type,
				"reply_num", replyNum(s.id));
		JsonObject flags = null;
		if (f != null) {
			flags = gson.toJsonTree(f).getAsJsonObject();
			flags.remove("colors");
			flags.addProperty("phone_id", s.phone_id);
			flags.addProperty("operator_id", s.operator_id);
			flags.addProperty("type", s.type);
		}
		return obj("error", 0, "saleinfo", info, "color_info", f == null || f.colors == null || f.colors.size() == 0 ? null : f.colors, "regiform_info", flags);
	}

	Object count(int id, boolean close) {
		Sale s = sale(id);
		if (s == null) return obj("error", 1);
		if (close) s.close_requests++;
		else s.regiform_clicks++;
		return obj("error", 0);
	}

	JsonObject storeJson(Store st) {
		JsonObject o = gson.toJsonTree(st).getAsJsonObject();
		o.addProperty("profile_pic", url(st.profile_pic));
		return o;
	}

	JsonObject replyJson(Reply r, List<Reply> children) {
		User u = user(r.writer_id);
		JsonObject o = obj("id", r.id, "writer_id", r.writer_id, "name", u.name, "profile_pic", url(u.profile_pic), "comment", r.comment,
				"reg_timestamp", r.reg_timestamp, "seller", r.seller, "child_num", children == null ? 0 : children.size());
		if (children != null) {
			JsonArray a = new JsonArray();
			for (Reply c : children) a.add(replyJson(c, null));
			o.add("child_replylist", a);
		}
		return o;
	}

	Object replies(int saleId, Map<String, String> p) {
		if (sale(saleId) == null) return obj("error", 1);
		List<Reply> top = new ArrayList<>();
		for (Reply r : data.replies) if (r.sale_id == saleId && r.parent == 0) top.add(r);
		top.sort(Comparator.comparingInt(r -> -r.id));
		List<double[]> keys = new ArrayList<>();
		for (Reply r : top) keys.add(new double[]{-r.id, 0});
		int anchor = num(p, "anchor", -1);
		int[] w = window(keys, anchor == -1 ? null : new double[]{-anchor, 0}, num(p, "direction", 1));
		JsonArray out = new JsonArray();
		for (int i = w[0]; i < w[1]; i++) {
			List<Reply> children = new ArrayList<>();
			for (Reply c : data.replies) if (c.parent == top.get(i).id) children.add(c);
			out.add(replyJson(top.get(i), children));
		}
		return obj("error", 0, "replylist", out, "more_reply", w[2] == 1);
	}

	Object postReply(int saleId, Map<String, String> p) {
		User u = byKey(p);
		if (u == null) return obj("error", 1);
		int parent = num(p, "parent", 0);
		if (parent > 0) {
			Reply r = reply(parent);
			if (r == null || r.sale_id != saleId) return obj("error", 2);
			if (r.parent != 0) return obj("error", 3);
		}
		if (sale(saleId) == null || blank(p.get("comment"))) return obj("error", 4);
		Reply r = new Reply();
		r.id = data.replies.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		r.sale_id = saleId;
		r.writer_id = u.id;
		r.parent = Math.max(parent, 0);
		r.comment = p.get("comment");
		r.reg_timestamp = TS.format(LocalDateTime.now());
		r.seller = seller(u, sale(saleId));
		data.replies.add(r);
		return obj("error", 0);
	}

	Object regiform(int formId, Map<String, String> p) {
		Form f = form(formId);
		if (f == null) return obj("error", 2);
		boolean used = false, open = false;
		for (Sale s : data.sales)
			if (s.regiform_type == 1 && s.regiform_id == formId) { used = true; open |= !s.saleBy.isBefore(LocalDateTime.now()); }
		if (!used) return obj("error", 1);
		int[] flags = {f.user_phone_num, f.user_phone_num2, f.user_auth, f.user_name, f.user_address, f.user_email, 1};
		String[] fields = {"user_phone_num", "user_phone_num2", "user_auth_content", "user_name", "user_address", "user_email", "password"};
		for (int i = 0; i < flags.length; i++) if (flags[i] == 1 && blank(p.get(fields[i]))) return obj("error", 3);
		if (!open) return obj("error", 4);
		String phone = p.get("user_phone_num");
		String key = formId + "|" + (blank(phone) ? "#" + applications.size() : phone.replaceAll("\\D", ""));
		boolean replaced = applications.containsKey(key);
		applications.put(key, new HashMap<>(p));
		return obj("error", replaced ? 5 : 0);
	}

	Object nonuserSignup(Map<String, String> p) {
		NonUser n = new NonUser();
		n.id = nonusers.size() + 1;
		n.push = num(p, "push", 1);
		n.android_devicetoken = p.get("android_devicetoken");
		n.reg_timestamp = TS.format(LocalDateTime.now());
		n.accesskey = key();
		nonusers.add(n);
		return obj("error", 0, "id", n.id, "accesskey", n.accesskey);
	}

	Object editNonuser(Map<String, String> p) {
		NonUser n = nonuser(p);
		if (n == null) return obj("error", 1);
		n.push = num(p, "push", n.push);
		return obj("error", 0);
	}

	JsonObject signed(User u) {
		return obj("error", 0, "id", u.id, "accesskey", u.accesskey, "name", u.name, "profile_pic", url(u.profile_pic));
	}

	User newUser(String email, String name) {
		User u = new User();
		u.id = data.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		u.email = email.trim();
		u.name = name.trim();
		u.push = 1;
		u.accesskey = key();
		u.reg_timestamp = TS.format(LocalDateTime.now());
		data.users.add(u);
		return u;
	}

	Object signup(Map<String, String> p) {
		String email = p.get("email"), name = p.get("name");
		if (blank(name) || name.trim().length() > 20) return obj("error", 1);
		if (email == null || !email.trim().matches(EMAIL)) return obj("error", 2);
		for (User u : data.users) if (u.name.equals(name.trim())) return obj("error", 3);
		if (byEmail(email.trim()) != null) return obj("error", 4);
		User u = newUser(email, name);
		u.password = Objects.toString(p.get("password"), "");
		return signed(u);
	}

	Object signin(Map<String, String> p) {
		User u = byEmail(Objects.toString(p.get("email"), "").trim());
		if (u == null) return obj("error", 1);
		if (u.password == null || !u.password.equals(p.get("password"))) return obj("error", 2);
		return signed(u);
	}

	Object signupFb(Map<String, String> p) {
		String fbId = p.get("fb_id"), email = Objects.toString(p.get("email"), "");
		if (blank(fbId)) return obj("error", 2);
		User u = null;
		for (User x : data.users) if (fbId.equals(x.fb_id)) u = x;
		if (u == null) {
			u = byEmail(email.trim());
			if (u != null && u.password != null) return obj("error", 1);
			if (u == null) u = newUser(email, blank(p.get("name")) ? "fb" + fbId : p.get("name"));
			u.fb_id = fbId;
		}
		u.fb_accesstoken = p.get("fb_accesstoken");
		return signed(u);
	}

	Object userInfo(Map<String, String> p) {
		User u = byKey(p);
		if (u == null) return obj("error", 1);
		return obj("error", 0, "myinfo", obj("id", u.id, "email", u.email, "name", u.name, "profile_pic", url(u.profile_pic), "profile_pic_large", url(u.profile_pic),
				"fb_id", u.fb_id, "fb_accesstoken", u.fb_accesstoken, "android_devicetoken", u.android_devicetoken, "push", u.push, "reg_timestamp", u.reg_timestamp));
	}

	Object editUser(Map<String, String> p) {
		User u = byKey(p);
		if (u == null) return obj("error", 1);
		if (p.containsKey("android_devicetoken")) u.android_devicetoken = p.get("android_devicetoken");
		if (!blank(p.get("name"))) u.name = p.get("name").trim();
		if (!blank(p.get("profile_pic"))) u.profile_pic = p.get("profile_pic");
		u.push = num(p, "push", u.push);
		return obj("error", 0);
	}

	Object removePic(Map<String, String> p) {
		User u = byKey(p);
		if (u == null) return obj("error", 1);
		u.profile_pic = null;
		return obj("error", 0);
	}

	Object findPassword(String email) {
		if (email == null || byEmail(email.trim()) == null) return obj("error", 1);
		passwordRequests.add(email.trim());
		return obj("error", 0);
	}

	JsonObject condJson(Cond c) {
		Phone ph = phone(c.phone_id);
		return obj("id", c.id, "phone_id", c.phone_id, "name", ph == null ? null : ph.name, "operator_id", c.operator_id, "type", c.type,
				"installment", c.installment, "rate", c.rate, "use_by_date", c.use_by_date);
	}

	Object conditions(Map<String, String> p) {
		User u = byKey(p);
		if (u == null) return obj("error", 3);
		JsonArray a = new JsonArray();
		for (Cond c : u.conds) a.add(condJson(c));
		return obj("error", 0, "customized_orderlist", a);
	}

	static boolean same(Cond a, Cond b) {
		return a.phone_id == b.phone_id && a.operator_id == b.operator_id && a.type == b.type && a.installment == b.installment && a.rate == b.rate
				&& a.use_by_date == b.use_by_date;
	}

	Object saveCondition(Map<String, String> p, int id) {
		User u = byKey(p);
		if (u == null) return obj("error", 3);
		Cond c = new Cond(), old = null;
		for (Cond x : u.conds) if (x.id == id) old = x;
		if (id != -1 && old == null) return obj("error", 2);
		c.phone_id = num(p, "phone_id", -1);
		c.operator_id = num(p, "operator_id", -1);
		c.type = num(p, "type", -1);
		c.installment = num(p, "installment", -1);
		c.rate = num(p, "rate", -1);
		c.use_by_date = num(p, "use_by_date", -1);
		for (Cond x : u.conds) if (x != old && same(x, c)) return obj("error", 1);
		if (old != null) {
			c.id = old.id;
			u.conds.set(u.conds.indexOf(old), c);
			return obj("error", 0);
		}
		if (u.conds.size() >= 3) return obj("error", 2);
		c.id = nextCond++;
		u.conds.add(c);
		return obj("error", 0, "id", c.id);
	}

	Object destroyCondition(Map<String, String> p, int id) {
		User u = byKey(p);
		if (u == null) return obj("error", 3);
		return obj("error", u.conds.removeIf(c -> c.id == id) ? 0 : 2);
	}
}
