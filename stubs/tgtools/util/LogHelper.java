// Stand-in for tgtools' LogHelper.
package tgtools.util;

public class LogHelper {
	public static void error(String p_User, String p_Message, String p_Source, Throwable p_Error) {
		tgtools.tasklibrary.util.LogHelper.error(p_Source + ":" + p_Message, p_Error);
	}
}
