/*
 * Stand-in for the web service's database: the seed rows of the .tsv files beside this class (header line, then one
 * row per line, tab-separated; loaded from the test classpath) and, in memory, what the calls add. Also the
 * helpers every call shares: filters, sorting, 1-based inclusive paging with COUNT, distance, JSON text.
 */
package com.prilalor.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {
	public static List<Map<String, String>> shops, areas, classes, services, specials, users, posts, orders, reviews;
	/** Pictures InsertPicture kept, by name; the stand-in serves them at <base>/img/<name>.png. */
	public static Map<String, byte[]> pictures;

	static {
		reset();
	}

	private Store() {
	}

	/** Back to the seed data (drops what calls added or changed). */
	public static synchronized void reset() {
		shops = load("shops");
		areas = load("areas");
		classes = load("classes");
		services = load("services");
		specials = load("specials");
		users = load("users");
		posts = load("posts");
		orders = new ArrayList<>();
		reviews = new ArrayList<>();
		pictures = new LinkedHashMap<>();
	}

	static List<Map<String, String>> load(String name) {
		List<Map<String, String>> rows = new ArrayList<>();
		try (InputStream in = Store.class.getResourceAsStream(name + ".tsv")) {
			if (in == null) {
				throw new IllegalStateException(name + ".tsv is not on the test classpath");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String[] keys = r.readLine().split("\t");
			for (String line; (line = r.readLine()) != null;) {
				if (!line.isEmpty()) {
					String[] v = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < keys.length; i++) {
						row.put(keys[i], i < v.length ? v[i] : "");
					}
					rows.add(row);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	/** The first row whose key equals value, or null. */
	public static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> row : rows) {
			if (row.get(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** An empty filter (null or "") lets every value pass. */
	static boolean is(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	static boolean has(String value, String filter) {
		return filter == null || filter.isEmpty() || value.contains(filter);
	}

	/** Price bands as the screens send them: "50元以下", "51-100元", "201-400元", "400以上". */
	static boolean inBand(String price, String band) {
		if (band == null || band.isEmpty()) {
			return true;
		}
		double v = Double.parseDouble(price.replaceAll("[^0-9.]", ""));
		String[] n = band.replaceAll("[^0-9-]", "").split("-");
		if (band.contains("以下")) {
			return v <= Integer.parseInt(n[0]);
		}
		if (band.contains("以上")) {
			return v > Integer.parseInt(n[0]);
		}
		return v >= Integer.parseInt(n[0]) && v <= Integer.parseInt(n[1]);
	}

	/** Sorts by a column (FAR by distance; numbers as numbers), "desc" reverses; an unknown column keeps the order. */
	static void sort(List<Map<String, String>> rows, String column, String direction) {
		String col = column == null ? "" : column.toUpperCase(Locale.ROOT);
		String key = col.equals("FAR") ? "_KM" : col.equals("HP") ? "HPL" : col;
		if (rows.isEmpty() || !rows.get(0).containsKey(key)) {
			return;
		}
		Comparator<Map<String, String>> c = (a, b) -> {
			String x = a.get(key), y = b.get(key);
			try {
				return Double.compare(Double.parseDouble(x.replaceAll("[^0-9.]", "")), Double.parseDouble(y.replaceAll("[^0-9.]", "")));
			} catch (NumberFormatException e) {
				return x.compareTo(y);
			}
		};
		rows.sort("desc".equalsIgnoreCase(direction) ? c.reversed() : c);
	}

	/**
	 * Records iStartRecordIndex..iEndRecordIndex (1-based, inclusive), each with COUNT = all matches, as JSON;
	 * null (an empty result) when the page holds nothing.
	 */
	static String page(List<Map<String, String>> rows, Map<String, String> p, String... keys) {
		int from = Math.max(Integer.parseInt(p.get("iStartRecordIndex")), 1);
		int to = Math.min(Integer.parseInt(p.get("iEndRecordIndex")), rows.size());
		if (from > to) {
			return null;
		}
		List<Map<String, String>> page = rows.subList(from - 1, to);
		for (Map<String, String> row : page) {
			row.put("COUNT", String.valueOf(rows.size()));
		}
		return json(page, keys);
	}

	/** [lon, lat] of the caller, or null when none was given ("", "0", "0.0"). Junk text throws, as .NET would. */
	static double[] at(String lon, String lat) {
		if (lon == null || lat == null || lon.isEmpty() || lat.isEmpty()) {
			return null;
		}
		double x = Double.parseDouble(lon), y = Double.parseDouble(lat);
		return x == 0 && y == 0 ? null : new double[] { x, y };
	}

	/** Puts FAR ("850m", "3.2km"; "" without a position) and the hidden sort key _KM into a reply row. */
	static void far(Map<String, String> row, double[] at) {
		if (at == null) {
			row.put("FAR", "");
			row.put("_KM", "");
			return;
		}
		double la1 = Math.toRadians(at[1]), la2 = Math.toRadians(Double.parseDouble(row.get("LATITUDE")));
		double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(row.get("LONGITUDE")) - at[0]);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		double km = 6371 * 2 * Math.asin(Math.sqrt(h));
		row.put("FAR", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
		row.put("_KM", String.valueOf(km));
	}

	/** Address of a generated placeholder image served by the stand-in. */
	public static String img(String name) {
		return StubServer.base() + "/img/" + name + ".png";
	}

	/** Now plus some minutes, as the service writes times (yyyy-MM-dd HH:mm:ss). */
	static String time(long minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + minutes * 60000));
	}

	/** JSON array text of the rows with the given keys, every value a string. */
	public static String json(List<Map<String, String>> rows, String... keys) {
		StringBuilder b = new StringBuilder("[");
		for (Map<String, String> row : rows) {
			b.append(b.length() > 1 ? ",{" : "{");
			for (int i = 0; i < keys.length; i++) {
				String v = row.get(keys[i]);
				b.append(i > 0 ? ",\"" : "\"").append(keys[i]).append("\":\"")
						.append(v == null ? "" : v.replace("\"", "\\\"").replace("\n", "\\n")).append('"');
			}
			b.append('}');
		}
		return b.append(']').toString();
	}
}
