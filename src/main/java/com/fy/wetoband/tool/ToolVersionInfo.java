/*
 * Holds one tool version's ID, supported platform, UI flag and return value type, filled from a
 * JSON object. The constructor reads each enum by its constant name from a string key and stores
 * only that constant's integer value, not the enum.
 */
package com.fy.wetoband.tool;

import com.fy.toolshop.constant.ToolVersionConstants;

import net.sf.json.JSONObject;

public class ToolVersionInfo {
	private Long toolVersionID;
	//工具支持操作平台
	private Integer operationPlatform;
	//是否有操作界面
	private Integer hasUI;

    private Integer returnValueType;

    public Long getToolVersionID() {
		return toolVersionID;
	}

	public void setToolVersionID(Long toolVersionID) {
		this.toolVersionID = toolVersionID;
	}

	public Integer getOperationPlatform() {
		return operationPlatform;
	}

	public void setOperationPlatform(Integer operationPlatform) {
		this.operationPlatform = operationPlatform;
	}

	public Integer getHasUI() {
		return hasUI;
	}

	public void setHasUI(Integer hasUI) {
		this.hasUI = hasUI;
	}

	public Integer getReturnValueType() {
        return returnValueType;
    }

    public void setReturnValueType(Integer returnValueType) {
        this.returnValueType = returnValueType;
    }

    /**
     * The versionID, operationPlatform and hasUI keys are required. A missing key, or a string
     * that matches no constant name, makes construction throw, since valueOf accepts only exact
     * names.
     */
    public ToolVersionInfo(JSONObject jsonObject){
		this.toolVersionID = jsonObject.getLong("versionID");
		this.operationPlatform = ToolVersionConstants.OperationPlatform.valueOf(jsonObject.getString("operationPlatform")).value();
		this.hasUI = ToolVersionConstants.HasUI.valueOf(jsonObject.getString("hasUI")).value();
		// The returnValueType key is optional; when it is absent the field is set to NONE rather than
		// left null.
		if(jsonObject.optString("returnValueType", null) != null){
		    // Names are case-sensitive here too, so a present but unmatched value throws instead
		    // of falling back to NONE.
		    this.returnValueType = ToolVersionConstants.ReturnValueType.valueOf(jsonObject.getString("returnValueType")).value();
        }else{
            this.returnValueType = ToolVersionConstants.ReturnValueType.NONE.value();
        }
	}
}
