/*
 * Process-wide static settings and shared state: service URLs, the shared HTTP client, database
 * and MongoDB connection settings, the swap value and its state, and the return-value queues.
 * Nothing here assigns them, so they hold Java defaults (null or 0) until set elsewhere.
 */
package com.fy.wetoband.system;

import com.fy.wetoband.bean.SwapValue;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.impl.client.CloseableHttpClient;
import org.dom4j.Document;

/**
 * 系统常量类
 *
 */
public class SystemConstants {
	
	public static String KEY_SPLITER;		//Key分隔符
	public static String TOMCAT_URL;		//Tomcat的URL
	public static String MAIN_NODE_URL;		//主控服务节点URL
	public static String WTBCORE_URL;		//WTB服务URL
	public static String TOOL_SHOP_URL;		//ToolShop服务URL
	public static CloseableHttpClient HTTP_CLIENT;	//HttpClient
	public static String JDBC_DRIVER;
	public static String JDBC_URL;
	public static String JDBC_USERNAME;
	public static String JDBC_PASSWORD;
	public static String MONGODB_IP;
	public static Integer MONGODB_PORT;
	public static String MONGODB_DBNAME;
	public static String MONGODB_USERNAME;
	public static String MONGODB_PASSWORD;
	public static int SWAP_VALUE_MAX_SIZE;	//交换值最大尺寸
	/**
	 * Read and replaced by the connector threads only while they hold the lock on
	 * SystemConstants.class, together with the state and parameter fields.
	 */
	public static byte[] SWAP_VALUE;	//交换值
	public static SwapValue.SwapValueState SWAP_VALUE_STATU;	//交换值状态
	public static String SWAP_VALUE_PARAM;	//交换值参数
	public static String GET_SWAP_VALUE_IP;	//获取交换值服务IP
	public static int GET_SWAP_VALUE_PORT;	//获取交换值服务端口
	/**
	 * The connector locks on this map itself, so it must be non-null before any order-6 request
	 * arrives.
	 */
	public static Map<Long, LinkedBlockingQueue<byte[]>> RETURN_VALUE_MAP;	//按key存放返回值的队列
	public static Document CALL_TOOL_CONFIG;
	
}
