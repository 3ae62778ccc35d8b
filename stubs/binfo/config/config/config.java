// Stand-in for binfo's config.
package binfo.config.config;

public class config {
	public static String base_path;
	public static String ftp_backpath;
	public static String config_path;
}
