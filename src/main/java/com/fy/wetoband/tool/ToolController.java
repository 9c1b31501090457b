/*
 * Spring MVC controller that turns HTTP requests into runs of a tool instance made by ToolUtils,
 * and builds the callback URLs that the tool and its JSP pages use to reach this controller again.
 * gotoRunTool assembles a RunToolParam from query parameters, stores its string form in the
 * session and redirects to runTool. runTool either forwards to main.jsp for UI tools or runs the
 * tool's toolMain and returns bytes or a JSON map. The tp string, RunToolParam.toString with its
 * param field URL-encoded, is the state passed between handlers: actRunTool, runTool4ward,
 * httpCallTool and callToolAct all receive it back through links built here. httpCallTool
 * redirects either to a tool listed in the call-tool configuration or to the main node, actRunTool
 * and callToolAct invoke a tool's act method, and runTool4ward forwards to a page under
 * /WEB-INF/pages/ once isPagePath accepts its name.
 */
package com.fy.wetoband.tool;

import com.fy.toolshop.constant.ToolConstants;
import com.fy.toolshop.constant.ToolConstants.DevelopmentLanguage;
import com.fy.toolshop.constant.ToolConstants.HasDB;
import com.fy.toolshop.constant.ToolConstants.RunPlatform;
import com.fy.toolshop.constant.ToolVersionConstants.HasUI;
import com.fy.toolshop.constant.ToolVersionConstants.OperationPlatform;
import com.fy.toolshop.constant.ToolVersionConstants.ReturnValueType;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.bean.SelectNodeParam;
import com.fy.wetoband.system.SystemConstants;
import com.fy.wetoband.tool.manager.Tool;
import com.wtb.core.hessian.constant.ToolConstant;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * ToolController 类
 * 运行工具的核心控制类，连接用户操作和工具代码。
 */
@Controller
public class ToolController {
	
	private static Logger logger = Logger.getLogger(ToolController.class);//日志记录器
	
	/**
	 * 跳转到工具控制器
	 * @param request
	 * @param response
	 * @param session
	 * @throws IOException
	 * @throws ServletException
	 */
	@RequestMapping("/gotoRunTool")
	public void gotoRunTool(HttpServletRequest request,HttpServletResponse response,HttpSession session) throws IOException,ServletException{
		// The request encoding set just below only affects decoding of body parameters because it
		// is applied before the first getParameter call; moving any parameter read above it would
		// decode with the container default.
		logger.info("进入控制器gotoRunTool");//日志记录
		//设置字符编码格式
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		
		//生成运行工具参数对象
		RunToolParam runToolParam = new RunToolParam();
		// accessToken, param, hasDB, operationPlatform, clientType1, clientType2, hasUI and
		// hasReturnValue are required here. A missing one throws out of the handler, either a
		// NullPointerException from trim or a NumberFormatException from Integer.valueOf.
		runToolParam.setAccessToken(request.getParameter("accessToken").trim());
		runToolParam.setDBName("");
		runToolParam.setDevelopmentBandID(0);
		runToolParam.setDevelopmentLanguage(ToolConstants.DevelopmentLanguage.JAVA.value());
		runToolParam.setHasDB(Integer.valueOf(request.getParameter("hasDB")));
		runToolParam.setOperationPlatform(Integer.valueOf(request.getParameter("operationPlatform")));
		runToolParam.setParam(request.getParameter("param").trim());
		// A missing or non-numeric runningBandID does not fail the request: the parse error is
		// only logged and the band ID stays 0.
		long runningBandID = 0L;
		try{
			runningBandID = Long.valueOf(request.getParameter("runningBandID"));
		}catch(Exception e){
			logger.warn("工具运行帮区参数（"+request.getParameter("runningBandID")+"）错误，使用默认参数0");
		}
		runToolParam.setRunningBandID(runningBandID);
		runToolParam.setRunPlatform(ToolConstants.RunPlatform.SERVER.value());
		
		// An absent or empty toolID maps to 0 rather than throwing. A non-numeric but non-empty
		// value still throws NumberFormatException.
		if (request.getParameter("toolID") == null || request.getParameter("toolID").isEmpty()) {
			runToolParam.setToolID(0);
		} else {
			runToolParam.setToolID(Long.valueOf(request.getParameter("toolID")));
		}
		runToolParam.setToolVersionID(0);
		runToolParam.setUserAccount(request.getParameter("userAccount"));
		runToolParam.setObjectID(0);
		String userID = request.getParameter("userID");
		// userID is set only when it is non-blank after trimming; otherwise the RunToolParam keeps
		// whatever value it was constructed with.
		if (null !=userID && !userID.trim().isEmpty()){
			runToolParam.setUserID(Long.valueOf(userID));
		}
		runToolParam.setAccessToken(request.getParameter("accessToken"));
		int clientType1 = Integer.valueOf(request.getParameter("clientType1"));
		int clientType2 = Integer.valueOf(request.getParameter("clientType2"));
		// The two client type codes are packed into one number, with clientType1 as the hundreds
		// part, e.g. clientType1=2 and clientType2=3 give 203.
		int clientType = clientType1 * 100 + clientType2;
		runToolParam.setClientType(clientType);
		runToolParam.setHasUI(Integer.valueOf(request.getParameter("hasUI")));
		// hasReturnValue is stored as the return value type, which runTool later compares against
		// the BYTES value to choose between a raw byte response and a JSON map.
		runToolParam.setReturnValueType(Integer.valueOf(request.getParameter("hasReturnValue")));
		
		//将放着工具参数的对象保存到session中
		session.setAttribute("tp", runToolParam.toString());
		
		//生成传递到工具运行控制器的url
		String runToolUrl = "runTool";
		// The session copy saved above holds the unencoded param and is what runTool falls back to
		// when no tp arrives in the query. Only UI tools also get tp appended to the redirect, and
		// their param is URL-encoded first so it survives inside the query string.
		if (runToolParam.getHasUI() == HasUI.YES.value()) {
			runToolParam.setParam(URLEncoder.encode(runToolParam.getParam(),"UTF-8"));
			runToolUrl += "?tp=" + runToolParam.toString();
		}
		// The redirect target is relative, so the browser resolves runTool against the current
		// path of gotoRunTool.
		response.sendRedirect(runToolUrl);
	}
	
	/**
	 * 工具运行方法
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return Map 工具运行结果
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping("/runTool")
	public Map<Object, Object> runTool(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws Exception {
		logger.info("进入控制器runTool");//日志记录
		//设置字符编码格式
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		
		//获取工具运行参数
		logger.info("获取工具运行参数");
		String tp = request.getParameter("tp");
		// tp comes from the query first and from the session attribute written by gotoRunTool
		// second. Only when both are null or empty does the method return {result:false,
		// value:...} instead of running anything.
		if (tp == null || tp.isEmpty()) {
			tp = (String) session.getAttribute("tp");
			if (tp == null || "".equals(tp)) {
				logger.error("参数为空");
				Map<Object, Object> resultMap = new HashMap<Object, Object>();
				resultMap.put("result", false);
				resultMap.put("value", "参数为空");
				return resultMap;
			}
		}
		
		//生成运行工具参数对象
		RunToolParam runToolParam = null;
		// A tp that RunToolParam cannot parse produces the same result-false map, carrying the raw
		// tp text in the message, rather than an exception.
		try{
			runToolParam = new RunToolParam(tp);
		}catch(Exception e){
			logger.error("解析工具运行参数失败："+tp,e);
			Map<Object, Object> resultMap = new HashMap<Object, Object>();
			resultMap.put("result", false);
			resultMap.put("value", "解析工具运行参数失败："+tp);
			return resultMap;
		}

		//从工具运行参数对象提取需要的数据
		String accessToken = runToolParam.getAccessToken();//access口令
		long toolID = runToolParam.getToolID();//工具ID
		long toolVersionID = runToolParam.getToolVersionID();//工具版本ID
		long bandID = runToolParam.getRunningBandID();//运行工具的帮ID
		int clientType = runToolParam.getClientType();//客户端类型码
		String userAccount = runToolParam.getUserAccount();//当前用户帐号
		long userID = runToolParam.getUserID();//当前用户的id
		long objectID = runToolParam.getObjectID();//当前使用工具的对象
		String param = runToolParam.getParam();//工具参数

		//生成传送到工具各个角色的url
		runToolParam.setParam(URLEncoder.encode(param,"UTF-8"));
		tp = runToolParam.toString();
		runToolParam.setParam(param);
		String fyToolUrl = request.getContextPath() + "/actRunTool?tp=" + tp;
		String fyForwardUrl = request.getContextPath() + "/runTool4ward?tp=" + tp;
		String fyCallToolUrl = request.getContextPath() + "/httpCallTool?tp=" + tp;
		String resourceUrl = request.getContextPath() + "/resource/";
		String fyCallToolKey = request.getContextPath() + "/getCallToolKey";
		// The callToolAct element of the call-tool configuration decides where a tool's external
		// act calls go. localTool "0" routes through the main node's callToolActForDev with the
		// running band as gid; any other value uses the configured url plus /callToolAct.
		Element element = SystemConstants.CALL_TOOL_CONFIG.getRootElement().element("callToolAct");
		String callToolActUrl = null;
		if(element.elementText("localTool").equals("0")){
			callToolActUrl = SystemConstants.MAIN_NODE_URL+"/callToolActForDev?gid="+bandID+"&tp="+tp;
		}else{
			callToolActUrl = element.elementText("url")+"/callToolAct?tp="+tp;
		}
		
		//判断工具界面使用情况
		HasUI hasUI = HasUI.valueOf(runToolParam.getHasUI());
		// For UI tools every callback URL and identity value is exposed as a request attribute for
		// main.jsp, the forward target in the JAVA case below.
		if(hasUI==HasUI.YES){
			//保存传送到界面中的数据
			request.setAttribute("fyToolUrl", fyToolUrl);// 工具角色控制器的url
			request.setAttribute("resourceUrl", resourceUrl); //工具的资源文件
			request.setAttribute("fyForwardUrl", fyForwardUrl);// 工具角色转发页面的url
			request.setAttribute("fyCallToolUrl", fyCallToolUrl);// httpCallTool方法的url
			request.setAttribute("fyCallToolKey", fyCallToolKey);// 获取创建callToolKey的url
			request.setAttribute("callToolActUrl", callToolActUrl);//工具对外开放接口方法的url
			request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);// 跟魏兔帮交互类的url

			// The parameter is stored under both param and rtParam, and the band ID under bViewID,
			// bViewId and gid, so a page reading any of these names gets the same value.
			request.setAttribute("param", param);// 工具的参数
			
			request.setAttribute("rtParam", param);// 工具的参数
			request.setAttribute("bViewID", bandID);//运行该工具的帮ID
			
			request.setAttribute("bViewId", bandID);//运行该工具的帮ID
			
			//保存传送到Java中的数据
			request.setAttribute("gid", bandID);//运行该工具的帮ID
			request.setAttribute("toolID", toolID);// 工具ID
			request.setAttribute("toolVersionID", toolVersionID);// 工具版本ID
			request.setAttribute("userAccount", userAccount);// 当前用户的帐号
			request.setAttribute("developmentBandView", runToolParam.getDevelopmentBandID());//工具开发者所在的帮ID
			request.setAttribute("accessToken", accessToken);// access口令
			request.setAttribute("clientType", clientType);// 客户端类型码
			request.setAttribute("userID", userID);// 当前用户的id
			request.setAttribute("objectID", objectID);// 当前使用工具的对象
		}
		
		
		// 根据不同开发包完成的工具采取不同的处理方式
		DevelopmentLanguage developmentLanguage = DevelopmentLanguage.valueOf(runToolParam.getDevelopmentLanguage());
		// In the JAVA case both the UI and non-UI branches return or throw, so control never falls
		// through into the PHP case. The PHP, PYTHON and C_CPP cases only log and reach the final
		// return null.
		switch (developmentLanguage) {
		//java开发包
		case JAVA:
			//运行java工具
			if(hasUI==HasUI.YES){
				logger.info("运行有页面工具");//日志记录
				//跳转到工具界面
				try{
					// Once the forward has written the page, returning null keeps @ResponseBody
					// from serializing anything further.
					request.getRequestDispatcher("/WEB-INF/pages/main.jsp").forward(request, response);
					return null;
				}catch(Exception e){
					logger.error("转发请求到页面时出错");
					throw e;
				}catch(Error e){
					logger.error("转发请求到页面时出错");
					throw e;
				}
			}else{
				logger.info("运行纯Java工具");//日志记录
				//生成工具实例
				Tool tool = ToolUtils.generateToolInstance();
				if(tool!=null){
					//为工具制定角色url
					tool.fyCallToolUrl = fyCallToolUrl;
					tool.fyForwardUrl = fyForwardUrl;
					tool.fyToolUrl = fyToolUrl;
					tool.callToolActUrl = callToolActUrl;
					tool.resourceUrl = resourceUrl;
					tool.accessToken = accessToken;
					tool.setUserAccount(userAccount);// 传给工具当前用户的帐号
					// Tool ID and version ID are passed as 0. The real IDs are carried only in the
					// tool name, built as toolID, SystemConstants.KEY_SPLITER and toolVersionID
					// joined in that order.
					tool.setToolId(0);// 传给工具工具ID
					tool.setToolVersionId(0);// 传给工具工具版本ID
					tool.setToolName(toolID+SystemConstants.KEY_SPLITER+toolVersionID);
					tool.setWtbOpenInterfaceUrl(SystemConstants.WTBCORE_URL);// 传给工具跟魏兔帮对外开放接口的url
					tool.setbViewId(bandID);// 传给工具运行该工具的帮ID
					tool.setRunToolParam(param); //工具参数
					
					// The resource path is the ToolSDK system property plus "resource" and a
					// trailing separator, e.g. /opt/sdk becomes /opt/sdk/resource/. If the
					// property is unset, File treats the null parent as absent and the result is
					// the relative path resource/.
					tool.setResourcePath(new File(System.getProperty("ToolSDK"), "resource")+File.separator);
					tool.setClientType(clientType);// 传给工具客户端类型码
					tool.setGid(bandID);// 传给工具运行该工具的帮ID
					tool.setUserID(userID);// 传给工具当前用户的id
					tool.setObjectID(objectID);// 传给工具窗中相关的对象
					
					// The database name is handed to the tool only when hasDB equals YES; the
					// matching closeConnection calls in the finally blocks use the same test.
					if(runToolParam.getHasDB() == HasDB.YES.value()){
						tool.setDbName(runToolParam.getDBName());//传给当前的工具数据库名称
					}
					
					Object resultObject = null;
					try{
						// The RunToolParam-based toolMain is tried first. A null result sends
						// control to the request/response toolMain below, so a tool that
						// implements only the older signature still runs.
						resultObject = tool.toolMain(runToolParam);
					}catch(Exception e){
						logger.error("工具"+toolID+"新toolMain内部抛出异常");
						throw e;
					}catch(Error e){
						logger.error("工具"+toolID+"新toolMain内部抛出错误");
						throw e;
					}finally{
						//回收数据库连接
						if(runToolParam.getHasDB() == HasDB.YES.value()){
							// The finally block closes the connection whether toolMain returns or
							// throws. When the fallback toolMain also runs, closeConnection is
							// called a second time in its own finally.
							tool.closeConnection();
						}
					}
					
					if(resultObject==null){
						// The raw param is put on the request before the older toolMain runs,
						// because that signature reads its input from the request rather than from
						// RunToolParam.
						request.setAttribute("param", param);// 传给工具界面的所有参数
						try{
							resultObject = tool.toolMain(request, response);
						}catch(Exception e){
							logger.error("工具"+toolID+"旧toolMain内部抛出异常");
							throw e;
						}catch(Error e){
							logger.error("工具"+toolID+"旧toolMain内部抛出错误");
							throw e;
						}finally{
							//回收数据库连接
							if(runToolParam.getHasDB() == HasDB.YES.value()){
								tool.closeConnection();
							}
						}
					}
					
					logger.info("工具运行完成，结果"+(resultObject==null?"为空":"不为空"));
					logger.debug("工具结果内容："+resultObject);
					//根据返回值类型返回结果
					if(runToolParam.getReturnValueType()==ToolConstant.HasReturnValue.BYTES.value()){
						logger.info("返回值类型为二进制数据");
						//工具未返回结果时应答空内容
						byte[] b = resultObject == null ? new byte[0] : (byte[])resultObject;
						// The content length is set from the array before writing, while the
						// response is still uncommitted.
						response.setContentLength(b.length);
						OutputStream outputStream = null;
						try{
							outputStream = response.getOutputStream();
							outputStream.write(b);
							outputStream.flush();
						}catch(Exception e){
							logger.error("返回二进制返回值时出错", e);
						}
						if(outputStream!=null){
							try{
								logger.info("尝试回收数据库连接");
								outputStream.close();
							}catch(Exception e){
								logger.error("关闭二进制返回值输出流时出错", e);
							}
						}
						
						// Null is returned because the body has already been written to the output
						// stream.
						return null;
					}else{
						logger.info("返回值类型为Map");
						// The Map branch wraps the tool result as {result:true, value:json}, and
						// the JsonConfig filter drops every property whose value is null, so
						// absent fields are omitted from the JSON rather than emitted as null.
						Map<Object, Object> resultMap = new HashMap<Object, Object>();
						resultMap.put("result", true);
						JsonConfig jsonConfig = new JsonConfig();
						PropertyFilter propertyFilter = new PropertyFilter(){    
							public boolean apply(Object source, String name, Object value) {
								if(value== null){
									return true;
								}else{
									return false;
								}
							}      
						};
						jsonConfig.setJsonPropertyFilter(propertyFilter);
						JSONObject json = JSONObject.fromObject(resultObject,jsonConfig);
						resultMap.put("value", json);
						return resultMap;
					}
					
				}else{
					Map<Object, Object> resultMap = new HashMap<Object, Object>();
					resultMap.put("result", false);
					resultMap.put("value", "创建工具对象失败");
					
					return resultMap;
				}
			}
		//php开发包
		case PHP:
			//运行PHP工具
			logger.error("此开发包不支持PHP工具");//日志记录
			break;
		case PYTHON:
			logger.error("此开发包不支持python工具");//日志记录
			break;
		case C_CPP:
			logger.error("此开发包不支持C工具");//日志记录
			break;
		}
		
		// Reached only for the non-Java development languages, which log and return an empty body.
		return null;
	}
	
	/**
	 * 工具角色调用工具角色
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 */
	@RequestMapping("/httpCallTool")
	public void httpCallTool(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IOException{
		logger.info("进入工具控制器httpCallTool");//日志记录
		//设置字符编码格式
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		
		//接收参数toolID
		long toolID = 0;
		// toolID is optional and defaults to 0, which switches the lookups below to matching by
		// anotherName. A value that is present but non-numeric ends the request with 400.
		if(request.getParameter("toolID")!=null && !request.getParameter("toolID").isEmpty()){
			try{
				toolID = Long.valueOf(request.getParameter("toolID"));
			}catch(Exception e){
				logger.error("参数toolID错误，toolID："+request.getParameter("toolID"),e);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
						"参数toolID错误，toolID："+request.getParameter("toolID"));
				return;
			}
		}
		
		//获取参数callToolKey
		long objectID = 0;
		// The callToolKey parameter is parsed as a number and becomes the objectID of the called
		// tool; a non-numeric value gets 400.
		if(request.getParameter("callToolKey")!=null && !request.getParameter("callToolKey").isEmpty()){
			try{
				objectID = Long.valueOf(request.getParameter("callToolKey"));
			}catch(Exception e){
				logger.error("参数callToolKey错误，callToolKey："+request.getParameter("callToolKey"),e);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
						"参数callToolKey错误，callToolKey："+request.getParameter("callToolKey"));
				return;
			}
		}
		
		//获取参数anotherName
		String anotherName = request.getParameter("anotherName");
		
		//判断是不是本地包内的工具
		boolean localCallTool = false;
		Element element = null;
		//读取callToolConfig.xml文件
		Iterator<Element> iterator = SystemConstants.CALL_TOOL_CONFIG.getRootElement().elementIterator("callTool");
		// The callTool entries of the configuration are scanned for a match, by toolID when it is
		// positive and otherwise by anotherName. element is the matched entry only when
		// localCallTool is true; after a failed scan it holds the last entry examined and is not
		// used.
		if(toolID>0){
			//根据传入的toolID判断是否是同包内的工具
			while(iterator.hasNext()){
				element = iterator.next();
				if(String.valueOf(toolID).equals(element.elementText("toolID"))){
					localCallTool = true;
					break;
				}
			}
		}else{
			//根据传入的anotherName判断是否同包内工具
			while(iterator.hasNext()){
				element = iterator.next();
				if(anotherName != null && anotherName.equals(element.elementText("anotherName"))){
					localCallTool = true;
					break;
				}
			}
		}
		
		// tp is checked only after the configuration scan; without it the caller's identity cannot
		// be copied, so the request ends with 400. A tp that is present but unparsable throws out
		// of the handler from the RunToolParam constructor.
		String tp = request.getParameter("tp");
		if(tp==null || "".equals(tp)){
			logger.error("参数tp不能为空");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数tp不能为空");
			return;
		}
		RunToolParam runToolParam = new RunToolParam(tp);
		//获取参数param
		String param = request.getParameter("param");
		
		//如果是本地调用工具
		if(localCallTool){
			//拼调用工具的url
			String url;
			// A configured entry whose url is missing or whose hasDB is not a number ends the
			// request with 500 before any redirect.
			int hasDB;
			try{
				url = element.elementText("url");
				hasDB = Integer.valueOf(element.elementText("hasDB"));
			}catch(Exception e){
				logger.error("callToolConfig.xml配置有误，请修改",e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
						"callToolConfig.xml配置有误");
				return;
			}
			
			//调用本包内的工具
			RunToolParam callToolParam = new RunToolParam();
			// The local call copies access token, client type, platform, band, account and user ID
			// from the caller's tp. It forces a UI run with no return value, so the redirected
			// runTool forwards to main.jsp instead of returning data.
			callToolParam.setAccessToken(runToolParam.getAccessToken());
			callToolParam.setClientType(runToolParam.getClientType());
			callToolParam.setDBName("");
			callToolParam.setDevelopmentBandID(0);
			callToolParam.setDevelopmentLanguage(DevelopmentLanguage.JAVA.value());
			callToolParam.setHasDB(hasDB);
			callToolParam.setHasUI(HasUI.YES.value());
			callToolParam.setOperationPlatform(runToolParam.getOperationPlatform());
			callToolParam.setParam(param);
			callToolParam.setReturnValueType(ReturnValueType.NONE.value());
			callToolParam.setRunningBandID(runToolParam.getRunningBandID());
			callToolParam.setRunPlatform(RunPlatform.SERVER.value());
			callToolParam.setToolID(toolID);
			callToolParam.setToolVersionID(0);
			callToolParam.setUserAccount(runToolParam.getUserAccount());
			callToolParam.setUserID(runToolParam.getUserID());
			callToolParam.setObjectID(objectID);
			
			// Here the whole serialized RunToolParam is URL-encoded, not only its param field,
			// because it is appended to a configured base URL as a single query value.
			response.sendRedirect(url+"/runTool?tp="+URLEncoder.encode(callToolParam.toString(),"UTF-8"));
		}
		//否则调用非本地包内的其他工具
		else{
			ToolInfo toolInfo = null;
			// For a tool not in the local configuration, a tool given only by anotherName must
			// resolve through ToolUtils to a ToolInfo, whose ID replaces the 0 toolID. A tool
			// given by ID must also resolve; either lookup failure ends the request with an error.
			if(toolID<=0){
				if(anotherName==null || "".equals(anotherName)){
					logger.error("参数anotherName错误："+anotherName);
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
							"参数anotherName错误："+anotherName);
					return;
				}
				//获取toolInfo对象
				toolInfo = ToolUtils.getToolInfoByAnotherName(anotherName);
				if(toolInfo==null){
					logger.error("参数anotherName错误，找到对应的工具");
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
							"参数anotherName错误，找到对应的工具");
					return;
				}
				//获取toolID
				toolID = toolInfo.getToolID();
			}else{
				//获取toolInfo对象
				toolInfo = ToolUtils.getToolInfoByID(toolID);
				if(toolInfo==null){
					logger.error("参数anotherName获取toolID无效，无法找到对应工具");
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
							"参数anotherName获取toolID无效，无法找到对应工具");
					return;
				}
			}
			
			long toolVersionID = 0;
			// toolVersion is optional, but a present non-numeric value throws
			// NumberFormatException out of the handler.
			if(request.getParameter("toolVersion")!=null && !request.getParameter("toolVersion").isEmpty()){
				toolVersionID = Long.valueOf(request.getParameter("toolVersion"));
			}
			
			//调度传送
			String nodeUrl = SystemConstants.MAIN_NODE_URL+"/tre/runTool";
			
			//生成SelectNodeParam snp
			SelectNodeParam snp = new SelectNodeParam();
			snp.setToolID(toolID);
			//如果传入的版本号无效
			if(toolVersionID<=0){
				// Without an explicit version, a version for the caller's exact operation platform
				// wins and stops the scan. A COMMON-platform version is remembered as a fallback,
				// and the last COMMON seen before any exact match is kept. Example: [COMMON, X]
				// with caller platform X picks X; [COMMON] alone picks COMMON.
				List<ToolVersionInfo> toolVersionList = ToolUtils.getSemiVersionGroupByToolID(toolID);//半截化工具版本列表
				ToolVersionInfo toolVersionInfo = null;
				for(ToolVersionInfo toolVersionInfoTemp : toolVersionList){
					if(toolVersionInfoTemp.getOperationPlatform()==OperationPlatform.COMMON.value()){
						toolVersionInfo = toolVersionInfoTemp;
					}
					if(toolVersionInfoTemp.getOperationPlatform() == runToolParam.getOperationPlatform()){
						toolVersionInfo = toolVersionInfoTemp;
						break;
					}
				}
				
				// When no version matches the caller's platform and none is COMMON, the request
				// ends with 400 naming the required platform.
				if(toolVersionInfo==null){
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
							"无可用的工具版本！需要的版本："+OperationPlatform.valueOf(runToolParam.getOperationPlatform()));
					return;
				}
				
				snp.setToolVersionID(toolVersionInfo.getToolVersionID());
			}else{
				snp.setToolVersionID(toolVersionID);
			}
			
			// The selection parameter's running band is the tool's development band, while the gid
			// added to the node URL below is the caller's running band.
			snp.setRunningBandID(toolInfo.getDevelopmentBandID());
			snp.setOperationPlatform(runToolParam.getOperationPlatform());
			snp.setUserAccount(runToolParam.getUserAccount());
			snp.setParam(param);
			snp.setAccessToken(runToolParam.getAccessToken());
			snp.setClientType(runToolParam.getClientType());
			
			//多节点直接跳转
			nodeUrl += "?gid="+runToolParam.getRunningBandID()+"&snp="+URLEncoder.encode(snp.toString(),"Utf-8");
			
			
			// Charset names are matched case-insensitively, so the "Utf-8" used to encode snp
			// behaves like UTF-8.
			response.sendRedirect(nodeUrl);
		}
	}

	/**
	 * 工具角色不跳转页面，直接完成操作，并且不生成页面的方法调用
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 */
	@RequestMapping("/callToolAct")
	public void callToolAct(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IOException{
		logger.info("进入工具控制器callToolAct");//日志记录
		//设置字符编码格式
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// These CORS headers accept calls from any origin with GET, POST or PUT, so tool pages
		// served from another host can call this endpoint.
		response.addHeader("Access-Control-Allow-Origin", "*");
		response.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT");
		
		//获取参数tp
		String tp = request.getParameter("tp");
		if(tp==null || "".equals(tp)){
			logger.error("参数tp为空");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数tp为空");
			return;
		}
		
		RunToolParam oldRunToolParam = null;
		try{
			// The incoming tp supplies only the caller's identity (token, client type, band,
			// account, user). The tool ID, version and param for the act call come from separate
			// query parameters.
			oldRunToolParam = new RunToolParam(tp);
		}catch(Exception e){
			logger.error("参数错误："+tp);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数错误："+tp);
			return;
		}
		
		//获取参数toolID
		long toolID = 0;
		if(request.getParameter("toolID")!=null && !request.getParameter("toolID").isEmpty()){
			try{
				toolID = Long.valueOf(request.getParameter("toolID"));
			}catch(Exception e){
				logger.error("参数toolID错误，toolID："+request.getParameter("toolID"),e);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数toolID错误，toolID："+request.getParameter("toolID"));
				return;
			}
		}
		
		//获取参数callToolKey
		long objectID = 0;
		if(request.getParameter("callToolKey")!=null && !request.getParameter("callToolKey").isEmpty()){
			try{
				objectID = Long.valueOf(request.getParameter("callToolKey"));
			}catch(Exception e){
				logger.error("参数callToolKey错误，callToolKey："+request.getParameter("callToolKey"),e);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数callToolKey错误，callToolKey："+request.getParameter("callToolKey"));
				return;
			}
		}
		
		//获取参数anotherName
		String anotherName = request.getParameter("anotherName");
		
		// A request must name the target by a positive toolID or by a non-empty anotherName; with
		// neither it ends with 400.
		if(toolID<=0){
			if(anotherName==null || "".equals(anotherName)){
				logger.error("参数anotherName错误："+anotherName);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数anotherName错误："+anotherName);
				return;
			}
		}

		
		long toolVersionID = 0;
		// toolVersion defaults to 0; a present non-numeric value throws NumberFormatException out
		// of the handler.
		if(request.getParameter("toolVersion")!=null && !request.getParameter("toolVersion").isEmpty()){
			toolVersionID = Long.valueOf(request.getParameter("toolVersion"));
		}
		
		//生成运行工具参数对象
		RunToolParam runToolParam = new RunToolParam();
		// The act call always runs without UI or database and with a MEANLESS platform, whatever
		// the caller's tp said. Because hasDB is NO here, the closeConnection branch in the
		// finally below is not taken.
		runToolParam.setToolID(toolID);
		runToolParam.setToolVersionID(toolVersionID);
		runToolParam.setAccessToken(oldRunToolParam.getAccessToken());
		runToolParam.setClientType(oldRunToolParam.getClientType());
		runToolParam.setDBName("");
		runToolParam.setDevelopmentBandID(0);
		runToolParam.setDevelopmentLanguage(DevelopmentLanguage.JAVA.value());
		runToolParam.setHasDB(HasDB.NO.value());
		runToolParam.setHasUI(HasUI.NO.value());
		runToolParam.setObjectID(objectID);
		runToolParam.setOperationPlatform(OperationPlatform.MEANLESS.value());
		//获取参数param
		String param = request.getParameter("param");
		runToolParam.setParam(param);
		runToolParam.setReturnValueType(ReturnValueType.NONE.value());
		runToolParam.setRunningBandID(oldRunToolParam.getRunningBandID());
		runToolParam.setRunPlatform(RunPlatform.SERVER.value());
		runToolParam.setUserAccount(oldRunToolParam.getUserAccount());
		runToolParam.setUserID(oldRunToolParam.getUserID());

		long bandID = runToolParam.getRunningBandID();//运行工具的帮ID
		String userAccount = runToolParam.getUserAccount();//当前用户帐号
		long userID = runToolParam.getUserID();//当前用户的id
		int hasDB = runToolParam.getHasDB();//数据库状态码
		String accessToken = runToolParam.getAccessToken();//accessToken

		//生成传到转发页面的url
		if(param != null && !param.isEmpty()) {
			runToolParam.setParam(URLEncoder.encode(param,"UTF-8"));
		}
		tp = runToolParam.toString();
		runToolParam.setParam(param);
		// These URLs embed the newly built tp, so a tool's own follow-up calls carry the target
		// tool's ID and version rather than the caller's.
		String fyForwardUrl = request.getContextPath() + "/runTool4ward?tp=" + tp;//工具内的角色跳转到工具界面的url
		String resourceUrl = request.getContextPath() + "/resource/";//工具内的角色获取页面中所需要的资源文件
		String fyToolUrl = request.getContextPath() + "/actRunTool?tp=" + tp;//工具内的角色跳转到工具角色的url
		String fyCallToolUrl = request.getContextPath() + "/httpCallTool?tp=" + tp;//工具内的角色调用httpCallTool方法的url
		String fyCallToolKey = request.getContextPath() + "/getCallToolKey";
		Element element = SystemConstants.CALL_TOOL_CONFIG.getRootElement().element("callToolAct");
		String callToolActUrl = null;
		if(element.elementText("localTool").equals("0")){
			callToolActUrl = SystemConstants.MAIN_NODE_URL+"/callToolActForDev?gid="+bandID+"&tp="+tp;
		}else{
			callToolActUrl = element.elementText("url")+"/callToolAct?tp="+tp;
		}

		//保存传送到界面中的数据
		request.setAttribute("fyForwardUrl", fyForwardUrl);// 角色的跳转
		request.setAttribute("resourceUrl", resourceUrl);// 页面中所需要的资源 
		request.setAttribute("fyToolUrl", fyToolUrl);// 访问工具角色控制器的url
		request.setAttribute("fyCallToolUrl", fyCallToolUrl);// httpCallTool方法的url
		request.setAttribute("callToolActUrl", callToolActUrl);// callToolAct方法的url
		request.setAttribute("accessToken", accessToken);// accessToken口令
		request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);//访问魏兔帮对外开放接口的url
		request.setAttribute("clientType", runToolParam.getClientType());// 客户端类型码

		request.setAttribute("userID", userID);// 当前用户的id
		request.setAttribute("objectID", objectID);// 当前使用工具的对象
		request.setAttribute("fyCallToolKey", fyCallToolKey);//获取创建callToolKey的url

		//生成工具对象
		Tool tool = ToolUtils.generateToolInstance();
		if(tool!=null){
			logger.info("生成工具实例成功");//日志记录
			//为工具传送参数
			tool.fyForwardUrl = fyForwardUrl;
			tool.fyToolUrl = fyToolUrl;
			tool.resourceUrl = resourceUrl;
			tool.fyCallToolUrl = fyCallToolUrl;
			tool.callToolActUrl = callToolActUrl;
			tool.accessToken = accessToken;
			// The database name is passed unconditionally, and it is always the empty string set
			// above.
			tool.setDbName(runToolParam.getDBName());// 传给工具当前工具的数据库名称
			tool.setbViewId(bandID);// 传给工具运行该工具的帮ID
			tool.setToolId(toolID);// 传给工具工具ID
			tool.setToolVersionId(toolVersionID);// 传给工具工具版本ID
			tool.setUserAccount(userAccount);// 传给工具当前用户的帐号
			tool.setToolName("");//工具名称
			tool.setWtbOpenInterfaceUrl(SystemConstants.WTBCORE_URL);// 传给工具跟魏兔帮对外开放接口的url
			tool.setRunToolParam(runToolParam.getParam());//传给当前工具的参数
			tool.setResourcePath(new File(System.getProperty("ToolSDK"), "resource")+File.separator);
			tool.setClientType(runToolParam.getClientType());//传给工具客户端类型码
			tool.setGid(bandID);// 传给工具运行该工具的帮ID
			tool.setUserID(userID);// 传给工具当前用户的id
			tool.setObjectID(objectID);// 传给工具窗中相关的对象

			try{
				// The tool writes its own response in act. Exceptions and errors are logged and
				// rethrown to the container unchanged after the finally runs.
				tool.act(request,response);
			}catch(Exception e){
				logger.error("工具的act方法抛出异常");
				throw e;
			}catch(Error e){
				logger.error("工具的act方法抛出异常");
				throw e;
			}finally{
				//回收数据库连接
				if(hasDB == HasDB.YES.value()){
					logger.info("尝试回收数据库连接");
					tool.closeConnection();
				}
			}
		}else{
			logger.error("生成工具实例失败");//日志记录
			// This path sends 500 instead of the result-false map used by runTool, because this
			// handler returns no body of its own.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "生成工具实例失败");
			return;
		}
	}

	/**
	 * 工具角色执行方法，调用工具的act方法
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 */
	@RequestMapping("/actRunTool")
	public void actRunTool(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.info("进入工具控制器actRunTool");//日志记录
		//设置字符编码格式
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");

		//获取参数tp
		String tp = request.getParameter("tp");
		if(tp==null || "".equals(tp)){
			logger.error("参数tp为空");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数tp为空");
			return;
		}
		RunToolParam runToolParam = null;
		try{
			// Unlike runTool, actRunTool takes tp only from the query and never from the session;
			// a missing or unparsable tp gets 400.
			runToolParam = new RunToolParam(tp);
		}catch(Exception e){
			logger.error("参数错误："+tp);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数错误："+tp);
			return;
		}
		
		long toolID = runToolParam.getToolID();//工具ID
		long toolVersionID = runToolParam.getToolVersionID();//工具版本ID
		long bandID = runToolParam.getRunningBandID();//运行工具的帮ID
		String userAccount = runToolParam.getUserAccount();//当前用户帐号
		long userID = runToolParam.getUserID();//当前用户的id
		long objectID = runToolParam.getObjectID();//当前使用工具的对象
		int hasDB = runToolParam.getHasDB();//数据库状态码
		String accessToken = runToolParam.getAccessToken();//accessToken
		
		//获取参数param
		String param = runToolParam.getParam();
	
		//生成传到转发页面的url
		runToolParam.setParam(URLEncoder.encode(param,"UTF-8"));
		// The tp rebuilt here carries the same fields as the incoming one, with param URL-encoded
		// again, so callback links from act pages stay usable for further actRunTool calls.
		// URLEncoder.encode throws NullPointerException if the parsed param is null.
		tp = runToolParam.toString();
		runToolParam.setParam(param);
		String fyForwardUrl = request.getContextPath() + "/runTool4ward?tp=" + tp;//工具内的角色跳转到工具界面的url
		String resourceUrl = request.getContextPath() +"/resource/";//工具内的角色获取页面中所需要的资源文件
		String fyToolUrl = request.getContextPath() + "/actRunTool?tp=" + tp;//工具内的角色跳转到工具角色的url
		String fyCallToolUrl = request.getContextPath() + "/httpCallTool?tp=" + tp;//工具内的角色调用httpCallTool方法的url
		String fyCallToolKey = request.getContextPath() + "/getCallToolKey";
		Element element = SystemConstants.CALL_TOOL_CONFIG.getRootElement().element("callToolAct");
		String callToolActUrl = null;
		if(element.elementText("localTool").equals("0")){
			callToolActUrl = SystemConstants.MAIN_NODE_URL+"/callToolActForDev?gid="+bandID+"&tp="+tp;
		}else{
			callToolActUrl = element.elementText("url")+"/callToolAct?tp="+tp;
		}
		
		
		//保存传送到界面中的数据
		request.setAttribute("fyForwardUrl", fyForwardUrl);//工具内的角色跳转到工具界面的url
		request.setAttribute("resourceUrl", resourceUrl);//工具内的角色获取页面中所需要的资源文件
		request.setAttribute("fyToolUrl", fyToolUrl);// 访问工具角色控制器的url
		request.setAttribute("fyCallToolUrl", fyCallToolUrl);// 工具内的角色调用httpCallTool方法的url
		request.setAttribute("callToolActUrl", callToolActUrl);// callToolAct方法的url
		request.setAttribute("accessToken", accessToken);// accessToken口令
		request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);// 访问魏兔帮对外开放接口的url
		request.setAttribute("clientType", runToolParam.getClientType());// 客户端类型码

		request.setAttribute("userID", userID);// 当前用户的id
		request.setAttribute("objectID", objectID);// 当前使用工具的对象
		request.setAttribute("fyCallToolKey", fyCallToolKey);//获取创建callToolKey的url
		
		//生成工具对象
		Tool tool = ToolUtils.generateToolInstance();
		if(tool!=null){
			logger.info("生成工具实例成功");//日志记录
			//为工具传送参数
			tool.fyForwardUrl = fyForwardUrl;
			tool.fyToolUrl = fyToolUrl;
			tool.resourceUrl = resourceUrl;
			tool.fyCallToolUrl = fyCallToolUrl;
			tool.callToolActUrl = callToolActUrl;
			tool.accessToken = accessToken;
			// The database name is passed only for tools whose tp has hasDB YES, and the same
			// condition decides whether the connection is closed after act.
			if(hasDB == HasDB.YES.value()){
				tool.setDbName(runToolParam.getDBName());// 传给工具当前工具的数据库名称
			}
			tool.setbViewId(bandID);// 传给工具运行该工具的帮ID
			tool.setToolId(toolID);// 传给工具工具ID
			tool.setToolVersionId(toolVersionID);// 传给工具工具版本ID
			tool.setUserAccount(userAccount);// 传给工具当前用户的帐号
			tool.setToolName("");//工具名称
			tool.setWtbOpenInterfaceUrl(SystemConstants.WTBCORE_URL);// 传给工具跟魏兔帮对外开放接口的url
			tool.setRunToolParam(runToolParam.getParam());//传给当前工具的参数
			tool.setResourcePath(new File(System.getProperty("ToolSDK"), "resource")+File.separator);
			tool.setClientType(runToolParam.getClientType());// 传给工具客户端类型码
			tool.setGid(bandID);// 传给工具运行该工具的帮ID
			tool.setUserID(userID);// 传给工具当前用户的id
			tool.setObjectID(objectID);// 传给工具窗中相关的对象
			
			try{
				tool.act(request, response);
			}catch(Exception e){
				logger.error("工具的act方法抛出异常");
				throw e;
			}catch(Error e){
				logger.error("工具的act方法抛出异常");
				throw e;
			}finally{
				//回收数据库连接
				if(hasDB == HasDB.YES.value()){
					logger.info("尝试回收数据库连接");
					tool.closeConnection();
				}
			}
		}else{
			logger.error("生成工具实例失败");//日志记录
			// A failed tool instantiation is reported as HTTP 500 with no body from the tool.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "生成工具实例失败");
		}
	}

	/**
	 * 工具角色页面跳转方法
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 */
	@RequestMapping("/runTool4ward")
	public void runTool4ward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		logger.info("进入工具控制器runTool4ward");//日志记录
		//设置字符编码格式
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		// The content type is set before the forward so the JSP output is sent as UTF-8 HTML.
		response.setContentType("text/html;charset=utf-8");
		
		//接收forwardPage参数
		String forwardPage = request.getParameter("forwardPage");
		if(forwardPage==null || "".equals(forwardPage)){
			logger.error("参数forwardPage为空");//日志记录
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数forwardPage为空");
			return;
		}
		// forwardPage is appended to /WEB-INF/pages/ below, so any name containing a
		// parent-directory segment is refused with 400 before the forward.
		if(!isPagePath(forwardPage)){
			logger.error("参数forwardPage错误："+forwardPage);//日志记录
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数forwardPage错误");
			return;
		}
		
		//接收参数tp
		String tp = request.getParameter("tp");
		if(tp==null || "".equals(tp)){
			logger.error("参数tp为空");
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数tp为空");
			return;
		}
		
		RunToolParam runToolParam = null;
		try{
			runToolParam = new RunToolParam(tp);
		}catch(Exception e){
			logger.error("参数错误："+tp);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "参数错误："+tp);
			return;
		}
		
		//获取参数param
		String param = runToolParam.getParam();
		// As in actRunTool, param is re-encoded only for the tp embedded in the page URLs, and the
		// decoded value is restored for the attributes.
		runToolParam.setParam(URLEncoder.encode(param,"UTF-8"));
		tp = runToolParam.toString();
		runToolParam.setParam(param);
		
		Element element = SystemConstants.CALL_TOOL_CONFIG.getRootElement().element("callToolAct");
		String callToolActUrl = null;
		if(element.elementText("localTool").equals("0")){
			callToolActUrl = SystemConstants.MAIN_NODE_URL+"/callToolActForDev?gid="+runToolParam.getRunningBandID()+"&tp="+tp;
		}else{
			callToolActUrl = element.elementText("url")+"/callToolAct?tp="+tp;
		}
		
		//传给页面的数据
		request.setAttribute("fyToolUrl", request.getContextPath() + "/actRunTool?tp=" + tp);// 访问工具角色控制器的url
		request.setAttribute("resourceUrl", request.getContextPath() + "/resource/");// 工具内的角色获取页面中所需要的资源文件
		request.setAttribute("fyForwardUrl", request.getContextPath() + "/runTool4ward?tp=" + tp);// 工具内的角色跳转到工具界面的url
		request.setAttribute("fyCallToolUrl", request.getContextPath() + "/httpCallTool?tp=" + tp);// 工具内的角色调用httpCallTool方法的url
		request.setAttribute("fyCallToolKey", request.getContextPath() + "/getCallToolKey");//获取创建callToolKey的url
		request.setAttribute("callToolActUrl", callToolActUrl);// callToolAct方法的url
		
		request.setAttribute("userAccount", runToolParam.getUserAccount());// 当前用户帐号
		request.setAttribute("wtbOIUrl", SystemConstants.WTBCORE_URL);// 访问魏兔帮对外开放接口的url
		request.setAttribute("clientType", runToolParam.getClientType());// 客户端类型码
		request.setAttribute("accessToken", runToolParam.getAccessToken());// accessToken口令
		request.setAttribute("param", runToolParam.getParam());// 工具参数
		request.setAttribute("rtParam", runToolParam.getParam());// 工具参数
		request.setAttribute("bViewID", runToolParam.getRunningBandID());//运行该工具的帮ID
		
		request.setAttribute("bViewId", runToolParam.getRunningBandID());//运行该工具的帮ID
		request.setAttribute("toolID", runToolParam.getToolID());// 工具的id
		request.setAttribute("toolVersionID", runToolParam.getToolVersionID());// 工具版本的id
		request.setAttribute("developmentBandView", runToolParam.getDevelopmentBandID());//开发者所在帮ID
		request.setAttribute("gid", runToolParam.getRunningBandID());// 运行该工具的帮的id
		request.setAttribute("userID", runToolParam.getUserID());// 当前用户的id
		request.setAttribute("objectID", runToolParam.getObjectID());// 当前使用工具的对象
		
		//将所有单值且非空的请求参数放到request域中，参数为：参数名=参数值
		Enumeration<String> params = request.getParameterNames();
		// Every request parameter with exactly one non-empty value is copied into a request
		// attribute of the same name. This happens after the explicit attributes above, so a query
		// parameter such as userID or param replaces the value taken from tp. Parameters with
		// several values are skipped.
		while(params.hasMoreElements()){
			String requestParam = params.nextElement();
			String[] values = request.getParameterValues(requestParam);
			if(values.length==1){
				String value = values[0];
				if(value.length() == 0){
					continue;
				}
				request.setAttribute(requestParam, value);
			}
		}
		
		//跳转到jsp页面
		try{
			// The forward target is the forwardPage string as given, including any query part,
			// resolved under /WEB-INF/pages/.
			request.getRequestDispatcher("/WEB-INF/pages/" + forwardPage).forward(request, response);
		}catch(Exception e){
			logger.error("跳转页面时发生异常");
			throw e;
		}catch(Error e){
			logger.error("跳转页面时发生错误");
			throw e;
		}
	}

	/**
	 * 判断页面路径是否停留在/WEB-INF/pages/目录内
	 * @param page 页面路径
	 * @return 不含上级目录引用时返回true
	 */
	private static boolean isPagePath(String page) throws IOException {
		// A page name is rejected if any path segment equals ".." in either the raw or the
		// URL-decoded form. The query part is cut off first, backslashes count as separators, text
		// after ';' in a segment is ignored, and the segment is trimmed. Examples:
		// "a/%2e%2e/b.jsp" decodes to "a/../b.jsp" and fails; "..;x/p.jsp" reduces to ".." and
		// fails; "tool/view.jsp?id=1" passes.
		String path = page;
		int queryIndex = path.indexOf('?');
		if(queryIndex >= 0){
			path = path.substring(0, queryIndex);
		}
		String decoded;
		try{
			// URLDecoder throws IllegalArgumentException on malformed escapes such as a trailing
			// "%", and such names are refused rather than checked. The declared IOException covers
			// the UnsupportedEncodingException that decode can throw.
			decoded = URLDecoder.decode(path, "UTF-8");
		}catch(IllegalArgumentException e){
			return false;
		}
		// Both forms are checked because the raw string may hide ".." behind percent escapes that
		// only the decoded form reveals.
		for(String candidate : new String[]{path, decoded}){
			for(String segment : candidate.replace('\\', '/').split("/")){
				int paramIndex = segment.indexOf(';');
				if(paramIndex >= 0){
					segment = segment.substring(0, paramIndex);
				}
				if("..".equals(segment.trim())){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 获取callToolKey
	 * @param request
	 * @param response
	 * @param session
	 * @return
	 */
	@ResponseBody
	@RequestMapping("/getCallToolKey")
	public Map<String,Object> getCallToolKey(HttpServletRequest request,HttpServletResponse response,HttpSession session) {
		logger.info("进入控制器getCallToolKey");//日志记录
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("key", 1);
		return result;
	}
}
