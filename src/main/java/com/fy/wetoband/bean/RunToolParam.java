/*
 * Carries the settings for one tool run and converts them to and from one string of the form
 * <Blowfish-encrypted header>/<user param>. The String constructor splits off the header at the
 * first slash, decrypts it and reads its slash-separated fields by position. toString writes the
 * same fields in the same order, encrypts them and appends the param, so the two must keep one
 * field order. decodeParam is a separate step that URL-decodes only the param part.
 */
package com.fy.wetoband.bean;

import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.edu.scut.lab24.tools.Blowfish;

public class RunToolParam {
	
	private static Logger logger = Logger.getLogger(RunToolParam.class);
	
	/**
	 * Separates the header fields from each other and also the header from the param; in the
	 * input, only the first slash ends the encrypted header.
	 */
	private static String spliter = "/";
	/*工具标识*/
	private long toolID=0l;
	/*工具版本标识*/
	private long toolVersionID=0l;
	/*运行波段节点标识*/
	private long runningBandID=0l;
	/*开发波段节点标识*/
	private long developmentBandID=0l;
	/*用户操作系统*/
	private int operationPlatform=0;
	/*发起运行的操作系统*/
	private int runPlatform=0;
	/*开发编程语言*/
	private int developmentLanguage=0;
	/*用户账户*/
	private String userAccount="";
	/*用户运行参数*/
	private String param="";
	/*是否需要数据库*/
	private int hasDB=0;
	/*需要数据库的数据库名称*/
	private String DBName="";
	/*访问验证标识*/
	private String accessToken="";
	/*用户运行客户端类型*/
	private int clientType=65;//0x41
	/*是否拥有UI界面*/
	private int hasUI=0;
	/*返回值类型*/
	private int returnValueType=0;
	/*用户标识*/
	private long userID=0l;
	/*被加工对象标识*/
	private long objectID = 0l;

	public long getToolID() {
		return toolID;
	}

	public void setToolID(long toolID) {
		this.toolID = toolID;
	}

	public long getToolVersionID() {
		return toolVersionID;
	}

	public void setToolVersionID(long toolVersionID) {
		this.toolVersionID = toolVersionID;
	}

	public long getRunningBandID() {
		return runningBandID;
	}

	public void setRunningBandID(long runningBandID) {
		this.runningBandID = runningBandID;
	}

	public long getDevelopmentBandID() {
		return developmentBandID;
	}

	public void setDevelopmentBandID(long developmentBandID) {
		this.developmentBandID = developmentBandID;
	}

	public int getOperationPlatform() {
		return operationPlatform;
	}

	public void setOperationPlatform(int operationPlatform) {
		this.operationPlatform = operationPlatform;
	}

	public int getRunPlatform() {
		return runPlatform;
	}

	public void setRunPlatform(int runPlatform) {
		this.runPlatform = runPlatform;
	}

	public int getDevelopmentLanguage() {
		return developmentLanguage;
	}

	public void setDevelopmentLanguage(int developmentLanguage) {
		this.developmentLanguage = developmentLanguage;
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

	public int getHasDB() {
		return hasDB;
	}

	public void setHasDB(int hasDB) {
		this.hasDB = hasDB;
	}

	public String getDBName() {
		return DBName;
	}

	public void setDBName(String dBName) {
		DBName = dBName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public int getHasUI() {
		return hasUI;
	}

	public void setHasUI(int hasUI) {
		this.hasUI = hasUI;
	}

	public int getReturnValueType() {
		return returnValueType;
	}

	public void setReturnValueType(int returnValueType) {
		this.returnValueType = returnValueType;
	}
	

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public long getObjectID() {
		return objectID;
	}

	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}
	
	public RunToolParam(){}
	
	/**
	 * Needs at least one slash, otherwise substring(0, -1) throws; the encrypted header must hold
	 * no slash itself, while the param after it may hold any number. The decrypted header needs 14
	 * segments, indices 0 to 13, or an ArrayIndexOutOfBoundsException follows, and a numeric
	 * segment that is not a number throws NumberFormatException.
	 */
	public RunToolParam(String param)
	{
		String tp = param.substring(0, param.indexOf("/"));
		String p = param.substring(param.indexOf("/")+1);
		this.param = p;
		param = decryptTP(tp);
		// 访问验证标识（第9段）不写入日志
		logger.info("解码的工具运行参数："+param.replaceFirst("^((?:[^/]*/){8})[^/]*", "$1***"));
		// split drops trailing empty segments, so an empty last field makes the array shorter.
		String[] temp = param.split(spliter);
		toolID = Long.valueOf(temp[0]);
		toolVersionID = Long.valueOf(temp[1]);
		runningBandID = Long.valueOf(temp[2]);
		operationPlatform = Integer.valueOf(temp[3]);
		runPlatform = Integer.valueOf(temp[4]);
		userAccount = temp[5];
		developmentLanguage = Integer.valueOf(temp[6]);
		developmentBandID = Long.valueOf(temp[7]);
		accessToken = temp[8];
		DBName = temp[9];
		hasDB = Integer.valueOf(temp[10]);
		clientType = Integer.valueOf(temp[11]);
		hasUI = Integer.valueOf(temp[12]);
		returnValueType = Integer.valueOf(temp[13]);
		// Segments 14 and 15 are optional: a 14-segment header leaves userID and objectID at 0,
		// and a 15-segment one sets only userID.
		if (temp.length>=15) {
			setUserID(Long.valueOf(temp[14]));
		}
		if (temp.length>=16) {
			setObjectID(Long.valueOf(temp[15]));
		}
	}
	
	/**
	 * Writes all 16 segments every time, userID and objectID included even when they are 0, so
	 * parsing the result again takes both optional branches. The param follows the encrypted
	 * header without encryption, in whatever form it has now, decoded or not.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(toolID).append(spliter);
		sb.append(toolVersionID).append(spliter);
		sb.append(runningBandID).append(spliter);
		sb.append(operationPlatform).append(spliter);
		sb.append(runPlatform).append(spliter);
		sb.append(userAccount).append(spliter);
		sb.append(developmentLanguage).append(spliter);
		sb.append(developmentBandID).append(spliter);
		sb.append(accessToken).append(spliter);
		sb.append(DBName).append(spliter);
		sb.append(hasDB).append(spliter);
		sb.append(clientType).append(spliter);
		sb.append(hasUI).append(spliter);
		sb.append(returnValueType).append(spliter);
		sb.append(getUserID()).append(spliter);
		sb.append(getObjectID());
		StringBuffer tp = new StringBuffer(encryptTP(sb.toString()));
		tp.append(spliter).append(param);
		return tp.toString();
	}
	
	/**
	 * Replaces param with its UTF-8 URL-decoded form; if decoding throws, param keeps its earlier
	 * value. The constructor does not call this.
	 */
	public void decodeParam()
	{
		try {
			param = URLDecoder.decode(param, "UTF-8");
		} catch (Exception e) {
			logger.warn("解码工具运行参数失败，使用原参数");
		}
	}
	
	
	/**
	 * Builds a new cipher object on every call with the same key string as decryptTP, which the
	 * round trip between toString and the constructor depends on.
	 */
	private String encryptTP(String toEncrypt)
	{
		Blowfish bf = new Blowfish("BLOWFISH_KEY_PLACEHOLDER");
		return bf.encryptString(toEncrypt);
	}
	
	private String decryptTP(String decrypt)
	{
		Blowfish bf = new Blowfish("BLOWFISH_KEY_PLACEHOLDER");
		return bf.decryptString(decrypt);
	}
}
