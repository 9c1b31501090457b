package com.fy.wetoband;

import com.fy.wetoband.stubs.StubServers;
import com.fy.wetoband.system.SystemConstants;
import com.fy.wetoband.system.SystemInit;

import java.io.File;
import java.net.BindException;
import java.net.Socket;

/**
 * Starts, once per test JVM, what the program starts: SystemInit (as the webapp's Spring context
 * does, with the ToolSDK property pointing at the built webapp) and the stand-ins of stubs/.
 */
public class TestEnv {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		System.setProperty("ToolSDK", new File("target/ToolSDK").getAbsolutePath() + File.separator);
		new SystemInit().start();
		try {
			StubServers.main(new String[0]);
		} catch (BindException e) {
			// the stubs were already started as the README says
		}
		// the swap-value service binds on its own thread: wait until it answers a read of the param (order 4)
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket(SystemConstants.GET_SWAP_VALUE_IP, SystemConstants.GET_SWAP_VALUE_PORT)) {
				socket.getOutputStream().write(new byte[] {0, 0, 0, 4});
				socket.getInputStream().read();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		started = true;
	}
}
