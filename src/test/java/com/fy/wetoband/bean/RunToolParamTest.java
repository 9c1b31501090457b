/*
 * Unit tests of the text form of RunToolParam and SelectNodeParam. toString() gives an
 * alphanumeric header, a '/', then the raw param, and the String constructor parses that text
 * back. Further tests cover texts that must be refused, single-step URL decoding of the param, and
 * unset SelectNodeParam fields staying null.
 */
package com.fy.wetoband.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RunToolParamTest {

	@Test
	public void textFormParsesBackToTheSameFieldsAndParam() {
		// Every field gets a distinct value, so a field swapped or dropped in the header fails its
		// own assertion.
		RunToolParam original = new RunToolParam();
		original.setToolID(11);
		original.setToolVersionID(12);
		original.setRunningBandID(13);
		original.setDevelopmentBandID(14);
		original.setOperationPlatform(2);
		original.setRunPlatform(3);
		original.setDevelopmentLanguage(1);
		original.setUserAccount("alice");
		original.setAccessToken("token");
		original.setDBName("db");
		original.setHasDB(1);
		original.setClientType(101);
		original.setHasUI(1);
		original.setReturnValueType(2);
		original.setUserID(15);
		original.setObjectID(16);
		original.setParam("a/b c");

		String text = original.toString();
		// the encrypted header holds no "/" and nothing a URL would change
		String header = text.substring(0, text.indexOf('/'));
		assertTrue(header.matches("[0-9a-zA-Z]+"));
		// The param keeps its own '/' and space unencoded, so a parser must split on the first '/'
		// only.
		assertEquals("a/b c", text.substring(text.indexOf('/') + 1));

		RunToolParam parsed = new RunToolParam(text);
		assertEquals(11, parsed.getToolID());
		assertEquals(12, parsed.getToolVersionID());
		assertEquals(13, parsed.getRunningBandID());
		assertEquals(14, parsed.getDevelopmentBandID());
		assertEquals(2, parsed.getOperationPlatform());
		assertEquals(3, parsed.getRunPlatform());
		assertEquals(1, parsed.getDevelopmentLanguage());
		assertEquals("alice", parsed.getUserAccount());
		assertEquals("token", parsed.getAccessToken());
		assertEquals("db", parsed.getDBName());
		assertEquals(1, parsed.getHasDB());
		assertEquals(101, parsed.getClientType());
		assertEquals(1, parsed.getHasUI());
		assertEquals(2, parsed.getReturnValueType());
		assertEquals(15, parsed.getUserID());
		assertEquals(16, parsed.getObjectID());
		assertEquals("a/b c", parsed.getParam());
	}

	@Test
	public void textThatIsNotAToolParamIsRefused() {
		// a header of seven fields (a SelectNodeParam's) is fewer than the fourteen needed
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(1L);
		snp.setParam("p");
		// Three texts must each throw a RuntimeException: a SelectNodeParam header with too few
		// fields, text with no '/' at all, and a short header 'zz' the constructor cannot read.
		String[] refused = {snp.toString(), "no-separator", "zz/p"};
		for (String text : refused) {
			try {
				new RunToolParam(text);
				fail("parsed " + text);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void decodeParamDecodesOnceAndKeepsTheParamOnFailure() {
		RunToolParam param = new RunToolParam();
		// '%2541+b' is decoded exactly once: '%25' becomes '%' and '+' becomes a space, giving
		// '%41 b'. A second pass would have turned '%41' into another character, which the
		// assertion rules out.
		param.setParam("%2541+b");
		param.decodeParam();
		assertEquals("%41 b", param.getParam());
		// '100%' is an incomplete escape, so decoding fails and the param is left unchanged.
		param.setParam("100%");
		param.decodeParam();
		assertEquals("100%", param.getParam());
	}

	@Test
	public void selectNodeParamKeepsAbsentFieldsAbsent() {
		SelectNodeParam original = new SelectNodeParam();
		original.setToolID(7L);
		original.setOperationPlatform(0);
		original.setClientType(65);
		original.setParam("x");

		// Only toolID, operationPlatform, clientType and param were set, so the round trip must
		// give null, not 0, for the wrapper fields left unset.
		SelectNodeParam parsed = new SelectNodeParam(original.toString());
		assertEquals(Long.valueOf(7), parsed.getToolID());
		assertEquals(Integer.valueOf(0), parsed.getOperationPlatform());
		assertEquals(Integer.valueOf(65), parsed.getClientType());
		assertEquals("x", parsed.getParam());
		assertNull(parsed.getToolVersionID());
		assertNull(parsed.getRunningBandID());
		assertNull(parsed.getUserAccount());
		assertNull(parsed.getAccessToken());
	}
}
