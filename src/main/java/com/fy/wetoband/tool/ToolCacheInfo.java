/*
 * Holds one cached object with its creation and clearing dates; the object has a getter and
 * setter, while the two dates only have setters.
 */
package com.fy.wetoband.tool;

import java.util.Date;

/**
 * 工具缓存信息
 */
public class ToolCacheInfo {
	
	/**
	 * 缓存对象
	 */
	private Object obj;
	
	/**
	 * 创建时间
	 */
	private Date createDate;
	
	/**
	 * 清理时间
	 */
	private Date clearDate;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setClearDate(Date clearDate) {
		this.clearDate = clearDate;
	}
}
