/*
 * Exercises the SDK calls a Tool offers, each on an EchoTool: the shared tool cache, putException,
 * the tool configuration, the SQL connection, the MongoDB client and remote runs through the main
 * node. TestEnv.start() runs once before every test.
 */
package com.fy.wetoband.tool.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fy.wetoband.TestEnv;
import com.fy.wetoband.example.EchoTool;
import com.fy.wetoband.system.SystemConstants;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDK calls a tool makes, with the settings of config.properties and the stand-ins of stubs/.
 */
public class ToolSdkTest {

	private final Tool tool = new EchoTool();

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void theToolCacheKeepsObjectsByKey() {
		Object cached = new Object();
		assertTrue(tool.setToolCacheValue("tool-1", cached, null));
		assertSame(cached, tool.getToolCacheValue("tool-1"));
		// A second, separate EchoTool sees the same entry, so the cache is shared across instances
		// rather than held per object.
		assertSame(cached, new EchoTool().getToolCacheValue("tool-1"));
		assertNull(tool.getToolCacheValue("tool-2"));

		// An empty key and a null value are both refused, and the refused null value must leave
		// the earlier "tool-1" entry in place.
		assertFalse(tool.setToolCacheValue("", cached, null));
		assertFalse(tool.setToolCacheValue("tool-1", null, null));
		assertSame(cached, tool.getToolCacheValue("tool-1"));
		assertNull(tool.getToolCacheValue(null));
	}

	@Test
	public void putExceptionOnlyAnswersTrue() {
		assertTrue(tool.putException(new IllegalStateException("test")));
	}

	@Test
	public void getToolConfigReadsConfigXml() throws Exception {
		assertEquals("greeting=hello", tool.getToolConfig());
	}

	@Test
	public void getConnectionConnectsToTheConfiguredDatabaseAndReopensAfterClose() throws Exception {
		Connection connection = tool.getConnection();
		assertNotNull(connection);
		// Until closeConnection is called, getConnection hands back the same Connection object.
		assertSame(connection, tool.getConnection());
		try (ResultSet resultSet = connection.createStatement().executeQuery("SELECT DATABASE()")) {
			resultSet.next();
			assertEquals("toolsdk", resultSet.getString(1));
		}
		tool.closeConnection();
		assertTrue(connection.isClosed());
		// After closeConnection the old object reports closed and the next getConnection must open
		// a new one; the last close leaves no connection open for other tests.
		Connection reopened = tool.getConnection();
		assertFalse(reopened.isClosed());
		tool.closeConnection();
	}

	@Test
	public void getMongoClientAuthenticatesWithTheConfiguredPassword() {
		assertNotNull(tool.getMongoClient());
		tool.getMongoClient().close();

		// The password is a shared static, so the finally block restores it even when the
		// assertion fails; with the wrong password a fresh EchoTool must get null.
		String password = SystemConstants.MONGODB_PASSWORD;
		SystemConstants.MONGODB_PASSWORD = "wrong";
		try {
			assertNull(new EchoTool().getMongoClient());
		} finally {
			SystemConstants.MONGODB_PASSWORD = password;
		}
	}

	@Test
	public void remoteToolsRunThroughTheMainNodeWithTheirMeanlessVersion() throws Exception {
		tool.setGid(5);
		// With version 0 the SDK must pick version 202 of tool 2; the echoed value carries the gid
		// from setGid and each field the SDK sent.
		Map<Object, Object> byID = tool.runToolMain(2, 0, "by id");
		assertEquals(Boolean.TRUE, byID.get("result"));
		JSONObject value = (JSONObject) byID.get("value");
		assertEquals("5", value.getString("gid"));
		assertEquals(2, value.getLong("toolID"));
		assertEquals(202, value.getLong("toolVersionID"));
		assertEquals(20, value.getLong("runningBandID"));
		assertEquals("by id", value.getString("param"));

		// An alias is resolved as well: "remoteReport" becomes tool 3, version 301.
		value = (JSONObject) tool.runToolMain("remoteReport", 0, "by alias").get("value");
		assertEquals(3, value.getLong("toolID"));
		assertEquals(301, value.getLong("toolVersionID"));

		// The byte variants return the same JSON as UTF-8 bytes; here only the result flag is
		// checked.
		assertEquals(Boolean.TRUE, JSONObject.fromObject(new String(tool.runToolMain4Byte(2, 200, "bytes"), StandardCharsets.UTF_8)).get("result"));
		value = JSONObject.fromObject(new String(tool.runToolMain4Byte("remoteEcho", 0, "bytes"), StandardCharsets.UTF_8)).getJSONObject("value");
		assertEquals(202, value.getLong("toolVersionID"));
	}

	@Test
	public void remoteCallsOfUnknownToolsFail() throws Exception {
		// Tool ID 0 and an unknown alias give a map whose result is false, while the byte variants
		// give null.
		assertEquals(Boolean.FALSE, tool.runToolMain(0, 0, "p").get("result"));
		assertEquals(Boolean.FALSE, tool.runToolMain("noSuchAlias", 0, "p").get("result"));
		assertNull(tool.runToolMain4Byte(0, 0, "p"));
		assertNull(tool.runToolMain4Byte("noSuchAlias", 0, "p"));
	}
}
