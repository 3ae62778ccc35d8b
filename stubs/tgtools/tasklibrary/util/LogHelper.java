// Stand-in for tgtools' LogHelper.
package tgtools.tasklibrary.util;

import java.util.Date;

public class LogHelper {
	private static String m_Name = "";

	public static void init(String p_Name) {
		m_Name = p_Name;
	}

	public static void info(String p_Message) {
		System.out.println(new Date() + " [" + m_Name + "] " + p_Message);
	}

	public static void error(String p_Message, Throwable p_Error) {
		System.err.println(new Date() + " [" + m_Name + "] " + p_Message + " " + p_Error);
	}
}
