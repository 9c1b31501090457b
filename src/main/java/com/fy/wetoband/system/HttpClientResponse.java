/*
 * Holds the status code, body as a string and/or bytes, and the Location header, copied out of an
 * HttpClient response while it is still open, so the caller can close it afterwards. The
 * no-argument constructor and the setters build a response by hand; HttpClientUtils does this when
 * a request fails.
 */
package com.fy.wetoband.system;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpClientResponse {
	
	private static Logger logger = Logger.getLogger(HttpClientResponse.class);
	private int status;
	private String entityAsString;
	private byte[] entityAsByteArray;
	private String redirectURL;
	
	public HttpClientResponse() {
		
	}
	
	/**
	 * 构造方法 （从CloseableHttpResponse对象转换为HttpClientResponse对象）
	 * @param closeableHttpResponse
	 * @param getString
	 * @param getByteArray
	 * @param getRedirectURL
	 */
	public HttpClientResponse(CloseableHttpResponse closeableHttpResponse, boolean getString, boolean getByteArray, boolean getRedirectURL) {
		this.status = closeableHttpResponse.getStatusLine().getStatusCode();
		if (getString) {
			try {
				// The entity stream can be consumed once; buffering it first is only needed when
				// the byte array is read after the string.
				if (getByteArray) {
					// both are read: the entity is kept in memory, so it can be read twice
					closeableHttpResponse.setEntity(new BufferedHttpEntity(closeableHttpResponse.getEntity()));
				}
				// toString uses the charset from the entity's Content-Type; on failure the error
				// is logged and the field stays null.
				this.entityAsString = EntityUtils.toString(closeableHttpResponse.getEntity());
			} catch (Exception e) {
				logger.error("\u5c06Entity\u8f6c\u6362\u4e3aString\u65f6\u51fa\u9519", e);
			}
		}
		if (getByteArray) {
			try {
				// When getString is false this reads the original stream directly; when both are
				// requested it reads the buffered copy again.
				this.entityAsByteArray = EntityUtils.toByteArray(closeableHttpResponse.getEntity());
			} catch (Exception e) {
				logger.error("\u5c06Entity\u8f6c\u6362\u4e3abyte[]\u65f6\u51fa\u9519", e);
			}
		}
		if (getRedirectURL) {
			Header location = closeableHttpResponse.getFirstHeader("Location");
			// Left null when the response carries no Location header.
			this.redirectURL = location == null ? null : location.getValue();
		}
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEntityAsString() {
		return entityAsString;
	}

	public void setEntityAsString(String entityAsString) {
		this.entityAsString = entityAsString;
	}

	public byte[] getEntityAsByteArray() {
		return entityAsByteArray;
	}

	public void setEntityAsByteArray(byte[] entityAsByteArray) {
		this.entityAsByteArray = entityAsByteArray;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}
	
}
