// Stand-in for tgtools' FileUtil.
package tgtools.tasklibrary.util;

public class FileUtil {
	public static String getFileExt(String p_Name) {
		return tgtools.util.FileUtil.getExtensionName(p_Name);
	}
}
