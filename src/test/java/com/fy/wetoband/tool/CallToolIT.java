/*
 * Integration tests of a Tool calling other tools through runToolMain and runToolMain4Byte, by
 * numeric ID or by alias, against the started environment. They also cover ToolUtils reading the
 * webapp's config.xml.
 */
package com.fy.wetoband.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fy.wetoband.TestEnv;
import com.fy.wetoband.example.EchoTool;
import com.fy.wetoband.system.SystemConstants;
import com.fy.wetoband.tool.manager.Tool;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls of tools listed in callToolConfig.xml, which run in the webapp the build starts, and the
 * tool instance that config.xml of the built webapp names.
 */
public class CallToolIT {

	private final Tool tool = new EchoTool();

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void listedToolsRunThroughTheirUrlByIDAndByAlias() throws Exception {
		// runToolMain returns a map with a 'result' flag and a 'value' JSON object; for the echo
		// tool, the value carries the param and the toolID.
		Map<Object, Object> byID = tool.runToolMain(1, 0, "x y");
		assertEquals(true, byID.get("result"));
		assertEquals("x y", ((JSONObject) byID.get("value")).getString("param"));
		assertEquals(1, ((JSONObject) byID.get("value")).getLong("toolID"));

		Map<Object, Object> byAlias = tool.runToolMain("echo", 0, "z");
		assertEquals("z", ((JSONObject) byAlias.get("value")).getString("param"));
		// Called by the alias 'echo', the echoed toolID reads 0, while the numeric call above
		// gives 1.
		assertEquals(0, ((JSONObject) byAlias.get("value")).getLong("toolID"));
	}

	@Test
	public void listedToolsAnswerBytesByIDAndByAlias() throws Exception {
		assertEquals("x y", new String(tool.runToolMain4Byte(1, 0, "x y"), StandardCharsets.UTF_8));
		assertEquals("z", new String(tool.runToolMain4Byte("echo", 0, "z"), StandardCharsets.UTF_8));
	}

	@Test
	public void configXmlOfTheWebappNamesTheToolAndTheSdkVersion() {
		assertTrue(ToolUtils.generateToolInstance() instanceof EchoTool);
		assertEquals(2.0F, ToolUtils.getToolSDKVersion(), 0F);

		String webappRoot = SystemConstants.TOMCAT_URL;
		// TOMCAT_URL is a static field shared by all tests. Pointing it at a missing folder must
		// give a null instance and version 1.0, and the finally block restores it so later tests
		// still find the webapp.
		SystemConstants.TOMCAT_URL = "target/no-such-webapp";
		try {
			assertNull(ToolUtils.generateToolInstance());
			assertEquals(1.0F, ToolUtils.getToolSDKVersion(), 0F);
		} finally {
			SystemConstants.TOMCAT_URL = webappRoot;
		}
	}
}
