// Stand-in for tgtools' StringUtil.
package tgtools.util;

public class StringUtil {
	public static boolean isNullOrEmpty(String p_Str) {
		return null == p_Str || p_Str.isEmpty();
	}
}
