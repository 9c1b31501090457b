/*
 * Holds the settings of one tool, taken from a tool shop query response. The constructor reads
 * only the first entry of the response's "rows" array. It copies the IDs as they are and reads the
 * two band IDs from the nested "contactInfo" object. Each of the five enum-like fields arrives as
 * a constant name string, is turned into a ToolConstants enum with valueOf, and is stored as that
 * enum's integer value().
 */
package com.fy.wetoband.tool;

import com.fy.toolshop.constant.ToolConstants;

import net.sf.json.JSONObject;

/**
 * 初始化工具信息
 */
public class ToolInfo {
	
	private Long toolID;
	
	private Long developmentBandID;
	
	private Long customerCareBandID;
	
	private Integer toolType;
	
	private Integer hasDB;
	
	private String dbName;
	
	private Integer developmentLanguage;
	
	private Integer runPlatform;
	
	private Integer selectNodeType;

	public Long getToolID() {
		return toolID;
	}

	public void setToolID(Long toolID) {
		this.toolID = toolID;
	}

	public Long getDevelopmentBandID() {
		return developmentBandID;
	}

	public void setDevelopmentBandID(Long developmentBandID) {
		this.developmentBandID = developmentBandID;
	}

	public Long getCustomerCareBandID() {
		return customerCareBandID;
	}

	public void setCustomerCareBandID(Long customerCareBandID) {
		this.customerCareBandID = customerCareBandID;
	}

	public Integer getToolType() {
		return toolType;
	}

	public void setToolType(Integer toolType) {
		this.toolType = toolType;
	}

	public Integer getHasDB() {
		return hasDB;
	}

	public void setHasDB(Integer hasDB) {
		this.hasDB = hasDB;
	}

	public String getDBName() {
		return dbName;
	}

	public void setDBName(String dBName) {
		dbName = dBName;
	}

	public Integer getDevelopmentLanguage() {
		return developmentLanguage;
	}

	public void setDevelopmentLanguage(Integer developmentLanguage) {
		this.developmentLanguage = developmentLanguage;
	}

	public Integer getRunPlatform() {
		return runPlatform;
	}

	public void setRunPlatform(Integer runPlatform) {
		this.runPlatform = runPlatform;
	}

	public Integer getSelectNodeType() {
		return selectNodeType;
	}

	public void setSelectNodeType(Integer selectNodeType) {
		this.selectNodeType = selectNodeType;
	}

	/**
	 * The JSON must have a non-empty "rows" array; the callers in ToolUtils only build this object
	 * once the response's total is exactly 1.
	 */
	public ToolInfo(JSONObject jsonObject) {
		
		JSONObject resp = jsonObject.getJSONArray("rows").getJSONObject(0);
		
		this.toolID = resp.getLong("toolID");
		
		// The JSON key is read as "developementBandID", spelled as it stands.
		this.developmentBandID = resp.getJSONObject("contactInfo").getLong("developementBandID");
		this.customerCareBandID = resp.getJSONObject("contactInfo").getLong("customerCareBandID");
		// Enum valueOf throws IllegalArgumentException when the string is not exactly a constant
		// name, and a missing key fails the same way, so the object is then never built.
		this.toolType = ToolConstants.ToolType.valueOf(resp.getString("toolType")).value();
		this.hasDB = ToolConstants.HasDB.valueOf(resp.getString("hasDB")).value();
		// The database name is the only field stored as a string, with no conversion.
		this.dbName = resp.getString("dbName");
		this.developmentLanguage = ToolConstants.DevelopmentLanguage.valueOf(resp.getString("developmentLanguage")).value();
		this.runPlatform = ToolConstants.RunPlatform.valueOf(resp.getString("runPlatform")).value();
		this.selectNodeType = ToolConstants.ToolNodeSelectWay.valueOf(resp.getString("toolNodeSelectWay")).value();
	}
}
