/*
 * Reads datavalid.properties under a base path into one shared static Properties object.
 */
package dqit.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import tgtools.util.LogHelper;

public class MyConfig {
	public static Properties Config = new Properties();

	
	public static void load(String p_BasePath){
		String configfile = p_BasePath + "/config/datavalid.properties";
		try {
			// On a read error the failure is logged and keys already loaded remain.
			Config.load(new FileInputStream(configfile));
		} catch (IOException e) {
			LogHelper.error("", "datavalid.properties配置文件加载出错",
					"FileToDBService.MyConfig", e);
		}
	}
}
