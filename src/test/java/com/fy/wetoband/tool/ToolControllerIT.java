/*
 * End-to-end HTTP tests of the webapp served at localhost:8080/ToolSDK. send() copies status, body
 * and headers into an Answer before the response is closed, so tests can inspect 302s and their
 * Location. A run either begins with a form post to gotoRunTool, followed by runTool in the same
 * session, or uses tp() to build the encoded tp a tool page would send. Missing or unreadable tp
 * and bad parameters are expected to give 400, and unknown paths 500.
 */
package com.fy.wetoband.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fy.wetoband.TestEnv;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.bean.SelectNodeParam;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The endpoints of the webapp that the build starts in Jetty (web.xml, spring-mvc.xml, UrlFilter).
 */
public class ToolControllerIT {

	private static final String BASE = "http://localhost:8080/ToolSDK";

	/**
	 * Redirects are not followed, so 302 and Location stay visible. The client's default cookie
	 * store carries the session from gotoRunTool to runTool, and JUnit builds a new instance, and
	 * so a new client, for each test.
	 */
	private final CloseableHttpClient client = HttpClients.custom().disableRedirectHandling().build();

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	/**
	 * Keeps what a test needs from a response, since the body stream is gone once the response is
	 * closed.
	 */
	private static class Answer {
		int status;
		byte[] body;
		Header[] headers;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/**
		 * Names are matched case-insensitively, the first match wins, and a missing header gives
		 * null.
		 */
		String header(String name) {
			for (Header header : headers) {
				if (header.getName().equalsIgnoreCase(name)) {
					return header.getValue();
				}
			}
			return null;
		}
	}

	private Answer send(HttpUriRequest request) throws IOException {
		try (CloseableHttpResponse response = client.execute(request)) {
			Answer answer = new Answer();
			answer.status = response.getStatusLine().getStatusCode();
			answer.body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			answer.headers = response.getAllHeaders();
			return answer;
		}
	}

	private Answer get(String path) throws IOException {
		return send(new HttpGet(path.startsWith("http") ? path : BASE + path));
	}

	private Answer gotoRunTool(int hasUI, int hasReturnValue) throws IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// The start page's form fields. hasUI and hasReturnValue vary per test; for example, (0,
		// 2) asks for a tool without UI that answers bytes.
		String[][] fields = {{"toolID", "1"}, {"userAccount", "dev"}, {"userID", "3"}, {"accessToken", "tok"},
				{"runningBandID", "5"}, {"hasDB", "0"}, {"operationPlatform", "0"}, {"clientType1", "0"},
				{"clientType2", "65"}, {"hasUI", String.valueOf(hasUI)}, {"hasReturnValue", String.valueOf(hasReturnValue)},
				{"param", "hi there"}};
		for (String[] field : fields) {
			form.add(new BasicNameValuePair(field[0], field[1]));
		}
		HttpPost post = new HttpPost(BASE + "/gotoRunTool");
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return send(post);
	}

	/** the tp a page of the tool sends, URL-encoded */
	private static String tp(int operationPlatform) throws IOException {
		// Only the fields a page's tp needs are set. operationPlatform is a parameter, so a test
		// can ask for a platform with no version of its own, such as 7.
		RunToolParam param = new RunToolParam();
		param.setToolID(1);
		param.setRunningBandID(5);
		param.setOperationPlatform(operationPlatform);
		param.setUserAccount("dev");
		param.setAccessToken("tok");
		param.setParam("p");
		return URLEncoder.encode(param.toString(), "UTF-8");
	}

	private static String queryValue(String url, String name) throws IOException {
		// Takes the text after 'name=' up to the next '&' or the end, then URL-decodes it. The
		// name must occur in the URL, because an indexOf of -1 would start the slice near the
		// beginning.
		String value = url.substring(url.indexOf(name + "=") + name.length() + 1);
		return URLDecoder.decode(value.contains("&") ? value.substring(0, value.indexOf('&')) : value, "UTF-8");
	}

	@Test
	public void theStartPageSubmitsToGotoRunTool() throws Exception {
		Answer page = get("/");
		assertEquals(200, page.status);
		assertTrue(page.text().contains("action=\"gotoRunTool\""));
	}

	@Test
	public void aToolWithoutUIRunsFromTheSessionTpAndAnswersJson() throws Exception {
		// The post answers 302 to the bare runTool URL, and the following GET, through the session
		// cookie, returns JSON built from the posted fields.
		Answer redirect = gotoRunTool(0, 1);
		assertEquals(302, redirect.status);
		assertTrue(redirect.header("Location").endsWith("/ToolSDK/runTool"));

		JSONObject answer = JSONObject.fromObject(get("/runTool").text());
		assertEquals(true, answer.getBoolean("result"));
		assertEquals("hi there", answer.getJSONObject("value").getString("param"));
		assertEquals("dev", answer.getJSONObject("value").getString("userAccount"));
		assertEquals(1, answer.getJSONObject("value").getLong("toolID"));
	}

	@Test
	public void aToolWithBytesReturnValueAnswersTheRawBytes() throws Exception {
		gotoRunTool(0, 2);
		// With hasReturnValue 2, the BYTES code, runTool answers the param's UTF-8 bytes instead
		// of JSON.
		assertArrayEquals("hi there".getBytes(StandardCharsets.UTF_8), get("/runTool").body);
	}

	@Test
	public void aToolWithUIShowsMainJspWithTheSdkUrls() throws Exception {
		Answer redirect = gotoRunTool(1, 1);
		// A tool with UI is sent to runTool with a tp in the query, and its rendered page must
		// hold the endpoint URLs; only callToolAct appears with host and port.
		assertTrue(redirect.header("Location").contains("/ToolSDK/runTool?tp="));

		Answer page = get(redirect.header("Location"));
		assertEquals(200, page.status);
		for (String expected : new String[] {"<td>hi there</td>", "/ToolSDK/actRunTool?tp=", "/ToolSDK/runTool4ward?tp=",
				"/ToolSDK/httpCallTool?tp=", "http://localhost:8080/ToolSDK/callToolAct?tp=", "/ToolSDK/resource/main.css"}) {
			assertTrue(expected, page.text().contains(expected));
		}
	}

	@Test
	public void runToolWithoutATpOrWithABadOneAnswersResultFalse() throws Exception {
		// With a fresh client there is no session to fall back on, and a bad tp also answers
		// result false, not an HTTP error status.
		assertEquals(false, JSONObject.fromObject(get("/runTool").text()).getBoolean("result"));
		assertEquals(false, JSONObject.fromObject(get("/runTool?tp=zz/p").text()).getBoolean("result"));
	}

	@Test
	public void actRunToolRunsTheToolsActWhichForwardsToItsPage() throws Exception {
		Answer page = get("/actRunTool?tp=" + tp(0));
		assertEquals(200, page.status);
		assertTrue(page.text().contains("<td>dev</td>"));
		assertTrue(page.text().contains("<td>p</td>"));
		// Unlike runTool, actRunTool refuses a missing or unreadable tp with status 400.
		assertEquals(400, get("/actRunTool").status);
		assertEquals(400, get("/actRunTool?tp=zz/p").status);
	}

	@Test
	public void runTool4wardForwardsOnlyToPagesInsideThePagesFolder() throws Exception {
		Answer page = get("/runTool4ward?tp=" + tp(0) + "&forwardPage=main.jsp");
		assertEquals(200, page.status);
		assertTrue(page.text().contains("<h1>Tool 1</h1>"));
		// An empty forwardPage and one that climbs out with '../' are refused, as is a call with
		// no tp.
		assertEquals(400, get("/runTool4ward?tp=" + tp(0) + "&forwardPage=").status);
		assertEquals(400, get("/runTool4ward?tp=" + tp(0) + "&forwardPage=../web.xml").status);
		assertEquals(400, get("/runTool4ward?forwardPage=main.jsp").status);
	}

	@Test
	public void httpCallToolRedirectsAListedToolToItsOwnUrl() throws Exception {
		for (String call : new String[] {"&toolID=1", "&anotherName=echo"}) {
			// Both ID 1 and the alias 'echo' name a listed tool, so the redirect stays in this
			// webapp. The new tp carries hasUI 1, the callToolKey 9 as objectID, and param 'x'.
			Answer redirect = get("/httpCallTool?tp=" + tp(0) + call + "&callToolKey=9&param=x");
			assertEquals(302, redirect.status);
			String location = redirect.header("Location");
			assertTrue(location.startsWith("http://localhost:8080/ToolSDK/runTool?tp="));
			RunToolParam called = new RunToolParam(queryValue(location, "tp"));
			assertEquals(1, called.getHasUI());
			assertEquals(9, called.getObjectID());
			assertEquals("x", called.getParam());
			assertEquals(200, get(location).status);
		}
	}

	@Test
	public void httpCallToolSendsOtherToolsToTheMainNodeWithTheVersionForThePlatform() throws Exception {
		Answer redirect = get("/httpCallTool?tp=" + tp(0) + "&toolID=2&param=x");
		String location = redirect.header("Location");
		// Tool 2 is not listed, so the redirect goes to the main node with gid 5, matching the
		// tp's runningBandID. Its snp names version 202 for platform 0, and its runningBandID is
		// 20, the developmentBandID that ToolUtilsTest expects for tool 2.
		assertTrue(location, location.startsWith("http://localhost:8092/tre/runTool?gid=5&snp="));
		SelectNodeParam snp = new SelectNodeParam(queryValue(location, "snp"));
		assertEquals(Long.valueOf(2), snp.getToolID());
		assertEquals(Long.valueOf(202), snp.getToolVersionID());
		assertEquals(Long.valueOf(20), snp.getRunningBandID());
		assertEquals("x", snp.getParam());
		assertEquals(202, JSONObject.fromObject(get(location).text()).getJSONObject("value").getLong("toolVersionID"));

		// no version for platform 7: the COMMON one, and a tool without one is refused
		location = get("/httpCallTool?tp=" + tp(7) + "&anotherName=remoteEcho").header("Location");
		assertEquals(Long.valueOf(201), new SelectNodeParam(queryValue(location, "snp")).getToolVersionID());
		assertEquals(400, get("/httpCallTool?tp=" + tp(7) + "&toolID=3").status);
	}

	@Test
	public void httpCallToolRefusesBadParameters() throws Exception {
		// A non-numeric toolID or callToolKey, a missing tp, and an alias the tool shop does not
		// know each give 400.
		assertEquals(400, get("/httpCallTool?tp=" + tp(0) + "&toolID=abc").status);
		assertEquals(400, get("/httpCallTool?tp=" + tp(0) + "&toolID=1&callToolKey=abc").status);
		assertEquals(400, get("/httpCallTool?toolID=1").status);
		assertEquals(400, get("/httpCallTool?tp=" + tp(0) + "&anotherName=noSuchAlias").status);
	}

	@Test
	public void callToolActRunsTheToolsActWithCorsHeaders() throws Exception {
		Answer page = get("/callToolAct?tp=" + tp(0) + "&toolID=1&param=x");
		assertEquals(200, page.status);
		// The response carries Access-Control-Allow-Origin '*'. The endpoint needs both a tp and a
		// tool, and refuses a non-numeric callToolKey.
		assertEquals("*", page.header("Access-Control-Allow-Origin"));
		assertTrue(page.text().contains("<td>x</td>"));
		assertEquals(400, get("/callToolAct?toolID=1").status);
		assertEquals(400, get("/callToolAct?tp=zz/p&toolID=1").status);
		assertEquals(400, get("/callToolAct?tp=" + tp(0)).status);
		assertEquals(400, get("/callToolAct?tp=" + tp(0) + "&toolID=1&callToolKey=abc").status);
	}

	@Test
	public void getCallToolKeyAnswersKeyOne() throws Exception {
		assertEquals(1, JSONObject.fromObject(get("/getCallToolKey").text()).getInt("key"));
	}

	@Test
	public void theFilterLetsResourcesThroughAndRefusesOtherPaths() throws Exception {
		Answer css = get("/resource/main.css");
		assertEquals(200, css.status);
		assertTrue(css.text().contains("font-family"));
		// Besides the endpoints, only resource paths pass; even index.html is answered with 500 by
		// the filter.
		assertEquals(500, get("/other").status);
		assertEquals(500, get("/index.html").status);
	}
}
