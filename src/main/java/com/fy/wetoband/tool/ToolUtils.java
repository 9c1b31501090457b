/*
 * Helpers that tool code uses to start and reach its resources, all reading settings from
 * SystemConstants that SystemInit.start fills. Two methods read the tool's config.xml under
 * TOMCAT_URL/WEB-INF/classes: one creates the entry class and one reads the SDK version. Two more
 * open a JDBC connection and a MongoDB client. The rest query the tool shop REST service and map
 * its JSON into ToolInfo or ToolVersionInfo. Failures are logged, not thrown, and come back as
 * null or the default version, so callers must check the result.
 */
package com.fy.wetoband.tool;

import com.fy.wetoband.system.HttpClientResponse;
import com.fy.wetoband.system.HttpClientUtils;
import com.fy.wetoband.system.SystemConstants;
import com.fy.wetoband.tool.manager.Tool;
import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 工具工具类
 */
public class ToolUtils {
	
	private static Logger logger = Logger.getLogger(ToolUtils.class);
	
	/**
	 * 根据config.xml中的入口类生成工具实例
	 * @return 工具实现类实例
	 */
	public static Tool generateToolInstance() {
		
		Tool toolInstance = null;
		
		try {
			
			// The file is parsed again on each call: a TOMCAT_URL of "/opt/app" gives
			// "/opt/app/WEB-INF/classes/config.xml" on Unix.
			Document document = new SAXReader().read(SystemConstants.TOMCAT_URL + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "config.xml");
			
			// If the EntryClass element is missing, elementText gives null and trim throws, which
			// the outer catch logs.
			String entryClass = document.getRootElement().elementText("EntryClass").trim();
			
			try {
				
				Class<?> originClass = Class.forName(entryClass);
				
				// The class must be on the classpath with a public no-argument constructor and
				// must implement Tool; otherwise the error is logged and null is returned.
				toolInstance = (Tool) originClass.newInstance();
			} catch (Exception e) {
				
				logger.error("创建Tool对象（" + entryClass + "）时发生异常", e);
			}
			
		} catch (Exception e) {
			
			logger.error("生成工具对象时发生异常", e);
		}
		
		return toolInstance;
	}
	
	/**
	 * 获取config.xml中的SDK版本信息
	 * @return 使用的SDK版本，默认1.0
	 */
	public static float getToolSDKVersion() {
		
		float toolSDKVersion = 1.0F;
		
		try {
			
			Document document = new SAXReader().read(SystemConstants.TOMCAT_URL + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "config.xml");
			
			// "2.1" becomes 2.1f; a missing or non-numeric SDKVersion keeps the default 1.0.
			toolSDKVersion = Float.valueOf(document.getRootElement().elementText("SDKVersion").trim());
			
		} catch (Exception e) {
			
			logger.error("获取SDKVersion时发生异常，使用默认值1.0", e);
		}
		
		return toolSDKVersion;
	}
	
	/**
	 * 获取指定的数据库连接
	 * @param bandID 玩转社区账号id
	 * @param DBName 数据库的名称
	 * @return 数据库连接
	 */
	public static Connection getConnectionByBvIDAndDBName(long bandID, String DBName) {
		
		Connection conn = null;

		try {

			// Loading the driver class by name lets it register itself with DriverManager.
			Class.forName(SystemConstants.JDBC_DRIVER);

			// The connection comes from the global JDBC settings; it is null on failure, and the
			// caller must close it.
			conn = DriverManager.getConnection(SystemConstants.JDBC_URL, SystemConstants.JDBC_USERNAME, SystemConstants.JDBC_PASSWORD);
			
			logger.info("获取数据库连接成功");

		} catch (Exception e) {
			
			logger.error("获取数据库连接失败", e);
		}

		return conn;
	}
	
	/**
	 * 获取指定的MongoDB连接
	 * @param bandID 玩转社区账号id
	 * @param DBName 数据库的名称
	 * @return 数据库连接，失败时返回null
	 */
	public static MongoClient getMongClientByBvIDAndDBName(long bandID, String DBName) {
		
		MongoClient mongoClient = null;

		try {
			
			ServerAddress serverAddress = new ServerAddress(SystemConstants.MONGODB_IP, SystemConstants.MONGODB_PORT);
			
			List<ServerAddress> serverAddresses = new ArrayList<ServerAddress>();
			
			serverAddresses.add(serverAddress);
			
			// The credential authenticates against MONGODB_DBNAME; a null password throws here and
			// the method returns null.
			MongoCredential credential = MongoCredential.createScramSha1Credential(SystemConstants.MONGODB_USERNAME, SystemConstants.MONGODB_DBNAME, SystemConstants.MONGODB_PASSWORD.toCharArray());
			
			List<MongoCredential> credentials = new ArrayList<MongoCredential>();
			
			credentials.add(credential);
			
			//通过连接认证获取MongoDB连接
			
			mongoClient = new MongoClient(serverAddresses, credentials);
			
			//访问一次数据库以验证连接可用
			mongoClient.getDatabase(SystemConstants.MONGODB_DBNAME).listCollectionNames().first();
			
		} catch (Exception e) {
			
			logger.error("创建连接失败", e);
			
			// A client that was built but failed the check is closed so its resources are
			// released, and null is returned.
			if(mongoClient != null) {
				
				try {
					
					mongoClient.close();
				} catch (Exception e1) {
					
					logger.error("关闭连接失败", e1);
				}

				mongoClient = null;
			}
		}
		
		return mongoClient;
	}
	
	/**
	 * 根据工具ID获取工具信息
	 * @param toolID 工具ID
	 * @return 工具的详细信息
	 */
	public static ToolInfo getToolInfoByID(long toolID) {
		
		String url = SystemConstants.TOOL_SHOP_URL + "/semiTool?query={\"toolID\":{\"eq\":\"" + toolID
				+ "\"}}&resources=[{\"contactInfo\":[]}]";
		
		HttpClientResponse resp = HttpClientUtils.doGet(url, true, false, false);

		if (resp.getStatus() == 200) {

			JSONObject respJSON = JSONObject.fromObject(resp.getEntityAsString());

			// Zero or several matches both give null, so ToolInfo always finds a row at index 0.
			if (respJSON.getInt("total") != 1) {
				return null;
			}
			
			return new ToolInfo(respJSON);
		} else {
			
			logger.error(
					"获取工具" + toolID + "信息失败。接口返回值：" + resp.getStatus() + "，返回信息：" + resp.getEntityAsString());

			return null;
		}
	}
	
	/**
	 * 根据工具别名获取工具信息
	 * @param anotherName 工具别名
	 * @return 工具信息，接口调用失败返回null
	 */
	public static ToolInfo getToolInfoByAnotherName(String anotherName) {

		// Same lookup as getToolInfoByID, but filtered by the alias field.
		String url = SystemConstants.TOOL_SHOP_URL + "/semiTool?query={\"alias\":{\"eq\":\"" + anotherName
				+ "\"}}&resources=[{\"contactInfo\":[]}]";
		
		HttpClientResponse resp = HttpClientUtils.doGet(url, true, false, false);

		if (resp.getStatus() == 200) {

			JSONObject respJSON = JSONObject.fromObject(resp.getEntityAsString());

			if (respJSON.getInt("total") != 1) {
				return null;
			}
			
			return new ToolInfo(respJSON);
		} else {
			
			logger.error(
					"获取工具" + anotherName + "信息失败。接口返回值：" + resp.getStatus() + "，返回信息：" + resp.getEntityAsString());

			return null;
		}
	}
	
	/**
	 * 根据工具ID获取工具版本列表
	 * @param toolID 工具ID
	 * @return 工具版本列表
	 */
	public static List<ToolVersionInfo> getSemiVersionGroupByToolID(long toolID) {
		
		// The query filters on the owning tool, sorts by createDate descending and asks for page 1
		// with count 1, so it returns only the newest version group together with its versions.
		String url = SystemConstants.TOOL_SHOP_URL + "/semiToolVersion/group?query={\"belongSemiTool\":{\"toolID\":{\"eq\":\"" + toolID
				+ "\"}},\"createDate\":{\"sorted\":{\"priority\":1,\"isAsc\":false}}}&page=1&count=1&resources=[{\"includeSemiToolVersions\":[]}]";
		
		HttpClientResponse resp = HttpClientUtils.doGet(url, true, false, false);
		
		if (resp.getStatus() == 200) {
			
			JSONObject jsonObject = JSONObject.fromObject(resp.getEntityAsString());
			
			// Null means the lookup failed; a group with no versions instead gives an empty list.
			if(jsonObject.getJSONArray("rows").size() != 1) {
				
				logger.error("根据工具版本ID获取工具信息失败：" + jsonObject.toString());
				
				return null;
			}
			
			List<ToolVersionInfo> toolVersionInfos = new ArrayList<ToolVersionInfo>();
			
			JSONArray resources = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("includeSemiToolVersions");
			
			for(int i = 0; i < resources.size(); i++) {
				
				toolVersionInfos.add(new ToolVersionInfo(resources.getJSONObject(i)));
			}
			
			return toolVersionInfos;
		}else {
			
			logger.error("根据工具版本ID获取工具信息失败："+ resp.getEntityAsString());
			return null;
		}
	}
}
