package com.fy.wetoband.connector;

/**
 * Socket通信工具类，int按4字节大端序传输
 */
public class ConnectorUtils {
	
	/**
	 * 将int写入字节数组的前4个字节
	 * @param intByte 字节数组
	 * @param value int值
	 */
	public static void setIntToBytes(byte[] intByte, int value) {
		intByte[0] = (byte)((value >> 24) & 0xFF);
		intByte[1] = (byte)((value >> 16) & 0xFF);
		intByte[2] = (byte)((value >> 8) & 0xFF);
		intByte[3] = (byte)(value & 0xFF);
	}
	
	/**
	 * 从字节数组的前4个字节读取int
	 * @param intByte 字节数组
	 * @return int值
	 */
	public static int getIntFromBytes(byte[] intByte) {
		return ((intByte[0] & 0xFF) << 24) | ((intByte[1] & 0xFF) << 16) | ((intByte[2] & 0xFF) << 8) | (intByte[3] & 0xFF);
	}
}
