// In-memory store of the backend stand-in: tables of records seeded from seed.json, tokens, codes and uploaded files.
package xygg.backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

final class Store {
	/** One row: JSON keys to values; sets and maps are converted on first use. */
	static final class Rec extends LinkedHashMap<String, Object> {
		String s(String k) {
			return str(get(k));
		}

		int n(String k) {
			try {
				return (int) Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		Rec with(String k, Object v) {
			put(k, v);
			return this;
		}

		@SuppressWarnings("unchecked")
		Set<String> set(String k) {
			Object v = get(k);
			if (v instanceof LinkedHashSet)
				return (Set<String>) v;
			Set<String> r = new LinkedHashSet<>();
			if (v instanceof Collection)
				for (Object o : (Collection<?>) v)
					r.add(str(o));
			else if (v != null && !s(k).isEmpty())
				for (String o : s(k).split(","))
					r.add(o.trim());
			put(k, r);
			return r;
		}

		Map<String, String> map(String k) {
			Object v = get(k);
			if (v instanceof SMap)
				return (SMap) v;
			SMap r = new SMap();
			if (v instanceof Map)
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
					r.put(str(e.getKey()), str(e.getValue()));
			put(k, r);
			return r;
		}

		List<Rec> list(String k) {
			Object v = get(k);
			if (v instanceof RList)
				return (RList) v;
			RList r = new RList();
			if (v instanceof List)
				for (Object o : (List<?>) v)
					r.add(o instanceof Rec ? (Rec) o : rec(o));
			put(k, r);
			return r;
		}
	}

	static final class SMap extends LinkedHashMap<String, String> {
	}

	static final class RList extends ArrayList<Rec> {
	}

	static String str(Object v) {
		if (v == null)
			return "";
		if (v instanceof Double && (Double) v == Math.rint((Double) v))
			return String.valueOf(((Double) v).longValue());
		return String.valueOf(v);
	}

	static Rec rec(Object o) {
		Rec r = new Rec();
		if (o instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				r.put(str(e.getKey()), e.getValue());
		return r;
	}

	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	static String now() {
		return TIME.format(new Date());
	}

	static String day(int offset) {
		return DAY.format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	final Map<String, Map<String, Rec>> tables = new HashMap<>();
	final Rec sys;
	final Rec business;
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, String> tempTokens = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	private long next = 1000;

	Store(Path seed) throws IOException {
		Rec root;
		try {
			root = rec(Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
			throw new IOException(seed + ": " + e.getMessage(), e);
		}
		sys = rec(root.remove("sys"));
		business = rec(root.remove("business"));
		for (Map.Entry<String, Object> e : root.entrySet()) {
			if (!(e.getValue() instanceof List))
				continue;
			Map<String, Rec> t = t(e.getKey());
			for (Object o : (List<?>) e.getValue()) {
				Rec r = rec(o);
				if (r.s("id").isEmpty())
					r.put("id", String.valueOf(next++));
				r.put("id", r.s("id"));
				try {
					next = Math.max(next, Long.parseLong(r.s("id")) + 1);
				} catch (NumberFormatException ignored) {
				}
				if (r.containsKey("day")) {
					r.put("date", day(r.n("day")));
					r.put("regdate", r.s("date") + " 08:00:00");
				} else if (r.containsKey("ago")) // minutes before start
					r.put("regdate", TIME.format(new Date(System.currentTimeMillis() - r.n("ago") * 60000L)));
				t.put(r.s("id"), r);
			}
		}
	}

	Map<String, Rec> t(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	Rec get(String table, String id) {
		return id == null ? null : t(table).get(id);
	}

	List<Rec> all(String table, Predicate<Rec> f) {
		List<Rec> r = new ArrayList<>();
		for (Rec x : t(table).values())
			if (f.test(x))
				r.add(x);
		return r;
	}

	String nextId() {
		return String.valueOf(next++);
	}

	/** Adds a row with a new id and the current time as regdate. */
	Rec add(String table, Rec r) {
		String id = nextId();
		r.put("id", id);
		if (!r.containsKey("regdate"))
			r.put("regdate", now());
		t(table).put(id, r);
		return r;
	}

	String newToken(String userId) {
		String tk = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tk, userId);
		return tk;
	}

	Rec user(String id) {
		return get("users", id);
	}

	Rec userByName(String username) {
		for (Rec u : t("users").values())
			if (u.s("username").equals(username) || (!u.s("mobile").isEmpty() && u.s("mobile").equals(username)))
				return u;
		return null;
	}

	/** Name of a school/college/grade/class unit, "" when none. */
	String unitName(String id) {
		Rec u = get("units", id);
		return u == null ? "" : u.s("name");
	}
}
