/*
 * Base class for computation tools: subclasses implement act and toolMain, and the context fields
 * (view ID, database name, account, token, client type, group ID, object ID) are set through the
 * setters before use. That context feeds lazily obtained JDBC and MongoDB clients. It also feeds
 * the request attributes that forward hands to JSP pages under /WEB-INF/pages/. It is copied into
 * the parameter objects posted when one tool runs another. A call to another tool goes to the URL
 * listed for it in callToolConfig.xml when an entry matches, and otherwise to the main node. Swap
 * values are written into static SystemConstants fields under a class lock and read back over a
 * socket, while return values are queued per object ID in a shared map.
 */
package com.fy.wetoband.tool.manager;

import com.fy.toolshop.constant.ToolConstants;
import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.bean.SelectNodeParam;
import com.fy.wetoband.bean.SwapValue;
import com.fy.wetoband.connector.ConnectorUtils;
import com.fy.wetoband.system.HttpClientResponse;
import com.fy.wetoband.system.HttpClientUtils;
import com.fy.wetoband.system.SystemConstants;
import com.fy.wetoband.tool.ToolCacheClearTask;
import com.fy.wetoband.tool.ToolCacheInfo;
import com.fy.wetoband.tool.ToolInfo;
import com.fy.wetoband.tool.ToolUtils;
import com.fy.wetoband.tool.ToolVersionInfo;
import com.mongodb.MongoClient;
import com.wtb.core.hessian.constant.ToolConstant;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * <p>Title 计算工具抽象类</p>
 * <p>Description 计算工具相关属性及方法</p>
 */
public abstract class Tool
{
	/**
	 * 日志
	 */
	public static Logger	logger					= Logger.getLogger(Tool.class);
	
	/**
	 * 工具url
	 */
	public String			fyToolUrl;
	
	/**
	 * 资源文件url
	 */
	public String			resourceUrl;
	
	/**
	 * 转发url
	 */
	public String			fyForwardUrl;
	
	/**
	 * 调用工具url
	 */
	public String			fyCallToolUrl;
	
	/**
	 * 调用工具动作url
	 */
	public String			callToolActUrl;
	
	/**
	 * 登录token
	 */
	public String			accessToken;
	
	/**
	 * 工具目录地址
	 */
	private String			resourcePath;
	
	/**
	 * 工具名称
	 */
	private String			toolName;
	
	/**
	 * 运行ID
	 */
	private long			bViewId;
	
	/**
	 * 用户账号
	 */
	private String			userAccount;
	
	/**
	 * 工具ID
	 */
	private long			toolId;
	
	/**
	 * 工具版本ID
	 */
	private long			toolVersionId;
	
	/**
	 * 运行工具参数
	 */
	private String			runToolParam;
	
	/**
	 * 数据库名称
	 */
	private String			dbName;
	
	/**
	 * 节点URL
	 */
	private String			wtbOpenInterfaceUrl;
	
	/**
	 * 数据库连接
	 */
	private Connection		connection;
	
	/**
	 * 客户端类型
	 */
	private int				clientType;
	
	/**
	 * 开发能量条
	 */
	private long			developmentBandViewID;
	
	/**
	 * 组ID
	 */
	private long			gid;
	
	/**
	 * mongod链接
	 */
	private MongoClient		mongoClient;
	
	/**
	 * 用户ID
	 */
	private long			userID;
	
	/**
	 * 对象ID
	 */
	private long			objectID;
	
	/**
	 * <p>Title getResourcePath</p>
	 * <p>Description 获取计算工具目录地址</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getResourcePath()
	{
		return resourcePath;
	}
	
	/**
	 * <p>Title setResourcePath</p>
	 * <p>Description 设置计算工具目录地址</p>
	 * 
	 * @param resourcePath
	 * @remark
	 */
	public void setResourcePath(String resourcePath)
	{
		this.resourcePath = resourcePath;
	}
	
	/**
	 * <p>Title getToolName</p>
	 * <p>Description 获取计算工具名称</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getToolName()
	{
		return toolName;
	}
	
	/**
	 * <p>Title setToolName</p>
	 * <p>Description 设置计算工具名称</p>
	 * 
	 * @param
	 * 
	 */
	public void setToolName(String toolName)
	{
		this.toolName = toolName;
	}
	
	/**
	 * <p>Title getbViewId</p>
	 * <p>Description 获取运行计算工具的运行视图ID</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getbViewId()
	{
		return bViewId;
	}
	
	/**
	 * <p>Title setbViewId</p>
	 * <p>Description 设置运行计算工具的运行视图ID</p>
	 * 
	 * @param bViewId
	 * @remark
	 */
	public void setbViewId(long bViewId)
	{
		// Changing the view ID does not affect a JDBC connection or Mongo client that is already
		// cached; getConnection looks a connection up again only once the cached one is null or
		// closed.
		this.bViewId = bViewId;
	}
	
	/**
	 * <p>Title getUserAccount</p>
	 * <p>Description 获取当前计算工具运行的用户账号</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getUserAccount()
	{
		return userAccount;
	}
	
	/**
	 * <p>Title setUserAccount</p>
	 * <p>Description 设置当前计算工具运行的用户账号</p>
	 * 
	 * @param
	 * 
	 */
	public void setUserAccount(String userAccount)
	{
		this.userAccount = userAccount;
	}
	
	/**
	 * <p>Title getToolId</p>
	 * <p>Description 获取当前计算工具的ID</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getToolId()
	{
		return toolId;
	}
	
	/**
	 * <p>Title setToolId</p>
	 * <p>Description 设置当前计算工具的ID</p>
	 * 
	 * @param
	 * 
	 */
	public void setToolId(long toolId)
	{
		this.toolId = toolId;
	}
	
	/**
	 * <p>Title getToolVersionId</p>
	 * <p>Description 获取当前计算工具的版本ID</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getToolVersionId()
	{
		return toolVersionId;
	}
	
	/**
	 * <p>Title setToolVersionId</p>
	 * <p>Description 设置当前计算工具的版本ID</p>
	 * 
	 * @param
	 * 
	 */
	public void setToolVersionId(long toolVersionId)
	{
		this.toolVersionId = toolVersionId;
	}
	
	/**
	 * <p>Title getRunToolParam</p>
	 * <p>Description 获取运行工具参数</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getRunToolParam()
	{
		return runToolParam;
	}
	
	/**
	 * <p>Title setRunToolParam</p>
	 * <p>Description 设置运行工具参数</p>
	 * 
	 * @param
	 * 
	 */
	public void setRunToolParam(String runToolParam)
	{
		// This string is what forward publishes to pages under both the param and rtParam
		// attribute names.
		this.runToolParam = runToolParam;
	}
	
	/**
	 * <p>Title getDbName</p>
	 * <p>Description 获取当前计算工具使用的数据库的名称</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getDbName()
	{
		return dbName;
	}
	
	/**
	 * <p>Title setDbName</p>
	 * <p>Description 设置当前计算工具使用的数据库的名称</p>
	 * 
	 * @param
	 * 
	 */
	public void setDbName(String dbName)
	{
		// Like the view ID, the database name is only read when a connection or Mongo client is
		// next created, so set both before the first getConnection call.
		this.dbName = dbName;
	}
	
	/**
	 * <p>Title getWtbOpenInterfaceUrl</p>
	 * <p>Description 获取当前计算工具使用的wtbopeninterface的url</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getWtbOpenInterfaceUrl()
	{
		return wtbOpenInterfaceUrl;
	}
	
	/**
	 * <p>Title setWtbOpenInterfaceUrl</p>
	 * <p>Description 设置当前计算工具使用的wtbopeninterface的url</p>
	 * 
	 * @param
	 * 
	 */
	public void setWtbOpenInterfaceUrl(String wtbOpenInterfaceUrl)
	{
		this.wtbOpenInterfaceUrl = wtbOpenInterfaceUrl;
	}
	
	/**
	 * <p>Title getConnection</p>
	 * <p>Description 获得数据库连接，只要未关闭，该方法始终返回同一个连接</p>
	 * 
	 * @return Connection
	 * @remark
	 */
	public Connection getConnection()
	{
		try
		{
			if (connection == null || connection.isClosed())
			{
				// ToolUtils resolves the connection from the view ID and database name as they are
				// at this moment; the result is kept and returned by later calls until it is
				// closed, e.g. after closeConnection the next call fetches a fresh one.
				connection = ToolUtils.getConnectionByBvIDAndDBName(bViewId, dbName);
			}
		}
		catch (SQLException e)
		{
			// A SQLException from isClosed or from the lookup is only logged, so the caller
			// receives whatever is cached, which is null if no connection was ever obtained.
			logger.error("分配数据库连接时发生异常", e);
		}
		
		return connection;
	}
	
	/**
	 * <p>Title getMongoClient</p>
	 * <p>Description 获得mongod的链接</p>
	 * 
	 * @return MongoClient
	 * @remark
	 */
	public MongoClient getMongoClient()
	{
		logger.info("getMongoClient时bandID：" + this.bViewId);
		
		try
		{
			// The Mongo client is created once and then never replaced: there is no closed check,
			// and nothing else in this class assigns it, so later changes to bViewId or dbName
			// have no effect on it.
			if (mongoClient == null)
			{
				mongoClient = ToolUtils.getMongClientByBvIDAndDBName(bViewId, dbName);
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and swallowed; the method then returns null when no client
			// was ever created, so callers must check the result.
			logger.error("创建数据库连接时发生异常", e);
		}
		
		return mongoClient;
	}
	
	/**
	 * <p>Title setConnection</p>
	 * <p>Description 设置连接</p>
	 * 
	 * @param connection
	 * @remark
	 */
	public void setConnection(Connection connection)
	{
		// A connection set here is returned by getConnection as long as it stays open; passing
		// null or a closed connection makes the next getConnection look one up.
		this.connection = connection;
	}
	
	/**
	 * <p>Title getClientType</p>
	 * <p>Description 获取客户端类型</p>
	 * 
	 * @return int
	 * @remark
	 */
	public int getClientType()
	{
		return clientType;
	}
	
	/**
	 * <p>Title setClientType</p>
	 * <p>Description 设置客户端类型</p>
	 * 
	 * @param clientType
	 * @remark
	 */
	public void setClientType(int clientType)
	{
		// The client type is copied into forward's attributes and into the parameters of both
		// local and main-node tool calls.
		this.clientType = clientType;
	}
	
	/**
	 * <p>Title getDevelopmentBandViewID</p>
	 * <p>Description 获取开发能量条</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getDevelopmentBandViewID()
	{
		return developmentBandViewID;
	}
	
	/**
	 * <p>Title setDevelopmentBandViewID</p>
	 * <p>Description 设置开发能量条</p>
	 * 
	 * @param developmentBandViewID
	 * @remark
	 */
	public void setDevelopmentBandViewID(long developmentBandViewID)
	{
		this.developmentBandViewID = developmentBandViewID;
	}
	
	/**
	 * <p>Title getGid</p>
	 * <p>Description 获取组ID</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getGid()
	{
		return gid;
	}
	
	/**
	 * <p>Title setGid</p>
	 * <p>Description 设置组ID</p>
	 * 
	 * @param gid
	 * @remark
	 */
	public void setGid(long gid)
	{
		// Sent as the separate gid form field with every tool call routed through the main node.
		this.gid = gid;
	}
	
	/**
	 * <p>Title getUserID</p>
	 * <p>Description 获取用户ID</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getUserID()
	{
		return userID;
	}
	
	/**
	 * <p>Title setUserID</p>
	 * <p>Description 设置用户ID</p>
	 * 
	 * @param userID
	 * @remark
	 */
	public void setUserID(long userID)
	{
		this.userID = userID;
	}
	
	/**
	 * <p>Title getObjectID</p>
	 * <p>Description 获取objectID</p>
	 * 
	 * @return long
	 * @remark
	 */
	public long getObjectID()
	{
		return objectID;
	}
	
	/**
	 * <p>Title setObjectID</p>
	 * <p>Description 设置对象ID</p>
	 * 
	 * @param objectID
	 * @remark
	 */
	public void setObjectID(long objectID)
	{
		// The object ID is the key under which setReturnValue queues values in the shared return
		// value map, so it must be set before that call.
		this.objectID = objectID;
	}
	
	/**
	 * <p>Title closeConnection</p>
	 * <p>Description 关闭数据库连接</p>
	 * 
	 * @remark
	 */
	public void closeConnection()
	{
		try
		{
			// The closed check makes repeated calls harmless; the field keeps the closed
			// connection, which getConnection treats as a signal to fetch a new one.
			if (connection != null && !connection.isClosed())
				connection.close();
			
		}
		catch (SQLException e)
		{
			logger.error("关闭数据库连接时发生异常", e);
		}
	}
	
	/**
	 * <p>Title getConnectionByBViewID</p>
	 * <p>Description 根据bviewID获取连接，已经废弃</p>
	 * 
	 * @return
	 * @remark
	 */
	@Deprecated
	public Connection getConnectionByBViewID()
	{
		// Delegates, so it shares the cached connection and its reuse rules with getConnection.
		return getConnection();
	}
	
	/**
	 * <p>Title: act</p>
	 * <p>Description:动作类交互的抽象方法 </p>
	 * 
	 * @param request
	 * @param response
	 */
	public abstract void act(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * <p>Title: toolMain</p>
	 * <p>Description: 计算工具运行入口，已经废弃</p>
	 * 
	 * @param request
	 * @param response
	 */
	@Deprecated
	public abstract Object toolMain(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * <p>Title: toolMain</p>
	 * <p>Description: 计算工具运行入口</p>
	 * 
	 * @param toolParam
	 */
	public abstract Object toolMain(RunToolParam toolParam);
	
	/**
	 * <p>Title: forward</p>
	 * <p>Description:工具内部交互  </p>
	 * 
	 * @param request
	 * @param response
	 * @param destination
	 * @throws UnsupportedEncodingException
	 */
	public void forward(HttpServletRequest request, HttpServletResponse response, String destination)
		throws UnsupportedEncodingException
	{
		logger.info("进入工具内部页面跳转");
		
		// The encodings are set before any parameter is read and before the page writes output, so
		// UTF-8 text is decoded from the request and written to the response consistently.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html;charset=utf-8");
		
		String pagePath = "/WEB-INF/pages/";
		
		// Each single-valued request parameter is republished as a request attribute of the same
		// name, so a page can read form fields and the fixed attributes below in the same way.
		Enumeration<String> params = request.getParameterNames();
		while (params.hasMoreElements())
		{
			String param = params.nextElement();
			String[] values = request.getParameterValues(param);
			
			// 不做处理数组参数
			if (values.length == 1)
			{
				String value = values[0];
				// Empty values are dropped and an attribute that already exists is never
				// overwritten, e.g. a parameter x=5 is skipped when some earlier step already set
				// attribute x.
				if (value.length() == 0 || request.getAttribute(param) != null)
				{
					continue;
				}
				request.setAttribute(param, value);
			}
		}
		
		// These fixed attributes are set after the copy loop, so they replace any same-named
		// parameter copied above; a request parameter named userAccount cannot override the tool's
		// own account.
		request.setAttribute("fyToolUrl", fyToolUrl);
		request.setAttribute("resourceUrl", resourceUrl);
		request.setAttribute("fyForwardUrl", fyForwardUrl);
		request.setAttribute("fyCallToolUrl", fyCallToolUrl);
		request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);
		
		request.setAttribute("userAccount", userAccount);
		// The view ID and the run parameter are each published under two names, bViewID/bViewId
		// and param/rtParam, so a page may read either spelling.
		request.setAttribute("bViewID", bViewId);
		request.setAttribute("bViewId", bViewId);
		request.setAttribute("toolID", toolId);
		request.setAttribute("toolVersionID", toolVersionId);
		request.setAttribute("developmentBandView", developmentBandViewID);
		request.setAttribute("param", getRunToolParam());
		request.setAttribute("rtParam", getRunToolParam());
		
		request.setAttribute("accessToken", accessToken);
		request.setAttribute("clientType", clientType);
		
		try
		{
			// destination is appended to /WEB-INF/pages/ as given, e.g. result.jsp forwards to
			// /WEB-INF/pages/result.jsp; a failed forward is only logged and not rethrown, so the
			// caller cannot tell it from success.
			request.getRequestDispatcher(pagePath + destination).forward(request, response);
			return;
		}
		catch (Exception e)
		{
			logger.error("重定向时发生异常", e);
		}
	}
	
	/**
	 * 运行其他工具
	 * 
	 * @param toolID
	 *            工具ID
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<Object, Object> runToolMain(long toolID, long toolVersionID, String param)
		throws Exception
	{
		// The failure map carries result=false and a message under value; on success the parsed
		// JSONObject is returned instead, which is itself a Map.
		Map<Object, Object> result = new HashMap<Object, Object>();
		
		InputStream inputStream = null;
		Document document = null;
		
		try
		{
			// callToolConfig.xml is read from the classpath on every call; any read or parse
			// failure returns null rather than a failure map, so callers must handle both
			// outcomes.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
			document = new SAXReader().read(inputStream);
		}
		catch (Exception e)
		{
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
		
		boolean localCallTool = false;
		Element element = null;
		
		// The first callTool entry whose toolID text equals the decimal form of toolID wins, e.g.
		// 42 matches <toolID>42</toolID> but not text with surrounding spaces, since elementText
		// is compared untrimmed.
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		while (iterator.hasNext())
		{
			element = iterator.next();
			if (String.valueOf(toolID).equals(element.elementText("toolID")))
			{
				localCallTool = true;
				break;
			}
		}
		
		// The local branch is tried before the toolID check further down, so a listed entry whose
		// toolID is 0 or negative is still called.
		if (localCallTool)
		{
			// 本地调用工具，地址取自callToolConfig.xml
			String url = null;
			int hasDB = 0;
			
			try
			{
				url = element.elementText("url");
				// A missing hasDB element gives null text and a non-numeric one fails parsing;
				// both throw NumberFormatException and end in the failure map below.
				hasDB = Integer.valueOf(element.elementText("hasDB"));
			}
			catch (Exception e)
			{
				logger.error("callToolConfig.xml配置有误，请修改", e);
				result.put("result", false);
				result.put("value", "callToolConfig.xml配置有误");
				return result;
			}
			
			// The local target receives a fixed profile: empty database name, zero bands, Java, no
			// UI, MEANLESS platform, server run platform and JSON return type; only hasDB comes
			// from the config, and the token, client type, account, IDs and param come from this
			// tool and the arguments.
			RunToolParam runToolParam = new RunToolParam();
			runToolParam.setAccessToken(accessToken);
			runToolParam.setClientType(clientType);
			runToolParam.setDBName("");
			runToolParam.setDevelopmentBandID(0);
			runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
			runToolParam.setHasDB(hasDB);
			runToolParam.setHasUI(ToolVersionConstants.HasUI.NO.value());
			runToolParam.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
			runToolParam.setParam(param);
			runToolParam.setReturnValueType(ToolVersionConstants.ReturnValueType.JSON.value());
			runToolParam.setRunningBandID(0);
			runToolParam.setRunPlatform(ToolConstant.RunPlatform.SERVER.value());
			runToolParam.setToolID(toolID);
			runToolParam.setToolVersionID(toolVersionID);
			runToolParam.setUserAccount(userAccount);
			
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("tp", runToolParam.toString()));
			// The parameter object travels as its toString form in a single form field named tp,
			// posted to the configured url followed by /runTool.
			HttpClientResponse runToolResponse = HttpClientUtils.doPost(url
				+ "/runTool", nameValuePairList, true, false, false);
			
			// Only status 200 counts as success; the body must then be JSON, because
			// JSONObject.fromObject parses it directly and an invalid body throws out of this
			// method.
			if (runToolResponse.getStatus() == 200)
			{
				return JSONObject.fromObject(runToolResponse.getEntityAsString());
			}
			else
			{
				// Any other status is logged, and both the status and the body text are returned
				// in the value entry of the failure map.
				logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
					+ runToolResponse.getEntityAsString());
				
				result.put("result", false);
				result.put("value", "调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
					+ runToolResponse.getEntityAsString());
				return result;
			}
		}
		
		// From here on, the target is resolved through the main node, which needs a positive tool
		// ID; zero or less returns a failure map without sending any request.
		if (toolID <= 0)
		{
			logger.error("被调用的工具ID错误：" + toolID);
			
			result.put("result", false);
			result.put("value", "被调用工具ID错误：" + toolID);
			
			return result;
		}
		
		ToolInfo toolInfo = ToolUtils.getToolInfoByID(toolID);
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(toolID);
		
		// A version ID of zero or less means choose one: the first version from
		// getSemiVersionGroupByToolID whose operation platform is MEANLESS is used, so list order
		// decides, e.g. versions [A on another platform, B and C on MEANLESS] yield B.
		if (toolVersionID <= 0)
		{
			List<ToolVersionInfo> toolVersionList = ToolUtils
				.getSemiVersionGroupByToolID(toolID);
			ToolVersionInfo toolVersionInfo = null;
			for (ToolVersionInfo toolVersionInfoTemp : toolVersionList)
			{
				if (toolVersionInfoTemp.getOperationPlatform() == ToolVersionConstants.OperationPlatform.MEANLESS
					.value())
				{
					toolVersionInfo = toolVersionInfoTemp;
					break;
				}
			}
			
			// When there is no MEANLESS version, including when the list is empty, a failure map
			// naming the required platform is returned.
			if (toolVersionInfo == null)
			{
				result.put("result", false);
				result.put("value", "无可用的工具版本！需要的版本："
					+ ToolVersionConstants.OperationPlatform.MEANLESS);
				
				return result;
			}
			else
			{
				snp.setToolVersionID(toolVersionInfo.getToolVersionID());
			}
		}
		else
		{
			snp.setToolVersionID(toolVersionID);
		}
		
		// The running band is the target tool's development band, and the platform sent is always
		// MEANLESS, even when an explicit version ID was passed in.
		snp.setRunningBandID(toolInfo.getDevelopmentBandID());
		snp.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
		snp.setUserAccount(userAccount);
		snp.setParam(param);
		snp.setAccessToken(accessToken);
		snp.setClientType(getClientType());
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		// The main node receives snp as its toString text, plus this tool's group ID in the gid
		// field.
		nameValuePairList.add(new BasicNameValuePair("snp", snp.toString()));
		nameValuePairList.add(new BasicNameValuePair("gid", String.valueOf(gid)));
		HttpClientResponse runToolResponse = HttpClientUtils.doPost(
			SystemConstants.MAIN_NODE_URL + "/runTool", nameValuePairList,
			true, false, false);
		
		// Status handling is the same as in the local branch: a 200 response is parsed as JSON,
		// and any other status becomes a failure map.
		if (runToolResponse.getStatus() == 200)
		{
			return JSONObject.fromObject(runToolResponse.getEntityAsString());
		}
		else
		{
			logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
				+ runToolResponse.getEntityAsString());
			
			result.put("result", false);
			result.put("value", "调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
				+ runToolResponse.getEntityAsString());
			return result;
		}
	}
	
	/**
	 * 运行其他工具
	 * 
	 * @param anotherName
	 *            工具别名
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<Object, Object> runToolMain(String anotherName, long toolVersionID, String param)
		throws Exception
	{
		// Works like the ID overload, but matches config entries by alias and looks the tool up by
		// alias before choosing a version.
		Map<Object, Object> result = new HashMap<Object, Object>();
		
		InputStream inputStream = null;
		Document document = null;
		
		try
		{
			inputStream = this.getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
			document = new SAXReader().read(inputStream);
		}
		catch (Exception e)
		{
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
		
		boolean localCallTool = false;
		Element element = null;
		
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		while (iterator.hasNext())
		{
			element = iterator.next();
			// Entries are matched on the exact anotherName text, and the first match wins; a null
			// alias throws NullPointerException here, after the config has already been read.
			if (anotherName.equals(element.elementText("anotherName")))
			{
				localCallTool = true;
				break;
			}
		}
		
		if (localCallTool)
		{
			// 本地调用工具，地址取自callToolConfig.xml
			String url = null;
			int hasDB = 0;
			
			try
			{
				url = element.elementText("url");
				hasDB = Integer.valueOf(element.elementText("hasDB"));
			}
			catch (Exception e)
			{
				logger.error("callToolConfig.xml配置有误，请修改", e);
				
				result.put("result", false);
				result.put("value", "callToolConfig.xml配置有误");
				
				return result;
			}
			
			RunToolParam runToolParam = new RunToolParam();
			runToolParam.setAccessToken(accessToken);
			runToolParam.setClientType(clientType);
			runToolParam.setDBName("");
			runToolParam.setDevelopmentBandID(0);
			runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
			runToolParam.setHasDB(hasDB);
			runToolParam.setHasUI(ToolVersionConstants.HasUI.NO.value());
			runToolParam.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
			runToolParam.setParam(param);
			runToolParam.setReturnValueType(ToolVersionConstants.ReturnValueType.JSON.value());
			runToolParam.setRunningBandID(0);
			runToolParam.setRunPlatform(ToolConstant.RunPlatform.SERVER.value());
			// Only the alias is known in this branch, so the tool ID sent is 0 and the caller's
			// toolVersionID is passed as given, even when it is zero or negative.
			runToolParam.setToolID(0);
			runToolParam.setToolVersionID(toolVersionID);
			runToolParam.setUserAccount(userAccount);
			
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("tp", runToolParam.toString()));
			HttpClientResponse runToolResponse = HttpClientUtils.doPost(url
				+ "/runTool", nameValuePairList, true, false, false);
			
			if (runToolResponse.getStatus() == 200)
			{
				return JSONObject.fromObject(runToolResponse.getEntityAsString());
			}
			else
			{
				logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
					+ runToolResponse.getEntityAsString());
				
				result.put("result", false);
				result.put("value", "调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
					+ runToolResponse.getEntityAsString());
				
				return result;
			}
		}
		
		// The alias is resolved to a tool record; a null result returns a failure map, and the
		// tool ID found drives the version choice below.
		ToolInfo toolInfo = ToolUtils.getToolInfoByAnotherName(anotherName);
		
		if (toolInfo == null)
		{
			result.put("result", false);
			result.put("value", "根据工具别名获取工具信息失败");
			
			return result;
		}
		
		long toolID = toolInfo.getToolID();
		
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(toolID);
		
		// Versions are chosen as in the ID overload: the first MEANLESS version is used when
		// toolVersionID is zero or less.
		if (toolVersionID <= 0)
		{
			List<ToolVersionInfo> toolVersionList = ToolUtils
				.getSemiVersionGroupByToolID(toolID);
			ToolVersionInfo toolVersionInfo = null;
			for (ToolVersionInfo toolVersionInfoTemp : toolVersionList)
			{
				if (toolVersionInfoTemp.getOperationPlatform() == ToolVersionConstants.OperationPlatform.MEANLESS
					.value())
				{
					toolVersionInfo = toolVersionInfoTemp;
					break;
				}
			}
			
			if (toolVersionInfo == null)
			{
				result.put("result", false);
				result.put("value", "无可用的工具版本！需要的版本："
					+ ToolVersionConstants.OperationPlatform.MEANLESS);
				
				return result;
			}
			else
			{
				snp.setToolVersionID(toolVersionInfo.getToolVersionID());
			}
		}
		else
		{
			snp.setToolVersionID(toolVersionID);
		}
		
		snp.setRunningBandID(toolInfo.getDevelopmentBandID());
		snp.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
		snp.setUserAccount(userAccount);
		snp.setParam(param);
		snp.setAccessToken(accessToken);
		snp.setClientType(getClientType());
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("snp", snp.toString()));
		nameValuePairList.add(new BasicNameValuePair("gid", String.valueOf(gid)));
		HttpClientResponse runToolResponse = HttpClientUtils.doPost(
			SystemConstants.MAIN_NODE_URL + "/runTool", nameValuePairList,
			true, false, false);
		
		if (runToolResponse.getStatus() == 200)
		{
			return JSONObject.fromObject(runToolResponse.getEntityAsString());
		}
		else
		{
			logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
				+ runToolResponse.getEntityAsString());
			
			result.put("result", false);
			result.put("value", "调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
				+ runToolResponse.getEntityAsString());
			
			return result;
		}
	}
	
	/**
	 * 运行其他工具(返回二进制，含有交换值）
	 * 
	 * @param toolID
	 *            工具ID
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数
	 * @return
	 */
	public byte[] runToolMain4Byte(long toolID, long toolVersionID, String param)
		throws Exception
	{
		// Routing is the same as in the JSON overload, but every failure (bad config, unknown
		// version, non-200 status) returns null instead of a map, so only the log tells them
		// apart.
		InputStream inputStream = null;
		Document document = null;
		
		try
		{
			inputStream = this.getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
			document = new SAXReader().read(inputStream);
		}
		catch (Exception e)
		{
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
		
		boolean localCallTool = false;
		Element element = null;
		
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		while (iterator.hasNext())
		{
			element = iterator.next();
			if (String.valueOf(toolID).equals(element.elementText("toolID")))
			{
				localCallTool = true;
				break;
			}
		}
		
		if (localCallTool)
		{
			// 本地调用工具，地址取自callToolConfig.xml
			String url = null;
			int hasDB = 0;
			
			try
			{
				url = element.elementText("url");
				hasDB = Integer.valueOf(element.elementText("hasDB"));
			}
			catch (Exception e)
			{
				logger.error("callToolConfig.xml配置有误，请修改", e);
				return null;
			}
			
			RunToolParam runToolParam = new RunToolParam();
			runToolParam.setAccessToken(accessToken);
			runToolParam.setClientType(clientType);
			runToolParam.setDBName("");
			runToolParam.setDevelopmentBandID(0);
			runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
			runToolParam.setHasDB(hasDB);
			runToolParam.setHasUI(ToolVersionConstants.HasUI.NO.value());
			runToolParam.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
			runToolParam.setParam(param);
			// BYTES is requested here, and doPost is called with the flags false, true, false,
			// which the byte overloads pair with getEntityAsByteArray.
			runToolParam.setReturnValueType(ToolVersionConstants.ReturnValueType.BYTES.value());
			runToolParam.setRunningBandID(0);
			runToolParam.setRunPlatform(ToolConstant.RunPlatform.SERVER.value());
			runToolParam.setToolID(toolID);
			runToolParam.setToolVersionID(toolVersionID);
			runToolParam.setUserAccount(userAccount);
			
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("tp", runToolParam.toString()));
			HttpClientResponse runToolResponse = HttpClientUtils.doPost(url
				+ "/runTool", nameValuePairList, false, true, false);
			
			if (runToolResponse.getStatus() == 200)
			{
				// The response body is returned as raw bytes without any decoding.
				return runToolResponse.getEntityAsByteArray();
			}
			else
			{
				logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
					+ runToolResponse.getEntityAsString());
				
				return null;
			}
		}
		
		// As in the JSON overload, the ID check applies only after no config entry matched.
		if (toolID <= 0)
		{
			logger.error("被调用的工具ID错误：" + toolID);
			return null;
		}
		
		ToolInfo toolInfo = ToolUtils.getToolInfoByID(toolID);
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(toolID);
		
		// The version choice is the same as in the JSON overloads; when no MEANLESS version
		// exists, that is logged and null is returned.
		if (toolVersionID <= 0)
		{
			List<ToolVersionInfo> toolVersionList = ToolUtils
				.getSemiVersionGroupByToolID(toolID);
			ToolVersionInfo toolVersionInfo = null;
			for (ToolVersionInfo toolVersionInfoTemp : toolVersionList)
			{
				if (toolVersionInfoTemp.getOperationPlatform() == ToolVersionConstants.OperationPlatform.MEANLESS
					.value())
				{
					toolVersionInfo = toolVersionInfoTemp;
					break;
				}
			}
			
			if (toolVersionInfo == null)
			{
				logger.error("无可用的工具版本！需要的版本："
					+ ToolVersionConstants.OperationPlatform.MEANLESS);
				
				return null;
			}
			else
			{
				snp.setToolVersionID(toolVersionInfo.getToolVersionID());
			}
		}
		else
		{
			snp.setToolVersionID(toolVersionID);
		}
		
		snp.setRunningBandID(toolInfo.getDevelopmentBandID());
		snp.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
		snp.setUserAccount(userAccount);
		snp.setParam(param);
		snp.setAccessToken(accessToken);
		snp.setClientType(getClientType());
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("snp", snp.toString()));
		nameValuePairList.add(new BasicNameValuePair("gid", String.valueOf(gid)));
		HttpClientResponse runToolResponse = HttpClientUtils.doPost(
			SystemConstants.MAIN_NODE_URL + "/runTool", nameValuePairList,
			false, true, false);
		
		if (runToolResponse.getStatus() == 200)
		{
			return runToolResponse.getEntityAsByteArray();
		}
		else
		{
			logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
				+ runToolResponse.getEntityAsString());
			
			return null;
		}
	}
	
	/**
	 * 运行其他工具(返回二进制，含有交换值）
	 * 
	 * @param anotherName
	 *            工具别名
	 * @param toolVersionID
	 *            工具版本ID
	 * @param param
	 *            参数
	 * @return
	 */
	public byte[] runToolMain4Byte(String anotherName, long toolVersionID, String param)
		throws Exception
	{
		// Combines the alias matching of the String overload with the byte return of the long
		// overload, and every failure returns null.
		InputStream inputStream = null;
		Document document = null;
		
		try
		{
			inputStream = this.getClass().getClassLoader().getResourceAsStream("callToolConfig.xml");
			document = new SAXReader().read(inputStream);
		}
		catch (Exception e)
		{
			logger.error("读取工具配置信息时发生异常", e);
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
		
		boolean localCallTool = false;
		Element element = null;
		
		Iterator<Element> iterator = document.getRootElement().elementIterator("callTool");
		while (iterator.hasNext())
		{
			element = iterator.next();
			if (anotherName.equals(element.elementText("anotherName")))
			{
				localCallTool = true;
				break;
			}
		}
		
		if (localCallTool)
		{
			// 本地调用工具，地址取自callToolConfig.xml
			String url = null;
			int hasDB = 0;
			
			try
			{
				url = element.elementText("url");
				hasDB = Integer.valueOf(element.elementText("hasDB"));
			}
			catch (Exception e)
			{
				logger.error("callToolConfig.xml配置有误，请修改", e);
				return null;
			}
			
			RunToolParam runToolParam = new RunToolParam();
			runToolParam.setAccessToken(accessToken);
			runToolParam.setClientType(clientType);
			runToolParam.setDBName("");
			runToolParam.setDevelopmentBandID(0);
			runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
			runToolParam.setHasDB(hasDB);
			runToolParam.setHasUI(ToolVersionConstants.HasUI.NO.value());
			runToolParam.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
			runToolParam.setParam(param);
			runToolParam.setReturnValueType(ToolVersionConstants.ReturnValueType.BYTES.value());
			runToolParam.setRunningBandID(0);
			runToolParam.setRunPlatform(ToolConstant.RunPlatform.SERVER.value());
			// The tool ID is sent as 0 because only the alias is known; the version ID is
			// forwarded unchanged.
			runToolParam.setToolID(0);
			runToolParam.setToolVersionID(toolVersionID);
			runToolParam.setUserAccount(userAccount);
			
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("tp", runToolParam.toString()));
			HttpClientResponse runToolResponse = HttpClientUtils.doPost(url
				+ "/runTool", nameValuePairList, false, true, false);
			
			if (runToolResponse.getStatus() == 200)
			{
				return runToolResponse.getEntityAsByteArray();
			}
			else
			{
				logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
					+ runToolResponse.getEntityAsString());
				
				return null;
			}
		}
		
		// A null record for the alias is logged and returns null before any request is sent to the
		// main node.
		ToolInfo toolInfo = ToolUtils.getToolInfoByAnotherName(anotherName);
		
		if (toolInfo == null)
		{
			logger.error("被调用的工具别名错误：" + anotherName);
			return null;
		}
		
		long toolID = toolInfo.getToolID();
		
		SelectNodeParam snp = new SelectNodeParam();
		snp.setToolID(toolID);
		
		if (toolVersionID <= 0)
		{
			List<ToolVersionInfo> toolVersionList = ToolUtils
				.getSemiVersionGroupByToolID(toolID);
			ToolVersionInfo toolVersionInfo = null;
			for (ToolVersionInfo toolVersionInfoTemp : toolVersionList)
			{
				if (toolVersionInfoTemp.getOperationPlatform() == ToolVersionConstants.OperationPlatform.MEANLESS
					.value())
				{
					toolVersionInfo = toolVersionInfoTemp;
					break;
				}
			}
			
			if (toolVersionInfo == null)
			{
				logger.error("无可用的工具版本！需要的版本："
					+ ToolVersionConstants.OperationPlatform.MEANLESS);
				
				return null;
			}
			else
			{
				snp.setToolVersionID(toolVersionInfo.getToolVersionID());
			}
		}
		else
		{
			snp.setToolVersionID(toolVersionID);
		}
		
		snp.setRunningBandID(toolInfo.getDevelopmentBandID());
		snp.setOperationPlatform(ToolVersionConstants.OperationPlatform.MEANLESS.value());
		snp.setUserAccount(userAccount);
		snp.setParam(param);
		snp.setAccessToken(accessToken);
		snp.setClientType(getClientType());
		
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		nameValuePairList.add(new BasicNameValuePair("snp", snp.toString()));
		nameValuePairList.add(new BasicNameValuePair("gid", String.valueOf(gid)));
		HttpClientResponse runToolResponse = HttpClientUtils.doPost(
			SystemConstants.MAIN_NODE_URL + "/runTool", nameValuePairList,
			false, true, false);
		
		if (runToolResponse.getStatus() == 200)
		{
			return runToolResponse.getEntityAsByteArray();
		}
		else
		{
			logger.error("调用工具出错，状态码：" + runToolResponse.getStatus() + "，信息："
				+ runToolResponse.getEntityAsString());
			
			return null;
		}
	}
	
	/**
	 * <p>Title getToolConfig</p>
	 * <p>Description 读取配置文件</p>
	 * 
	 * @return String
	 * @remark
	 */
	public String getToolConfig()
		throws DocumentException
	{
		InputStream inputStream = null;
		
		try
		{
			// config.xml is read from the classpath on each call; nothing is cached.
			inputStream = this.getClass().getClassLoader().getResourceAsStream("config.xml");
			Document document = new SAXReader().read(inputStream);
			
			// Returns the trimmed text of the root's toolConfig child; if that child is absent,
			// elementText gives null and trim throws, which the catch below turns into a null
			// return.
			return document.getRootElement().elementText("toolConfig").trim();
		}
		catch (Exception e)
		{
			logger.error("读取工具配置信息时发生异常", e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
		}
		
		// Reached only when reading failed, so null means the file could not be read or had no
		// toolConfig element.
		return null;
	}
	
	/**
	 * <p>Title: putSwapValue</p>
	 * <p>Description: 向交换值管理系统传入交换值</p>
	 * 
	 * @param swapValue
	 *            交换值
	 * @param swapValueParam
	 *            交换值的相关参数（例如图表，swapValueParam描述了该图表是哪个工具产生、应处于何能量条下）
	 * @return SwapValueState状态
	 */
	public SwapValue.SwapValueState putSwapValue(byte[] swapValue, String swapValueParam)
	{
		// 交换值大小限制
		if (SystemConstants.SWAP_VALUE_MAX_SIZE > 0 && swapValue.length > SystemConstants.SWAP_VALUE_MAX_SIZE)
		{
			// A limit of zero or less disables the check; e.g. with a limit of 1024, a 1025-byte
			// array is rejected and the stored value stays unchanged. A null array fails at the
			// length check with NullPointerException.
			return SwapValue.SwapValueState.TOOLARGE;
		}
		
		// The array is cloned, so later changes to the caller's array do not alter the stored
		// value. Storing always replaces any earlier value, parameter and state, under the lock
		// that the swap value service reads and clears them under.
		synchronized (SystemConstants.class)
		{
			SystemConstants.SWAP_VALUE = swapValue.clone();
			SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.NORMAL;
			SystemConstants.SWAP_VALUE_PARAM = swapValueParam;
		}
		
		// NORMAL is returned whether or not an earlier value was overwritten; putSwapValueIfEmpty
		// is the variant that refuses to replace a stored value.
		return SwapValue.SwapValueState.NORMAL;
	}
	
	/**
	 * <p>Title: putSwapValueIfEmpty</p>
	 * <p>Description: 向交换值管理系统传入交换值(当交换值容器为空时）</p>
	 * 
	 * @param swapValue
	 *            交换值
	 * @param swapValueParam
	 *            交换值的相关参数（例如图表，swapValueParam描述了该图表是哪个工具产生、应处于何能量条下）
	 * @return SwapValueState状态
	 */
	public SwapValue.SwapValueState putSwapValueIfEmpty(byte[] swapValue, String swapValueParam)
	{
		// "Empty" means the stored state is anything other than NORMAL. The value is stored only
		// when the container is empty and the size limit, if positive, allows it.
		// Checked and stored under one lock, so two tools cannot both fill an empty container.
		synchronized (SystemConstants.class)
		{
			if (SystemConstants.SWAP_VALUE_STATU != SwapValue.SwapValueState.NORMAL
				&& (SystemConstants.SWAP_VALUE_MAX_SIZE <= 0 || swapValue.length <= SystemConstants.SWAP_VALUE_MAX_SIZE))
			{
				SystemConstants.SWAP_VALUE = swapValue.clone();
				SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.NORMAL;
				SystemConstants.SWAP_VALUE_PARAM = swapValueParam;
			
				return SwapValue.SwapValueState.NORMAL;
			}
			else
			{
				if (SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL)
				{
					// A stored value takes precedence: NOT_EMPTY is returned even when the new
					// array would also be too large.
					return SwapValue.SwapValueState.NOT_EMPTY;
				}
				else if (SystemConstants.SWAP_VALUE_MAX_SIZE > 0 && swapValue.length > SystemConstants.SWAP_VALUE_MAX_SIZE)
				{
					// Reached when the container is empty but the array exceeds a positive size
					// limit; nothing is stored.
					return SwapValue.SwapValueState.TOOLARGE;
				}
				else
				{
					return SwapValue.SwapValueState.UNKNOWN_ERROR;
				}
			}
		}
	}
	
	/**
	 * <p>Title: readSwapValue</p>
	 * <p>Description: 从交换值管理系统中读取交换值</p>
	 * 
	 * @param anotherName
	 *            工具别名
	 * @return 交换值
	 */
	public SwapValue readSwapValue(String anotherName)
	{
		SwapValue swapValue = new SwapValue();
		
		Socket socket = null;
		OutputStream outputStream = null;
		DataInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try
		{
			// Each call opens its own socket to the configured swap value address and closes it in
			// finally, so nothing is reused between reads.
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
			
			byte[] intByte = new byte[4];
			// The request is a single 4-byte integer encoded by ConnectorUtils;
			// readSwapValueAndClear, readSwapValueParam and getReturnValue use the same framing
			// with other integers.
			ConnectorUtils.setIntToBytes(intByte, 2);
			outputStream.write(intByte);
			
			// readFully blocks until all 4 state bytes arrive and throws EOFException if the peer
			// closes first, which ends in UNKNOWN_ERROR.
			inputStream.readFully(intByte, 0, 4);
			int state = ConnectorUtils.getIntFromBytes(intByte);
			
			// Only the NORMAL state carries a payload. It is a 4-byte parameter length, then the parameter
			// bytes, then the value bytes up to the end of the stream. Any other state leaves
			// value and parameter null and is only translated into a SwapValueState.
			if (state == SwapValue.SwapValueState.NORMAL.getValue())
			{
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesLength = -1;
				
				inputStream.readFully(intByte, 0, 4);
				int paramLength = ConnectorUtils.getIntFromBytes(intByte);
				// A negative length means there is no parameter: it stays null and the value bytes
				// are read next.
				if (paramLength >= 0)
				{
					// The parameter is read in 1024-byte chunks, e.g. a length of 2500 reads 1024,
					// then 1024, then the last 452; a length of exactly 1024 skips the loop and is
					// read in the final call.
					while (paramLength > 1024)
					{
						inputStream.readFully(bytes, 0, 1024);
						byteArrayOutputStream.write(bytes, 0, 1024);
						
						paramLength -= 1024;
					}
					
					inputStream.readFully(bytes, 0, paramLength);
					byteArrayOutputStream.write(bytes, 0, paramLength);
					
					// The collected parameter bytes are decoded as UTF-8 into the result object.
					swapValue.swapValueParam = new String(byteArrayOutputStream.toByteArray(),
						"UTF-8");
				}
				else
				{
					swapValue.swapValueParam = null;
				}
				
				// The same buffer is reused for the value, so the parameter bytes must be cleared
				// from it first.
				byteArrayOutputStream.reset();
				
				// The value has no length prefix: reading stops only when the server closes its
				// side, so while the connection stays open this loop blocks.
				while ((bytesLength = inputStream.read(bytes)) != -1)
				{
					byteArrayOutputStream.write(bytes, 0, bytesLength);
				}
				
				swapValue.value = byteArrayOutputStream.toByteArray();
			}
			else
			{
				swapValue.value = null;
				swapValue.swapValueParam = null;
			}
			
			// The raw state integer is mapped to its enum after the payload is read; for states
			// other than NORMAL, both payload fields stay null.
			swapValue.swapValueState = SwapValue.SwapValueState.getSwapValueStateByValue(state);
		}
		catch (Exception e)
		{
			logger.error("读取交换值时发生异常", e);
			
			// On any exception only the state is overwritten, so value or parameter may already
			// hold partly read data; check the state before using them.
			swapValue.swapValueState = SwapValue.SwapValueState.UNKNOWN_ERROR;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					logger.error("关闭socket时发生异常", e);
				}
			}
			
			if (byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
		
		return swapValue;
	}
	
	/**
	 * <p>Title: readSwapValueAndClear</p>
	 * <p>Description: 从交换值管理系统中读取交换值并清空之</p>
	 * 
	 * @param anotherName
	 *            工具别名
	 * @return 交换值
	 */
	public SwapValue readSwapValueAndClear(String anotherName)
	{
		SwapValue swapValue = new SwapValue();
		
		Socket socket = null;
		OutputStream outputStream = null;
		DataInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try
		{
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
			
			byte[] intByte = new byte[4];
			// Identical to readSwapValue except for the integer written here; the reply is parsed
			// the same way.
			ConnectorUtils.setIntToBytes(intByte, 3);
			outputStream.write(intByte);
			
			inputStream.readFully(intByte, 0, 4);
			int state = ConnectorUtils.getIntFromBytes(intByte);
			
			// Same framing as readSwapValue: a state, then for NORMAL a length-prefixed UTF-8
			// parameter and a value read to the end of the stream.
			if (state == SwapValue.SwapValueState.NORMAL.getValue())
			{
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesLength = -1;
				
				inputStream.readFully(intByte, 0, 4);
				int paramLength = ConnectorUtils.getIntFromBytes(intByte);
				if (paramLength >= 0)
				{
					while (paramLength > 1024)
					{
						inputStream.readFully(bytes, 0, 1024);
						byteArrayOutputStream.write(bytes, 0, 1024);
						
						paramLength -= 1024;
					}
					
					inputStream.readFully(bytes, 0, paramLength);
					byteArrayOutputStream.write(bytes, 0, paramLength);
					
					swapValue.swapValueParam = new String(byteArrayOutputStream.toByteArray(),
						"UTF-8");
				}
				else
				{
					swapValue.swapValueParam = null;
				}
				
				byteArrayOutputStream.reset();
				
				while ((bytesLength = inputStream.read(bytes)) != -1)
				{
					byteArrayOutputStream.write(bytes, 0, bytesLength);
				}
				
				swapValue.value = byteArrayOutputStream.toByteArray();
			}
			else
			{
				swapValue.value = null;
				swapValue.swapValueParam = null;
			}
			
			swapValue.swapValueState = SwapValue.SwapValueState.getSwapValueStateByValue(state);
		}
		catch (Exception e)
		{
			logger.error("读取交换值时发生异常", e);
			
			// As in readSwapValue, an exception changes only the state, so the payload fields may
			// be partly filled.
			swapValue.swapValueState = SwapValue.SwapValueState.UNKNOWN_ERROR;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					logger.error("关闭socket时发生异常", e);
				}
			}
			
			if (byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
		
		return swapValue;
	}
	
	/**
	 * <p>Title: readSwapValueParam</p>
	 * <p>Description: 仅从交换管理系统中读取交换值的Param</p>
	 * 
	 * @param anotherName
	 *            工具别名
	 * @return 交换值Param
	 */
	public String readSwapValueParam(String anotherName)
	{
		String result = null;
		
		Socket socket = null;
		OutputStream outputStream = null;
		DataInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try
		{
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
			
			byte[] intByte = new byte[4];
			// The reply starts with a 4-byte length; a negative length returns null without
			// reading further.
			ConnectorUtils.setIntToBytes(intByte, 4);
			outputStream.write(intByte);
			
			inputStream.readFully(intByte, 0, 4);
			int paramLength = ConnectorUtils.getIntFromBytes(intByte);
			
			if (paramLength >= 0)
			{
				byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int bytesLength = -1;
				
				// After a non-negative length, every remaining byte up to the server closing the
				// stream is decoded as UTF-8, so the length only decides between null and text,
				// e.g. length 0 followed by a close yields an empty string.
				while ((bytesLength = inputStream.read(bytes)) != -1)
				{
					byteArrayOutputStream.write(bytes, 0, bytesLength);
				}
				
				result = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
			}
		}
		catch (Exception e)
		{
			// Errors are logged and return null, the same result as a negative length, so callers
			// cannot tell the two apart.
			logger.error("读取交换值时发生异常", e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					logger.error("关闭socket时发生异常", e);
				}
			}
			
			if (byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * <p>Title: setToolCacheValue</p>
	 * <p>Description: 放入工具对象缓存</p>
	 * 
	 * @param toolID
	 *            缓存KEY
	 * @param obj
	 *            缓存对象
	 * @param clearDate
	 *            清理时间，为空时默认20天后
	 * @return
	 */
	public boolean setToolCacheValue(String toolID, Object obj, Date clearDate)
	{
		// A null or empty key, or a null object, is refused with false and nothing is stored.
		if (toolID == null || "".equals(toolID))
		{
			logger.error("工具ID不能为空");
			return false;
		}
		else if (obj == null)
		{
			logger.error("缓存的对象不能为空");
			return false;
		}
		
		if (clearDate == null)
		{
			logger.info("缓存的清理时间为空");
			
			// With no clear date, the entry expires 20 days from now; Calendar.add rolls over
			// month and year ends as needed.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, 20);
			
			clearDate = cal.getTime();
		}
		
		// The entry records the object, the creation time and the clear date that
		// ToolCacheClearTask receives.
		ToolCacheInfo info = new ToolCacheInfo();
		info.setObj(obj);
		info.setCreateDate(new Date());
		info.setClearDate(clearDate);
		
		// Storage is delegated to ToolCacheClearTask; once the arguments pass the checks, this
		// method always returns true.
		ToolCacheClearTask.setCacheValue(toolID, info);
		
		return true;
	}
	
	/**
	 * <p>Title: getToolCacheValue</p>
	 * <p>Description: 获得工具对象缓存</p>
	 * 
	 * @param toolID
	 *            缓存KEY
	 * @return 缓存对象
	 */
	public Object getToolCacheValue(String toolID)
	{
		if (toolID == null || "".equals(toolID))
		{
			logger.error("工具ID不能为空");
			return null;
		}
		
		// Null means an empty key or no entry for it in ToolCacheClearTask; otherwise the object
		// held in the entry is returned.
		ToolCacheInfo info = ToolCacheClearTask.getCacheValue(toolID);
		
		if (info == null)
		{
			return null;
		}
		
		return info.getObj();
	}
	
	/**
	 * <p>Title: putException</p>
	 * <p>Description: 主动将异常发送到异常捕获系统</p>
	 * 
	 * @param throwable
	 *            异常
	 * @return
	 */
	public boolean putException(java.lang.Throwable throwable)
	{
		// Nothing is sent and the throwable is not read; the call only logs and always returns
		// true.
		logger.info("主动将异常发送到异常捕获系统成功。注：开发环境仅模拟此功能，无实际效果");
		
		return true;
	}
	
	/**
	 * <p>Title: setReturnValue</p>
	 * <p>Description: 记录返回值</p>
	 * 
	 * @param bs
	 *            返回值
	 * @return
	 */
	public boolean setReturnValue(byte[] bs)
	{
		// The shared map is locked so that checking for a queue and creating it happen as one
		// step; without the lock, two calls for the same objectID could each create a queue and
		// one value would be lost.
		synchronized (SystemConstants.RETURN_VALUE_MAP)
		{
			// Values are keyed by this tool's objectID, and repeated calls append in order to the
			// same queue, e.g. three calls leave three arrays queued.
			if (SystemConstants.RETURN_VALUE_MAP.get(objectID) == null)
			{
				// A LinkedBlockingQueue created without a capacity is unbounded, so put never
				// waits for space; it rejects a null array with NullPointerException, which is not
				// caught here.
				LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
				try
				{
					queue.put(bs);
				}
				catch (InterruptedException e)
				{
					// An interruption is printed and reported as false, and the value is not
					// queued.
					e.printStackTrace();
					return false;
				}
				SystemConstants.RETURN_VALUE_MAP.put(objectID, queue);
			}
			else
			{
				try
				{
					SystemConstants.RETURN_VALUE_MAP.get(objectID).put(bs);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					return false;
				}
			}
			
			return true;
		}
	}
	
	/**
	 * <p>Title: getReturnValue</p>
	 * <p>Description: 获取返回值</p>
	 * 
	 * @param key
	 * @return
	 */
	public byte[] getReturnValue(long key)
	{
		Socket socket = null;
		OutputStream outputStream = null;
		DataInputStream inputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try
		{
			socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT);
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
			
			byte[] intByte = new byte[4];
			// The value is requested from the swap value service over the socket, not from the
			// local map that setReturnValue fills; the request integer is followed by the key.
			ConnectorUtils.setIntToBytes(intByte, 6);
			outputStream.write(intByte);
			
			// key按大端序写为8字节
			byte[] longByte = new byte[8];
			// Most significant byte first, e.g. key 258 is sent as 00 00 00 00 00 00 01 02; each &
			// 0xFF keeps only the low 8 bits of its shift.
			longByte[0] = (byte)((key >> 56) & 0xFF);
			longByte[1] = (byte)((key >> 48) & 0xFF);
			longByte[2] = (byte)((key >> 40) & 0xFF);
			longByte[3] = (byte)((key >> 32) & 0xFF);
			longByte[4] = (byte)((key >> 24) & 0xFF);
			longByte[5] = (byte)((key >> 16) & 0xFF);
			longByte[6] = (byte)((key >> 8) & 0xFF);
			longByte[7] = (byte)(key & 0xFF);
			
			outputStream.write(longByte);
			
			inputStream.readFully(intByte, 0, 4);
			// The reply is a 4-byte length followed by exactly that many bytes, read in 1024-byte
			// chunks as in readSwapValue.
			int length = ConnectorUtils.getIntFromBytes(intByte);
			
			byte[] b = new byte[1024];
			byteArrayOutputStream = new ByteArrayOutputStream();
			
			while (length > 1024)
			{
				inputStream.readFully(b, 0, 1024);
				byteArrayOutputStream.write(b, 0, 1024);
				
				length -= 1024;
			}
			
			// A negative length makes readFully throw IndexOutOfBoundsException, and a stream that
			// ends early throws EOFException; both reach the catch and return null.
			inputStream.readFully(b, 0, length);
			byteArrayOutputStream.write(b, 0, length);
			
			return byteArrayOutputStream.toByteArray();
		}
		catch (Exception e)
		{
			// Every failure returns null and logs only the exception object, while a length of 0
			// yields an empty array, so null and empty mean different things.
			logger.error(e);
			
			return null;
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭outputStream时发生异常", e);
				}
			}
			
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭inputStream时发生异常", e);
				}
			}
			
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					logger.error("关闭socket时发生异常", e);
				}
			}
			
			if (byteArrayOutputStream != null)
			{
				try
				{
					byteArrayOutputStream.close();
				}
				catch (IOException e)
				{
					logger.error("关闭byteArrayOutputStream时发生异常", e);
				}
			}
		}
	}
}
