/*
 * Sends GET and form POST requests through the shared SystemConstants.HTTP_CLIENT and returns an
 * HttpClientResponse instead of the raw response. Each call runs the URL through encodeURL, adds
 * an "isTRETrust" header, copies what the flags request out of the response and then closes it. A
 * failure during the request is not thrown to the caller: it becomes a hand-built response with
 * status 500 and the exception text as the string body.
 */
package com.fy.wetoband.system;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.log4j.Logger;

public class HttpClientUtils {
	
	private static Logger logger = Logger.getLogger(HttpClientUtils.class);
	
	/**
	 * HTTP GET方式
	 * @param URL
	 * @param getString
	 * @param getByteArray
	 * @param getRedirectURL
	 * @return
	 */
	public static HttpClientResponse doGet(String URL, boolean getString, boolean getByteArray, boolean getRedirectURL) {
		// encodeURL runs before the try, so a null URL throws from trim to the caller instead of
		// becoming a 500 response.
		URL = encodeURL(URL);
		CloseableHttpResponse closeableHttpResponse = null;
		HttpClientResponse httpClientResponse = null;
		try {
			HttpGet httpGet = new HttpGet(URL);
			httpGet.addHeader("isTRETrust", "true");
			closeableHttpResponse = SystemConstants.HTTP_CLIENT.execute(httpGet);
			// The response is converted before the finally closes it, because the body can no
			// longer be read once it is closed.
			httpClientResponse = new HttpClientResponse(closeableHttpResponse, getString, getByteArray, getRedirectURL);
		} catch (Exception e) {
			logger.error("\u6267\u884cHTTP\u8bf7\u6c42\u65f6\u53d1\u751f\u5f02\u5e38", e);
			// Callers tell this case apart only by status 500 and the message in the string body;
			// the byte array and redirect URL stay null.
			httpClientResponse = new HttpClientResponse();
			httpClientResponse.setStatus(500);
			httpClientResponse.setEntityAsString("HTTP\u8bf7\u6c42\u51fa\u9519\uff1a" + e.toString());
		} finally {
			if(closeableHttpResponse != null){
				try {
					closeableHttpResponse.close();
				} catch (IOException e) {
					logger.error("\u5173\u95edHttpResponse\u65f6\u53d1\u751f\u5f02\u5e38", e);
				}
			}
		}
		return httpClientResponse;
	}

	/**
	 * HTTP POST方式
	 * @param URL
	 * @param nameValuePairList
	 * @param getString
	 * @param getByteArray
	 * @param getRedirectURL
	 * @return
	 * @throws IOException
	 */
	public static HttpClientResponse doPost(String URL, List <NameValuePair> nameValuePairList, boolean getString, boolean getByteArray, boolean getRedirectURL) throws IOException {
		URL = encodeURL(URL);
		CloseableHttpResponse closeableHttpResponse = null;
		HttpClientResponse httpClientResponse = null;
		try {
			HttpPost httpPost = new HttpPost(URL);
			// A null list sends a POST with no body.
			if (nameValuePairList != null) {
				// Form fields are URL-encoded as UTF-8.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList,"UTF-8")); 
			}
			httpPost.addHeader("isTRETrust", "true");
			closeableHttpResponse = SystemConstants.HTTP_CLIENT.execute(httpPost);
			httpClientResponse = new HttpClientResponse(closeableHttpResponse, getString, getByteArray, getRedirectURL);
		} catch (Exception e) {
			logger.error("\u6267\u884cHTTP\u8bf7\u6c42\u65f6\u53d1\u751f\u5f02\u5e38", e);
			httpClientResponse = new HttpClientResponse();
			httpClientResponse.setStatus(500);
			httpClientResponse.setEntityAsString("HTTP\u8bf7\u6c42\u51fa\u9519\uff1a" + e.toString());
		} finally {
			if(closeableHttpResponse != null){
				try {
					closeableHttpResponse.close();
				} catch (IOException e) {
					logger.error("\u5173\u95edHttpResponse\u65f6\u53d1\u751f\u5f02\u5e38", e);
				}
			}
		}
		return httpClientResponse;
	}
	
	/**
	 * 手动转义URL中的特殊字符
	 * @param URL
	 * @return
	 */
	public static String encodeURL(String URL) {
		URL = URL.trim();
		URL = URL.replace("{", "%7B");
		URL = URL.replace("}", "%7D");
		URL = URL.replace("[", "%5B");
		URL = URL.replace("]", "%5D");
		URL = URL.replace("\"", "%22");
		URL = URL.replace(" ", "%20");
		return URL;
	}
	
}
