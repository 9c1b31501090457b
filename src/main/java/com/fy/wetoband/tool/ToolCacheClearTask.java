package com.fy.wetoband.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Static registry of ToolCacheInfo keyed by tool ID. Setting an ID again replaces its entry, and
 * an unknown ID reads as null.
 */
public class ToolCacheClearTask {
	
	/**
	 * 拿到该系统工具库包含有缓存的工具ID
	 */
	private static Map<String, ToolCacheInfo> cacheInfo = new HashMap<String, ToolCacheInfo>();
	
	/**
	 * 根据工具ID拿值
	 * @param toolID 工具ID
	 * @return 工具信息
	 */
	public static ToolCacheInfo getCacheValue(String toolID) {
		
		return cacheInfo.get(toolID);
	}
	/**
	 * 根据工具ID存值
	 * @param toolID 工具ID
	 * @param info 工具信息
	 */
	public static void setCacheValue(String toolID, ToolCacheInfo info) {
		
		cacheInfo.put(toolID, info);
	}
}
