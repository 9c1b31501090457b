/*
 * Small working replacement of the ToolShop service (TOOL_SHOP_URL): GET /semiTool and
 * GET /semiToolVersion/group answer {"total":n,"rows":[...]} from stubs/toolshop.json, keeping the
 * rows that match the "eq" conditions of the query they are sent, sorted on a "sorted" field and
 * cut to page/count.
 */
package com.fy.wetoband.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ToolShopStub {

	public static void start(int port, File data) throws IOException {
		JSONObject tables = JSONObject.fromObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/semiTool", exchange -> answer(exchange, tables.getJSONArray("semiTool")));
		server.createContext("/semiToolVersion/group", exchange -> answer(exchange, tables.getJSONArray("semiToolVersionGroup")));
		server.start();
	}

	static Map<String, String> parameters(String rawQuery) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void answer(HttpExchange exchange, JSONArray table) throws IOException {
		Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
		JSONObject query = JSONObject.fromObject(parameters.getOrDefault("query", "{}"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < table.size(); i++) {
			if (matches(table.getJSONObject(i), query)) {
				rows.add(table.getJSONObject(i));
			}
		}
		for (Object key : query.keySet()) {
			JSONObject sorted = query.getJSONObject((String) key).optJSONObject("sorted");
			if (sorted != null) {
				Comparator<JSONObject> order = Comparator.comparing(row -> row.optString((String) key));
				rows.sort(sorted.optBoolean("isAsc", true) ? order : order.reversed());
			}
		}
		int count = Integer.parseInt(parameters.getOrDefault("count", String.valueOf(Math.max(rows.size(), 1))));
		int from = Math.min(rows.size(), (Integer.parseInt(parameters.getOrDefault("page", "1")) - 1) * count);
		JSONObject result = new JSONObject();
		result.put("total", rows.size());
		result.put("rows", JSONArray.fromObject(rows.subList(from, Math.min(rows.size(), from + count))));
		send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean matches(JSONObject row, JSONObject query) {
		for (Object key : query.keySet()) {
			JSONObject condition = query.getJSONObject((String) key);
			if (condition.has("eq")) {
				if (!condition.getString("eq").equals(row.optString((String) key))) {
					return false;
				}
			} else if (!condition.has("sorted")) {
				JSONObject nested = row.optJSONObject((String) key);
				if (nested == null || !matches(nested, condition)) {
					return false;
				}
			}
		}
		return true;
	}
}
