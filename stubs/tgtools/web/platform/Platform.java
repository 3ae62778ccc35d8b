// Stand-in for the platform's Platform: the server folder is the working folder.
package tgtools.web.platform;

import java.io.File;

public class Platform {
	public static String getServerPath() {
		return new File("").getAbsolutePath() + File.separator;
	}
}
