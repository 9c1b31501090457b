/*
 * Integration tests of the socket swap-value service, driven through a Tool's put, read, clear and
 * return-value methods, plus one raw socket exchange. The container is shared by every test in the
 * JVM, so each test puts its own value first. Reads that should leave the container full are
 * repeated to show that they do.
 */
package com.fy.wetoband.tool.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fy.wetoband.TestEnv;
import com.fy.wetoband.bean.SwapValue;
import com.fy.wetoband.bean.SwapValue.SwapValueState;
import com.fy.wetoband.connector.ConnectorUtils;
import com.fy.wetoband.example.EchoTool;
import com.fy.wetoband.system.SystemConstants;

import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Swap values and return values through the socket service that SystemInit.start() starts.
 */
public class SwapValueServiceTest {

	// a read that waits for the end of a stream the service never closes fails here instead of hanging
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private final Tool tool = new EchoTool();

	@BeforeClass
	public static void start() throws Exception {
		TestEnv.start();
	}

	/**
	 * Builds an array of one repeated ASCII character, usable as value bytes or, through UTF-8, as
	 * a param of the same length.
	 */
	private static byte[] bytes(int length, char c) {
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, (byte) c);
		return bytes;
	}

	@Test
	public void putThenReadGivesValueAndParam() {
		byte[] value = bytes(3000, 'v');
		String param = new String(bytes(2500, 'p'), StandardCharsets.UTF_8);
		assertEquals(SwapValueState.NORMAL, tool.putSwapValue(value, param));

		// Plain reads leave the container full, so both passes and readSwapValueParam see the same
		// value and param.
		for (int i = 0; i < 2; i++) {
			SwapValue read = tool.readSwapValue("any");
			assertEquals(SwapValueState.NORMAL, read.swapValueState);
			assertArrayEquals(value, read.value);
			assertEquals(param, read.swapValueParam);
		}
		assertEquals(param, tool.readSwapValueParam("any"));
	}

	@Test
	public void aLargeParamAndValueReadBackWhole() {
		// A 1,000,000-byte value and a 4,000,000-character param. assertTrue with equals keeps a
		// failure from printing the whole string.
		byte[] value = "0123456789".repeat(100_000).getBytes(StandardCharsets.UTF_8);
		String param = "abcdefghij".repeat(400_000);
		tool.putSwapValue(value, param);
		for (int i = 0; i < 3; i++) {
			SwapValue read = tool.readSwapValue("any");
			assertTrue(param.equals(read.swapValueParam));
			assertArrayEquals(value, read.value);
		}
		SwapValue read = tool.readSwapValueAndClear("any");
		assertTrue(param.equals(read.swapValueParam));
		assertArrayEquals(value, read.value);
	}

	@Test
	public void readAndClearEmptiesTheContainer() {
		tool.putSwapValue("v".getBytes(StandardCharsets.UTF_8), "p");
		SwapValue read = tool.readSwapValueAndClear("any");
		assertEquals(SwapValueState.NORMAL, read.swapValueState);
		assertArrayEquals("v".getBytes(StandardCharsets.UTF_8), read.value);

		// After the clearing read, the container reports EMPTY with a null value, and the param
		// reads back as null too.
		SwapValue again = tool.readSwapValue("any");
		assertEquals(SwapValueState.EMPTY, again.swapValueState);
		assertNull(again.value);
		assertNull(tool.readSwapValueParam("any"));
	}

	@Test
	public void aValueWithoutParamReadsBackWithNullParam() {
		// A null param round-trips as null while the value is still stored.
		tool.putSwapValue("v".getBytes(StandardCharsets.UTF_8), null);
		SwapValue read = tool.readSwapValue("any");
		assertEquals(SwapValueState.NORMAL, read.swapValueState);
		assertNull(read.swapValueParam);
		assertArrayEquals("v".getBytes(StandardCharsets.UTF_8), read.value);
		assertNull(tool.readSwapValueParam("any"));
	}

	@Test
	public void putIfEmptyOnlyFillsAnEmptyContainer() {
		tool.putSwapValue("first".getBytes(StandardCharsets.UTF_8), "p");
		// The container still holds 'first', so putSwapValueIfEmpty answers NOT_EMPTY and leaves
		// it. Once the clearing read empties the container, the same call succeeds and stores 'q'.
		assertEquals(SwapValueState.NOT_EMPTY, tool.putSwapValueIfEmpty("second".getBytes(StandardCharsets.UTF_8), "q"));
		assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), tool.readSwapValueAndClear("any").value);

		assertEquals(SwapValueState.NORMAL, tool.putSwapValueIfEmpty("second".getBytes(StandardCharsets.UTF_8), "q"));
		assertEquals("q", tool.readSwapValueParam("any"));
	}

	@Test
	public void aValueOverTheMaximumSizeIsTooLarge() {
		// One byte over SWAP_VALUE_MAX_SIZE is refused with TOOLARGE by both put methods, and
		// 'kept' survives the refused put.
		byte[] tooLarge = new byte[SystemConstants.SWAP_VALUE_MAX_SIZE + 1];
		tool.putSwapValue("kept".getBytes(StandardCharsets.UTF_8), null);
		assertEquals(SwapValueState.TOOLARGE, tool.putSwapValue(tooLarge, null));
		assertArrayEquals("kept".getBytes(StandardCharsets.UTF_8), tool.readSwapValueAndClear("any").value);
		assertEquals(SwapValueState.TOOLARGE, tool.putSwapValueIfEmpty(tooLarge, null));
	}

	@Test
	public void anUnknownOrderIsAnsweredWithOrderErrorAndTheConnectionIsClosed() throws Exception {
		try (Socket socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT)) {
			byte[] order = new byte[4];
			// Order 9 matches no known order, so the service answers ORDER_ERROR's number as a
			// four-byte int and then closes the stream, which read() sees as -1.
			ConnectorUtils.setIntToBytes(order, 9);
			socket.getOutputStream().write(order);
			InputStream in = socket.getInputStream();
			byte[] answer = in.readNBytes(4);
			assertEquals(SwapValueState.ORDER_ERROR.getValue(), ConnectorUtils.getIntFromBytes(answer));
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void returnValuesAreReadInTheOrderTheyWereSet() {
		// Return values are keyed by the tool's object ID, 42 here. Two sets queue up, and two
		// gets return them first in, first out.
		tool.setObjectID(42);
		tool.setReturnValue("one".getBytes(StandardCharsets.UTF_8));
		tool.setReturnValue(bytes(1500, 't'));
		assertArrayEquals("one".getBytes(StandardCharsets.UTF_8), tool.getReturnValue(42));
		assertArrayEquals(bytes(1500, 't'), tool.getReturnValue(42));

		// A 4,000,000-byte value is set and read five times in a row, each get taking back the
		// value just set.
		byte[] large = "0123456789".repeat(400_000).getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < 5; i++) {
			tool.setReturnValue(large);
			assertArrayEquals(large, tool.getReturnValue(42));
		}
	}
}
