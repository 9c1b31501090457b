/*
 * Run codes kept numerically equal to the tool shop enums: HasReturnValue.BYTES is 2, like
 * ReturnValueType.BYTES, and RunPlatform.SERVER is 0, like ToolConstants.RunPlatform.SERVER.
 */
package com.wtb.core.hessian.constant;

/**
 * 工具运行常量
 */
public class ToolConstant {
	
	/**
	 * 返回值类型，与ToolVersionConstants.ReturnValueType取值一致
	 */
	public enum HasReturnValue {
		BYTES(2);
		
		private int value;
		
		HasReturnValue(int value) {
			this.value = value;
		}
		
		public int value() {
			return value;
		}
	}
	
	/**
	 * 运行平台，与ToolConstants.RunPlatform取值一致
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
}
