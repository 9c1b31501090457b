package com.fy.wetoband.connector;

/**
 * ConnectorServiceImpl listens on a background thread and returns before binding.
 */
public interface IConnectorService {
	
	/**
	 * 设置开启ServerSocket监听的端口号
	 * @param port 监听的Socket端口号
	 */
	public void startServerSocket(int port);

}
