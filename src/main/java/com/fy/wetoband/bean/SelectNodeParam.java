/*
 * Uses the same encrypted-header/param string format as the tool run parameters, but with seven
 * header fields held as nullable wrappers. toString writes an unset field as the text null, and
 * the String constructor turns that text back into null, so unset fields survive the round trip.
 */
package com.fy.wetoband.bean;

import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.edu.scut.lab24.tools.Blowfish;

public class SelectNodeParam {
	
	private static Logger logger = Logger.getLogger(SelectNodeParam.class);
	
	private static String spliter = "/";
	/*工具标识*/
	private Long toolID;
	/*工具版本标识*/
	private Long toolVersionID;
	/*运行波段节点标识*/
	private Long runningBandID;
	/*用户操作系统*/
	private Integer operationPlatform;
	/*用户账户*/
	private String userAccount;
	/*用户运行参数*/
	private String param;
	/*访问验证标识*/
	private String accessToken;
	/*用户运行客户端类型*/
	private Integer clientType;
	

	public Long getToolID() {
		return toolID;
	}

	public void setToolID(Long toolID) {
		this.toolID = toolID;
	}

	public Long getToolVersionID() {
		return toolVersionID;
	}

	public void setToolVersionID(Long toolVersionID) {
		this.toolVersionID = toolVersionID;
	}

	public Long getRunningBandID() {
		return runningBandID;
	}

	public void setRunningBandID(Long runningBandID) {
		this.runningBandID = runningBandID;
	}

	public Integer getOperationPlatform() {
		return operationPlatform;
	}

	public void setOperationPlatform(Integer operationPlatform) {
		this.operationPlatform = operationPlatform;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}
	
	public SelectNodeParam(){}
	
	/**
	 * Like the run parameter parser, this needs a slash in the input and at least seven decrypted
	 * segments. A field whose segment is the literal text null stays null, and this also applies
	 * to an account or token that really is the text null.
	 */
	public SelectNodeParam(String param)
	{
		String tp = param.substring(0, param.indexOf("/"));
		String p = param.substring(param.indexOf("/")+1);
		this.param = p;
		param = decryptTP(tp);
		// 访问验证标识（第6段）不写入日志
		logger.info("解码的工具运行参数："+param.replaceFirst("^((?:[^/]*/){5})[^/]*", "$1***"));
		String[] temp = param.split(spliter);
		if (!temp[0].equals("null")) {
			toolID = Long.valueOf(temp[0]);
		}
		if (!temp[1].equals("null")) {
			toolVersionID = Long.valueOf(temp[1]);
		}
		if (!temp[2].equals("null")) {
			runningBandID = Long.valueOf(temp[2]);
		}
		if (!temp[3].equals("null")) {
			operationPlatform = Integer.valueOf(temp[3]);
		}
		if (!temp[4].equals("null")) {
			userAccount = temp[4];
		}
		if (!temp[5].equals("null")) {
			accessToken = temp[5];
		}
		if (!temp[6].equals("null")) {
			clientType = Integer.valueOf(temp[6]);
		}
	}
	
	/**
	 * StringBuffer.append writes a null wrapper or string as null, which is the marker the
	 * constructor checks for. No slash follows clientType.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(toolID).append(spliter);
		sb.append(toolVersionID).append(spliter);
		sb.append(runningBandID).append(spliter);
		sb.append(operationPlatform).append(spliter);
		sb.append(userAccount).append(spliter);
		sb.append(accessToken).append(spliter);
		sb.append(clientType);
		StringBuffer tp = new StringBuffer(encryptTP(sb.toString()));
		tp.append(spliter).append(param);
		return tp.toString();
	}
	
	/**
	 * URL-decodes param as UTF-8 and leaves it as it was if decoding throws.
	 */
	public void decodeParam()
	{
		try {
			param = URLDecoder.decode(param, "UTF-8");
		} catch (Exception e) {
			logger.warn("解码工具运行参数失败，使用原参数");
		}
	}
	
	
	private String encryptTP(String toEncrypt)
	{
		Blowfish bf = new Blowfish("BLOWFISH_KEY_PLACEHOLDER");
		return bf.encryptString(toEncrypt);
	}
	
	/**
	 * Uses the same key as encryptTP, so headers written by toString decrypt here.
	 */
	private String decryptTP(String decrypt)
	{
		Blowfish bf = new Blowfish("BLOWFISH_KEY_PLACEHOLDER");
		return bf.decryptString(decrypt);
	}
}
