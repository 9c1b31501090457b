/*
 * Starts the stand-ins of stubs/ on this machine, with the ports and credentials of
 * src/main/resources/config.properties: the ToolShop service replacement (TOOL_SHOP_URL), the
 * main node stand-in (MAIN_NODE_URL) and the MongoDB replacement (MONGODB_*).
 * Run from the project's root: mvn test-compile exec:java
 */
package com.fy.wetoband.stubs;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class StubServers {

	public static void main(String[] args) throws Exception {
		Properties properties = PropertiesLoaderUtils.loadAllProperties("config.properties");
		ToolShopStub.start(new URL(properties.getProperty("TOOL_SHOP_URL")).getPort(), new File("stubs/toolshop.json"));
		MainNodeStub.start(new URL(properties.getProperty("MAIN_NODE_URL")).getPort());
		MongoStub.start(properties.getProperty("MONGODB_IP"), Integer.parseInt(properties.getProperty("MONGODB_PORT")),
				properties.getProperty("MONGODB_USERNAME"), properties.getProperty("MONGODB_PASSWORD"));
		System.out.println("stubs started");
	}
}
