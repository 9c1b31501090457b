/*
 * Tests ToolUtils look-ups of tool info and version groups against the tool shop the test
 * environment starts, plus two HttpClientUtils helpers. Unknown IDs or aliases and an unreachable
 * shop are expected to give null, not an exception.
 */
package com.fy.wetoband.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fy.wetoband.TestEnv;
import com.fy.wetoband.system.HttpClientResponse;
import com.fy.wetoband.system.HttpClientUtils;
import com.fy.wetoband.system.SystemConstants;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ToolShop look-ups, against the ToolShop replacement of stubs/.
 */
public class ToolUtilsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	@Test
	public void toolInfoIsFoundByIDAndByAlias() {
		// Tool 2 is the unlisted tool that ToolControllerIT redirects to the main node; its
		// developmentBandID 20 becomes the snp's runningBandID there.
		ToolInfo byID = ToolUtils.getToolInfoByID(2);
		assertEquals(Long.valueOf(2), byID.getToolID());
		assertEquals(Long.valueOf(20), byID.getDevelopmentBandID());
		assertEquals(Long.valueOf(21), byID.getCustomerCareBandID());
		assertEquals(Integer.valueOf(0), byID.getHasDB());

		ToolInfo byAlias = ToolUtils.getToolInfoByAnotherName("remoteReport");
		assertEquals(Long.valueOf(3), byAlias.getToolID());
		assertEquals(Integer.valueOf(1), byAlias.getHasDB());
		assertEquals("report", byAlias.getDBName());

		assertNull(ToolUtils.getToolInfoByID(99));
		assertNull(ToolUtils.getToolInfoByAnotherName("noSuchAlias"));
	}

	@Test
	public void theVersionsOfTheNewestGroupAreListed() {
		// The newest group is returned in order: 201 has operationPlatform 1, a UI and the JSON
		// return type, and 202 returns BYTES (2).
		List<ToolVersionInfo> versions = ToolUtils.getSemiVersionGroupByToolID(2);
		assertEquals(2, versions.size());
		assertEquals(Long.valueOf(201), versions.get(0).getToolVersionID());
		assertEquals(Integer.valueOf(1), versions.get(0).getOperationPlatform());
		assertEquals(Integer.valueOf(1), versions.get(0).getHasUI());
		assertEquals(Integer.valueOf(1), versions.get(0).getReturnValueType());
		assertEquals(Long.valueOf(202), versions.get(1).getToolVersionID());
		assertEquals(Integer.valueOf(2), versions.get(1).getReturnValueType());

		// a version without returnValueType reads as NONE (0)
		assertEquals(Integer.valueOf(0), ToolUtils.getSemiVersionGroupByToolID(3).get(0).getReturnValueType());
		assertNull(ToolUtils.getSemiVersionGroupByToolID(99));
	}

	@Test
	public void anUnreachableToolShopGivesNull() {
		String toolShop = SystemConstants.TOOL_SHOP_URL;
		// Nothing is expected to answer on port 1, so both look-ups must fail to null. The static
		// URL is restored in finally so other tests reach the shop again.
		SystemConstants.TOOL_SHOP_URL = "http://localhost:1";
		try {
			assertNull(ToolUtils.getToolInfoByID(2));
			assertNull(ToolUtils.getSemiVersionGroupByToolID(2));
		} finally {
			SystemConstants.TOOL_SHOP_URL = toolShop;
		}
	}

	@Test
	public void aResponseWithoutLocationKeepsItsStatusAndBodyWhenTheRedirectURLIsAsked() {
		// The query is raw JSON; the shop answers 200 with no Location header, so asking for the
		// redirect URL gives null while the status and body stay readable.
		HttpClientResponse resp = HttpClientUtils.doGet(SystemConstants.TOOL_SHOP_URL + "/semiTool?query={\"toolID\":{\"eq\":\"2\"}}", true, false, true);
		assertEquals(200, resp.getStatus());
		assertEquals(1, JSONObject.fromObject(resp.getEntityAsString()).getInt("total"));
		assertNull(resp.getRedirectURL());
	}

	@Test
	public void encodeURLEscapesTheJsonCharactersOfAQuery() {
		// Surrounding spaces are trimmed, and braces, quotes, brackets and the inner space become
		// %7B, %22, %5B, %5D and %20, while ':', ',', '/', '?' and '=' are kept.
		assertEquals("http://h/semiTool?query=%7B%22a%22:%5B1,%202%5D%7D",
				HttpClientUtils.encodeURL("  http://h/semiTool?query={\"a\":[1, 2]} "));
	}
}
