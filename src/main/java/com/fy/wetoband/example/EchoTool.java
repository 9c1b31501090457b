/*
 * Example tool whose page action forwards to main.jsp and whose main entry echoes the run
 * parameters back. When the requested return value type is BYTES, it returns the param as UTF-8
 * bytes. Otherwise it returns a map of the tool ID, the user account and the param.
 */
package com.fy.wetoband.example;

import com.fy.toolshop.constant.ToolVersionConstants;
import com.fy.wetoband.bean.RunToolParam;
import com.fy.wetoband.tool.manager.Tool;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 示例工具：原样返回收到的参数
 */
public class EchoTool extends Tool {

	@Override
	public void act(HttpServletRequest request, HttpServletResponse response) {
		try {
			// An UnsupportedEncodingException from forward is logged and not rethrown.
			forward(request, response, "main.jsp");
		} catch (UnsupportedEncodingException e) {
			logger.error("跳转页面时发生异常", e);
		}
	}

	@Override
	@Deprecated
	public Object toolMain(HttpServletRequest request, HttpServletResponse response) {
		// The deprecated request-based entry returns null; the RunToolParam overload below does
		// the work.
		return null;
	}

	@Override
	public Object toolMain(RunToolParam toolParam) {
		if (toolParam.getReturnValueType() == ToolVersionConstants.ReturnValueType.BYTES.value()) {
			return toolParam.getParam().getBytes(StandardCharsets.UTF_8);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("toolID", toolParam.getToolID());
		result.put("userAccount", toolParam.getUserAccount());
		result.put("param", toolParam.getParam());
		return result;
	}
}
