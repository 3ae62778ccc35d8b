// Stand-in for tgtools' FileUtil.
package tgtools.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class FileUtil {
	public static String[] listFiles(String p_Dir, FilenameFilter p_Filter) {
		File[] files = new File(p_Dir).listFiles(p_Filter);
		if (null == files) {
			return new String[0];
		}
		return Arrays.stream(files).filter(File::isFile).map(File::getPath).toArray(String[]::new);
	}

	public static String getExtensionName(String p_Name) {
		int index = p_Name.lastIndexOf('.');
		return index < 0 ? "" : p_Name.substring(index + 1);
	}

	public static String getFileEncode(String p_Path) {
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Files.readAllBytes(Paths.get(p_Path))));
			return "UTF-8";
		} catch (IOException e) {
			return "GBK";
		}
	}

	public static String readFile(String p_Path) {
		return readFile(p_Path, getFileEncode(p_Path));
	}

	public static String readFile(String p_Path, String p_Encode) {
		try {
			return new String(Files.readAllBytes(Paths.get(p_Path)), p_Encode);
		} catch (IOException e) {
			LogHelper.error("", "读取文件出错:" + p_Path, "FileUtil", e);
			return null;
		}
	}
}
