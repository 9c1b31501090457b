/*
 * Tests the static document maps of SystemMap, which are keyed first by library name and then by
 * storage ID. A null or empty storage ID gives back the whole library map, and a known ID gives
 * its entry. An unknown library or storage ID gives null, and the has-cache checks follow the same
 * two keys.
 */
package com.fy.wetoband.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SystemMapTest {

	@Test
	public void sourceDocumentsAreReadWholeOrByStorageID() throws Exception {
		Map<String, Object> storage = new HashMap<String, Object>();
		storage.put("title", "report");
		Map<String, Object> library = new HashMap<String, Object>();
		library.put("s1", storage);
		// SystemMap is static, so entries put here persist for the whole JVM. The two tests use
		// different library names, "lib" and "tools", so neither sees the other's data.
		SystemMap.putIntoSourceDocumentMap("lib", library);

		assertSame(library, SystemMap.getSourceDocumentMap("lib", null));
		assertSame(library, SystemMap.getSourceDocumentMap("lib", ""));
		assertSame(storage, SystemMap.getSourceDocumentMap("lib", "s1"));
		assertNull(SystemMap.getSourceDocumentMap("lib", "s2"));
		assertNull(SystemMap.getSourceDocumentMap("none", "s1"));
	}

	@Test
	public void convertedDocumentsAreReadAndCheckedByStorageID() throws Exception {
		List<Map<String, Object>> documents = Arrays.asList(Collections.<String, Object>singletonMap("a", 1));
		Map<String, Object> library = new HashMap<String, Object>();
		library.put("s1", documents);
		SystemMap.putIntoConvertedDocumentMap("tools", library);

		assertSame(library, SystemMap.getConvertedDocumentMap("tools", null));
		assertEquals(documents, SystemMap.getConvertedDocumentMap("tools", "s1"));
		assertTrue(SystemMap.hasToolDocuemntCache("tools"));
		// hasToolDocuemntCache looks only at the library name, while hasConvertedDocumentCache
		// needs both the library and a storage ID inside it.
		assertFalse(SystemMap.hasToolDocuemntCache("other"));
		assertTrue(SystemMap.hasConvertedDocumentCache("tools", "s1"));
		assertFalse(SystemMap.hasConvertedDocumentCache("tools", "s2"));
		assertFalse(SystemMap.hasConvertedDocumentCache("other", "s1"));
	}
}
