package com.fy.wetoband.system;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存资源文件映射
 */
public class SystemMap {

	/**
	 * 从源文件缓存不同文档库的源文档映射
	 */
	private static Map<String, Map<String, Object>> sourceDocumentMap = new HashMap<String, Map<String, Object>>();
	
	/**
	 * 保存不同工具使用的文档库的文档转换映射缓存
	 */
	private static Map<String, Map<String, Object>> convertedDocumentMap = new HashMap<String, Map<String, Object>>();
	
	/**
	 * 从源文档缓存中获取源文档对象
	 * @param documentID 必须文档库id
	 * @param storageID 源文档保存id
	 * @return 源文档对象
	 * @throws Exception 参数错误时抛出异常
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getSourceDocumentMap(String documentID, String storageID) throws Exception{
		
		// Without a storageID, the whole map for the document library is returned. With one, the
		// nested entry is returned as a map. The result is null when the library is not cached.
		Map<String, Object> res = sourceDocumentMap.get(documentID);
		
		// An empty storageID is treated the same as null.
		if(res != null && storageID != null && !"".equals(storageID)) {
			
			res = (Map<String, Object>) res.get(storageID);
		}
		
		return res;
	}
	
	/**
	 * 向sourceDocumentMap中放入文档库映射
	 * @param documentID 文档库ID
	 * @param sourceDocumentObject 所有源文档的信息
	 */
	public static void putIntoSourceDocumentMap(String documentID, Map<String, Object> sourceDocumentObject) {
		
		// Replaces any mapping already cached for this documentID.
		sourceDocumentMap.put(documentID, sourceDocumentObject);
	}
	
	/**
	 * 从文档转换缓存中获取不同文档的映射对象
	 * @param toolDocumentIDList 必须工具库id
	 * @param storageID 文档保存id或源文档保存id
	 * @return 文档参数映射对象或源文档与文档参数映射对象
	 * @throws Exception 参数错误时抛出异常
	 */
	@SuppressWarnings("unchecked")
	public static Object getConvertedDocumentMap(String toolDocumentIDList, String storageID) throws Exception{
		
		Map<String, Object> toolDocumentMap = convertedDocumentMap.get(toolDocumentIDList);
		
		Object res = toolDocumentMap;
		
		if(toolDocumentMap != null && storageID != null && !"".equals(storageID)) {
			
			// The nested entry is expected to be a list of maps. The cast is unchecked, so a value
			// of another type only fails where the caller uses it.
			res = (List<Map<String, Object>>) toolDocumentMap.get(storageID);
		}
		
		return res;
	}
	
	/**
	 * 向convertedDocumentMap中放入文档参数映射
	 * @param toolDocumentID 文档库id
	 * @param convertedDocumentObject 所有文档的参数映射对象
	 */
	public static void putIntoConvertedDocumentMap(String toolDocumentID, Map<String, Object> convertedDocumentObject) {
		
		convertedDocumentMap.put(toolDocumentID, convertedDocumentObject);
	}
	
	/**
	 * 检测是否有该文档库
	 * @param documentID 文档库ID
	 * @return 存在该文档库的缓存时返回true
	 */
	public static boolean hasToolDocuemntCache(String documentID) {
		
		if(convertedDocumentMap.containsKey(documentID)) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * 检测是否有某个文档的参数映射对象
	 * @param toolDocumentID 必须工具库id
	 * @param storageID 文档的保存id
	 * @return 存在该文档的参数映射对象时返回true
	 */
	public static boolean hasConvertedDocumentCache(String toolDocumentID, String storageID) {
		
		if(convertedDocumentMap.containsKey(toolDocumentID)) {
			
			Map<String, Object> documents = convertedDocumentMap.get(toolDocumentID);
			
			// Only reached when the tool library is cached. documents can only be null if a null
			// map was put for that key.
			if(documents.containsKey(storageID)) {
				
				return true;
			}
		}
		
		return false;
	}
}
