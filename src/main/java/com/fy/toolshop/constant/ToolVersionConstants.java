/*
 * Holds the integer codes stored for a tool version: the operation platform it supports, whether
 * it has a UI, and its return value type. OperationPlatform and HasUI can also map an int back to
 * a constant, giving null when none matches.
 */
package com.fy.toolshop.constant;

/**
 * 工具版本常量
 */
public class ToolVersionConstants {
	
	/**
	 * 工具支持的操作平台
	 */
	public enum OperationPlatform {
		MEANLESS(0),//与平台无关
		COMMON(1);//通用
		
		private int value;
		
		OperationPlatform(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
		
		/**
		 * 根据值获取常量，没有对应常量时返回null
		 */
		public static OperationPlatform valueOf(int value) {
			for (OperationPlatform temp : values()) {
				if (temp.value == value) {
					return temp;
				}
			}
			return null;
		}
	}
	
	/**
	 * 是否有操作界面
	 */
	public enum HasUI {
		NO(0),
		YES(1);
		
		private int value;
		
		HasUI(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
		
		/**
		 * 根据值获取常量，没有对应常量时返回null
		 */
		public static HasUI valueOf(int value) {
			for (HasUI temp : values()) {
				if (temp.value == value) {
					return temp;
				}
			}
			return null;
		}
	}
	
	/**
	 * 返回值类型
	 */
	public enum ReturnValueType {
		/**
		 * EchoTool compares these codes against RunToolParam.getReturnValueType() and answers raw
		 * bytes only for BYTES (2).
		 */
		NONE(0),
		JSON(1),
		BYTES(2);
		
		private int value;
		
		ReturnValueType(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
}
