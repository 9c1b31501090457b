/*
 * Loads startup settings into the static fields of SystemConstants, which other code such as
 * ToolUtils reads, so start must run before that code. It reads config.properties from the
 * classpath, builds one shared HTTP client with configured timeouts, starts the socket server for
 * swap values, and resets the swap state. It then parses callToolConfig.xml from the classpath
 * into a dom4j Document. An IOException while loading the properties is logged and skips every
 * later step. A missing numeric key makes Integer.valueOf throw a NumberFormatException, which is
 * not caught here and leaves the fields after it unset.
 */
package com.fy.wetoband.system;

import com.fy.wetoband.bean.SwapValue;
import com.fy.wetoband.connector.ConnectorServiceImpl;
import com.fy.wetoband.connector.IConnectorService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class SystemInit {

	private static Logger logger = Logger.getLogger(SystemInit.class);
	
	/**
	 * 系统启动时的初始化工作
	 */
	public void start(){
		
		logger.info("系统启动");
		
		try{
		
			/*
			 * 读取系统配置信息
			 */
			Properties properties = PropertiesLoaderUtils.loadAllProperties("config.properties");
			
			// The key separator is fixed in code, not read from the properties file.
			SystemConstants.KEY_SPLITER = "#";
			
			// Comes from the JVM system property "ToolSDK", not from config.properties, and is
			// null when that property is not set; ToolUtils builds the path to config.xml from it.
			SystemConstants.TOMCAT_URL = System.getProperty("ToolSDK");
			
			SystemConstants.MAIN_NODE_URL = properties.getProperty("MAIN_NODE_URL");
			
			SystemConstants.WTBCORE_URL = properties.getProperty("WTBCORE_URL");
			
			SystemConstants.TOOL_SHOP_URL = properties.getProperty("TOOL_SHOP_URL");
			
			// Each timeout is set in seconds and defaults to "60", then is turned into
			// milliseconds: 30 becomes 30000, and a missing key gives 60000.
			int HTTP_CONN_REQUEST_TIMEOUT_MS = Integer.valueOf(properties.getProperty("HTTP_CONN_REQUEST_TIMEOUT_SECOND", "60")) * 1000;
			
		    int HTTP_CONN_TIMEOUT_MS = Integer.valueOf(properties.getProperty("HTTP_CONN_TIMEOUT_SECOND", "60")) * 1000;
		    
		    int HTTP_SOCKET_TIMEOUT_MS = Integer.valueOf(properties.getProperty("HTTP_SOCKET_TIMEOUT_SECOND", "60")) * 1000;
		    
		    RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(HTTP_CONN_REQUEST_TIMEOUT_MS).setConnectTimeout(HTTP_CONN_TIMEOUT_MS).setSocketTimeout(HTTP_SOCKET_TIMEOUT_MS).build();
		    
		    // Any request made through this shared client that sets no config of its own uses
		    // these three timeouts.
		    SystemConstants.HTTP_CLIENT = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
		    
			SystemConstants.JDBC_DRIVER = properties.getProperty("JDBC_DRIVER");
			SystemConstants.JDBC_URL = properties.getProperty("JDBC_URL");
			SystemConstants.JDBC_USERNAME = properties.getProperty("JDBC_USERNAME");
			SystemConstants.JDBC_PASSWORD = properties.getProperty("JDBC_PASSWORD");
			
			//MONGODB
			SystemConstants.MONGODB_IP = properties.getProperty("MONGODB_IP");
			// Unlike the timeouts these keys have no default, so a missing or non-numeric value
			// throws here.
			SystemConstants.MONGODB_PORT = Integer.valueOf(properties.getProperty("MONGODB_PORT"));
			SystemConstants.MONGODB_DBNAME = properties.getProperty("MONGODB_DBNAME");
			SystemConstants.MONGODB_USERNAME = properties.getProperty("MONGODB_USERNAME");
			SystemConstants.MONGODB_PASSWORD = properties.getProperty("MONGODB_PASSWORD");
			
			SystemConstants.SWAP_VALUE_MAX_SIZE = Integer.valueOf(properties.getProperty("SWAP_VALUE_MAX_SIZE"));
			
			IConnectorService commServerManage = new ConnectorServiceImpl();
			// The server is started before the swap state is reset, and listens on the port given
			// by SWAP_VALUE_SERVER_PORT.
			commServerManage.startServerSocket(Integer.valueOf(properties.getProperty("SWAP_VALUE_SERVER_PORT")));
			SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.EMPTY;
			SystemConstants.SWAP_VALUE_PARAM = null;
			
			SystemConstants.GET_SWAP_VALUE_IP = properties.getProperty("GET_SWAP_VALUE_IP");
			SystemConstants.GET_SWAP_VALUE_PORT = Integer.valueOf(properties.getProperty("GET_SWAP_VALUE_PORT"));
			
			// A plain HashMap from a Long key to a queue of byte arrays; each call to start
			// replaces the whole map.
			SystemConstants.RETURN_VALUE_MAP = new HashMap<Long, LinkedBlockingQueue<byte[]>>();
			
			/**
			 * 读取工具调用配置
			 */
			InputStream inputStream = null;
			
			// A failure in the tool call config is logged as fatal but does not stop startup;
			// CALL_TOOL_CONFIG then keeps whatever value it held before.
			try {
				
				inputStream = this.getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
				
				SAXReader reader = new SAXReader();
		        
				SystemConstants.CALL_TOOL_CONFIG = reader.read(inputStream);
				
			}catch (Exception e) {
				
				logger.fatal("读取工具配置信息时发生异常", e);
			}finally {
				
				// The stream is closed in finally, so it is released whether or not parsing
				// succeeded.
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("关闭inputStream时发生异常", e);
					}
				}
				
			}

			
		    
		}catch(IOException e){
			
			// Only an IOException is caught here; runtime exceptions from parsing numbers pass out
			// of start.
			logger.fatal("配置文件有误，请检测", e);
			
		}
		
	}
	
	/**
	 * 系统关闭时的处理
	 */
	public void stop(){
		
		logger.info("系统关闭");
		
	}
	
}
