/*
 * Runs a socket server on a background thread. startServerSocket returns at once, while the thread
 * binds the port, accepts connections in an endless loop and hands each socket to its own
 * RunableServerSocket.
 */
package com.fy.wetoband.connector;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class ConnectorServiceImpl implements IConnectorService {

	private static Logger logger = Logger.getLogger(ConnectorServiceImpl.class);
	
	@Override
	public void startServerSocket(int port) {
		new StartServerSocket(port).start();
	}
	
	static class StartServerSocket extends Thread{
		
		int port;
		
		public StartServerSocket(int port){
			this.port = port;
		}
		
		public void run() {
			ServerSocket serverSocket = null;
			try {
				logger.info("开始监听Socket端口："+port);
				serverSocket = new ServerSocket(port);
				while(true){
					Socket socket = serverSocket.accept();
					RunableServerSocket rss = new RunableServerSocket(socket);
					rss.start();
				}
			} catch (IOException e) {
				logger.error("监听Socket端口发生异常",e);
			}finally{
				if (serverSocket!=null) {
					try {
						serverSocket.close();
					} catch (IOException e) {
						logger.error("关闭服务端socket时发生异常",e);
					}
				}
			}
		}
	}

}
