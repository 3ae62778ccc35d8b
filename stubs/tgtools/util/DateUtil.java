// Stand-in for tgtools' DateUtil.
package tgtools.util;

import java.util.Date;

public class DateUtil {
	public static Date getMaxDate() {
		return new Date(Long.MAX_VALUE);
	}
}
