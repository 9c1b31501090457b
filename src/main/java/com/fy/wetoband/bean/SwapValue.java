/*
 * Holds the result of a swap operation as three public fields: a state code, a byte payload and a
 * parameter string.
 */
package com.fy.wetoband.bean;

public class SwapValue {
	
	public enum SwapValueState {
		NORMAL(1),
		TOOLARGE(2),//太大
		EMPTY(3),//空
		NOT_EMPTY(4),//不是空
		SWAP_ZONE_NOT_ENOUGH(5),//交换区不足
		NO_SWAP_MAP(6),//没有映射
		CREATE_SWAP_MAP_ERROR(7),//创建映射出错
		ORDER_ERROR(8),//指令错误
		CONTINUE(0),
		UNKNOWN_ERROR(-1),
		UNKNOWN_STATE(-2);//未知状态
		
		private int value;
		
		public int getValue() {
			return value;
		}

		SwapValueState(int value)
		{
			this.value = value;
		}
		
		/**
		 * Scans every constant in turn; any int without a match, such as 9, maps to UNKNOWN_STATE,
		 * and so does -2.
		 */
		public static SwapValueState getSwapValueStateByValue(int value)
		{
			SwapValueState[] swapValueStates = values();
			for (SwapValueState swapValueStateTemp : swapValueStates) {
				if (swapValueStateTemp.value == value) {
					return swapValueStateTemp;
				}
			}
			return UNKNOWN_STATE;
		}
	}
	
	public SwapValueState swapValueState;
	public byte[] value;
	public String swapValueParam;
}
