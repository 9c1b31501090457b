/*
 * Checks the big-endian four-byte int format used on the socket, and how SwapValueState maps
 * numbers to states, including numbers with no constant.
 */
package com.fy.wetoband.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fy.wetoband.bean.SwapValue;

import org.junit.Test;

public class ConnectorUtilsTest {

	@Test
	public void intsTravelAsFourBigEndianBytes() {
		byte[] bytes = new byte[4];
		// 258 is 0x00000102, so the high two bytes are 0 and the low two are 1 and 2. For -1, all
		// four bytes are 0xFF.
		ConnectorUtils.setIntToBytes(bytes, 258);
		assertArrayEquals(new byte[] {0, 0, 1, 2}, bytes);
		ConnectorUtils.setIntToBytes(bytes, -1);
		assertArrayEquals(new byte[] {-1, -1, -1, -1}, bytes);
		assertEquals(-1, ConnectorUtils.getIntFromBytes(bytes));
		// ConnectorUtils masks each byte with 0xFF before shifting, so a high byte such as 0x80 or
		// 0xFF does not sign-extend over the bytes above it.
		assertEquals(0x80FF0102, ConnectorUtils.getIntFromBytes(new byte[] {(byte) 0x80, (byte) 0xFF, 1, 2}));
	}

	@Test
	public void stateNumbersWithoutAConstantAreUnknownState() {
		assertEquals(SwapValue.SwapValueState.NORMAL, SwapValue.SwapValueState.getSwapValueStateByValue(1));
		assertEquals(SwapValue.SwapValueState.UNKNOWN_ERROR, SwapValue.SwapValueState.getSwapValueStateByValue(-1));
		assertEquals(SwapValue.SwapValueState.UNKNOWN_STATE, SwapValue.SwapValueState.getSwapValueStateByValue(9));
	}
}
