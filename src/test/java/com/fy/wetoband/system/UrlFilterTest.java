/*
 * Runs UrlFilter directly against mock requests to see which URIs are passed on to the rest of the
 * chain.
 */
package com.fy.wetoband.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * UrlFilter with the webapp deployed at the root context, where the context path is empty.
 */
public class UrlFilterTest {

	/**
	 * The mock context is rooted at src/main/webapp through a file system loader, so paths resolve
	 * against the real webapp folder.
	 */
	private final MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());

	/**
	 * MockFilterChain records a request only when the filter passes it on, so a null getRequest()
	 * means the filter stopped the request.
	 */
	private MockFilterChain filter(String uri, MockHttpServletResponse response) throws Exception {
		MockFilterChain chain = new MockFilterChain();
		new UrlFilter().doFilter(new MockHttpServletRequest(context, "GET", uri), response, chain);
		return chain;
	}

	@Test
	public void atTheRootContextOnlyTheRootTheEndpointsAndResourcesPass() throws Exception {
		for (String uri : new String[] {"/", "/runTool", "/resource/main.css"}) {
			assertNotNull(uri, filter(uri, new MockHttpServletResponse()).getRequest());
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(filter("/other", response).getRequest());
		// A refused path is answered with status 500 instead of being passed on.
		assertEquals(500, response.getStatus());
	}
}
