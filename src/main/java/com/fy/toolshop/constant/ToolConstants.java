/*
 * Groups the integer codes stored for tool records. Each nested enum pairs a constant with an int
 * that value() returns. DevelopmentLanguage can also map an int back to its constant.
 */
package com.fy.toolshop.constant;

/**
 * 工具常量
 */
public class ToolConstants {
	
	/**
	 * 工具类型
	 */
	public enum ToolType {
		SEMI_TOOL(0);
		
		private int value;
		
		ToolType(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * 是否需要数据库
	 */
	public enum HasDB {
		/**
		 * NO and YES use 0 and 1, the same codes as HasUI in ToolVersionConstants.
		 */
		NO(0),
		YES(1);
		
		private int value;
		
		HasDB(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * 开发编程语言
	 */
	public enum DevelopmentLanguage {
		JAVA(0),
		PHP(1),
		PYTHON(2),
		C_CPP(3);
		
		private int value;
		
		DevelopmentLanguage(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
		
		/**
		 * 根据值获取常量，没有对应常量时返回null
		 */
		public static DevelopmentLanguage valueOf(int value) {
			// Linear scan over values(). For example, 2 returns PYTHON, while 4 or -1 matches no
			// constant and falls through to null, so callers must check for null.
			for (DevelopmentLanguage temp : values()) {
				if (temp.value == value) {
					return temp;
				}
			}
			return null;
		}
	}
	
	/**
	 * 运行平台
	 */
	public enum RunPlatform {
		SERVER(0);
		
		private int value;
		
		RunPlatform(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * 工具节点选择方式
	 */
	public enum ToolNodeSelectWay {
		AUTO(0);
		
		private int value;
		
		ToolNodeSelectWay(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
}
