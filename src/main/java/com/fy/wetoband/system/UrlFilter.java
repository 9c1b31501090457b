package com.fy.wetoband.system;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 过滤器
 */
public class UrlFilter implements Filter {
	
	private static Logger logger = Logger.getLogger(UrlFilter.class);
	
	/**
	 * 保存文件及文件夹路径
	 */
	private static Set<String> resources = Collections.synchronizedSet(new HashSet<String>());
	
	public void destroy() {

	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException {
		
		HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
		HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
		
		// The set is built once, from the servlet context reached through the first request.
		// Static files added later are not seen until restart. The second isEmpty check inside the
		// lock stops two concurrent first requests from both filling it; the set locks on itself,
		// so other requests wait until it is filled.
		if(resources.isEmpty()) {
			
			synchronized(resources) {
				
				if(resources.isEmpty()) {
					
					Set<String> resourcePaths = new HashSet<String>();
					resourcePaths.add("/resource");
					
					addResourcesToSet(httpServletRequest, resourcePaths);
				}
			}
		}
		
		logger.info("进入拦截器");
		
		// Double slashes are collapsed and a trailing slash is dropped, so "/ctx//resource/a.js/"
		// is matched as "/ctx/resource/a.js".
		String requestURI = httpServletRequest.getRequestURI().replace("//", "/");
		
		if(requestURI.endsWith("/")) {
			
			requestURI = requestURI.substring(0, requestURI.length() - 1);
		}
		
		// The context root and these tool endpoints pass with no check. Every other URI must be a
		// file collected under /resource.
		if(requestURI.equals(httpServletRequest.getContextPath()) || requestURI.endsWith("/gotoRunTool") || requestURI.endsWith("/runTool") || requestURI.endsWith("/actPHPTool") || requestURI.endsWith("/actRunTool")
				|| requestURI.endsWith("/httpCallTool") || requestURI.endsWith("/runTool4ward") || requestURI.endsWith("/favicon.ico") || requestURI.endsWith("/getCallToolKey")
				|| requestURI.endsWith("/callToolAct")) {
			
			filterChain.doFilter(httpServletRequest, httpServletResponse);
			
			//直接返回
			return;
		}
		
		if(!resources.contains(requestURI)) {
			
			logger.error("拦截非法请求：" + requestURI);
			
			httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "页面到后台的请求必须使用环境提供的前缀，也就是fyToolUrl、fyForwardUrl或fyCallToolUrl，注意：resourceUrl只能用于获取打包到工具jar包里面的静态文件，如果工具运行途中会产生资源文件，请使用fyToolUrl来获取！如果手动添加了静态资源，请重启tomcat！");
			
			return;
		}
		
		filterChain.doFilter(httpServletRequest, httpServletResponse);
	}

	public void init(FilterConfig filterConfig) throws ServletException {

	}
	
	/**
	 * 递归遍历资源路径，将文件路径（带上下文路径）添加到resources中
	 * @param request 请求对象
	 * @param resourcePaths 资源文件和文件夹路径集合
	 */
	private static void addResourcesToSet(HttpServletRequest request, Set<String> resourcePaths) {
		
		for(String path : resourcePaths) {
			
			// getResourcePaths gives null or an empty set for a file. A path with no children,
			// including an empty folder, is recorded with the context path in front. Folders are
			// walked recursively.
			Set<String> tmp = request.getServletContext().getResourcePaths(path);
			
			if(tmp == null || tmp.isEmpty()) {
				
				resources.add(request.getContextPath() + path);
			}else {
				
				addResourcesToSet(request, tmp);
			}
		}
	}
}
