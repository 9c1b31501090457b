/*
 * Plain stand-in for the main node (MAIN_NODE_URL), a scheduler that commands other machines and is
 * not rebuilt here. POST /runTool (form fields snp, gid) and GET /tre/runTool?gid=...&snp=... answer
 * {"result":true,"value":{...}} built from the decoded SelectNodeParam and the gid they are sent.
 */
package com.fy.wetoband.stubs;

import com.fy.wetoband.bean.SelectNodeParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.sf.json.JSONObject;

public class MainNodeStub {

	public static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/runTool", exchange -> answer(exchange,
				ToolShopStub.parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		server.createContext("/tre/runTool", exchange -> answer(exchange,
				ToolShopStub.parameters(exchange.getRequestURI().getRawQuery())));
		server.start();
	}

	private static void answer(HttpExchange exchange, Map<String, String> parameters) throws IOException {
		JSONObject result = new JSONObject();
		try {
			SelectNodeParam snp = new SelectNodeParam(parameters.get("snp"));
			JSONObject value = new JSONObject();
			value.put("gid", parameters.get("gid"));
			value.put("toolID", snp.getToolID());
			value.put("toolVersionID", snp.getToolVersionID());
			value.put("runningBandID", snp.getRunningBandID());
			value.put("userAccount", snp.getUserAccount());
			value.put("param", snp.getParam());
			result.put("result", true);
			result.put("value", value);
		} catch (RuntimeException e) {
			ToolShopStub.send(exchange, 400, ("bad snp: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ToolShopStub.send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
	}
}
